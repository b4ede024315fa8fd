/*
 * Shows one clue page: the tester's portrait, name and title, a price in 万, an HTML test report,
 * and a bargain price input with a confirm button. bind fills the views and then calls
 * setupBargain. setupBargain caps the input at the clue price and wires the confirm click, which
 * builds a BargainInfo and reports it to the ClueListener. submitInput hands the current input
 * text to the same listener, so the owner can restore it when a clue page is bound again.
 */
package com.zaldevan.carapp.business.carimages;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.pager.ViewHolderPagerAdapter;
import com.zaldevan.carapp.model.detail.ClueInfo;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.CircleImageView;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.view.textview.CombinePriceInput;

public class ClueViewHolder extends ViewHolderPagerAdapter.ViewHolder {
    @Nullable
    private ClueListener listener;

    /**
     * Read once from resources. bind puts testerReport into its single placeholder with
     * String.format and renders the result as HTML.
     */
    private String reportFormat; // 检测结果的格式，有一个占位符

    /**
     * The same widget that setupBargain finds again by the same id. The text set in bind and the
     * limit and checker set in setupBargain therefore all apply to one input.
     */
    private CombinePriceInput priceInput;

    public ClueViewHolder(@NonNull Activity activity, @NonNull View view, @Nullable ClueListener listener) {
        super(view);
        this.listener = listener;
        this.reportFormat = activity.getResources().getString(R.string.car_images_test_result_tag);

        priceInput = (CombinePriceInput) view.findViewById(R.id.carimages_bargain_input);
    }

    /**
     * 绑定线索数据
     *
     * @param info 线索数据
     */
    public void bind(@Nullable ClueInfo info, String defaultPriceText) {
        // Logged on every bind, so a page rebound after recycling counts again.
        StatisticUtils.logEvent("car_images_clue_page_show");

        // Restores text the user left in a clue page before it was recycled. Null means nothing
        // has been saved yet.
        priceInput.setText(defaultPriceText == null ? "" : defaultPriceText); // 初始化可能需要用到上一次输入的内容

        TextView reportView = (TextView) itemView.findViewById(R.id.test_report);

        View carPriceContainer = itemView.findViewById(R.id.car_price_container);
        View carPriceDesc = itemView.findViewById(R.id.car_price_desc);
        View carBargain = itemView.findViewById(R.id.carimages_bargain_container);

        // When info is null or fails checkModelDataVaild, the views keep whatever they showed
        // before, and setupBargain still runs for a non-null info. The price is a float joined to
        // 万 by string concatenation, so 12.5 shows as 12.5万.
        if (info != null && info.checkModelDataVaild()) {
            CircleImageView headView = (CircleImageView) itemView.findViewById(R.id.tester_portait);
            headView.setImageUrl(info.headPortrait);

            // 个人信息
            ((TextView) itemView.findViewById(R.id.tester_name)).setText(info.testerName);
            ((TextView) itemView.findViewById(R.id.tester_title)).setText(info.testerTitle);

            // 估价
            ((TextView) itemView.findViewById(R.id.car_price)).setText(info.price + "万");

            // 检测报告
            reportView.setText(Html.fromHtml(String.format(reportFormat, info.testerReport)));
            // Lets a long report scroll inside its TextView.
            reportView.setMovementMethod(ScrollingMovementMethod.getInstance());

            // 根据车辆的状态（是否已卖出）显示内容
            if (info.sold) {
                // A sold car hides the price, the price note and the bargain area. The else branch
                // shows them again, because a recycled holder may last have been bound to a sold
                // clue.
                carPriceContainer.setVisibility(View.GONE);
                carPriceDesc.setVisibility(View.GONE);
                carBargain.setVisibility(View.GONE);
            } else {
                carPriceContainer.setVisibility(View.VISIBLE);
                carPriceDesc.setVisibility(View.VISIBLE);
                carBargain.setVisibility(View.VISIBLE);
            }
        }

        // Passes itemView as the container, so the confirm button and input are looked up in the
        // whole page.
        setupBargain(info, itemView);
    }

    private void setupBargain(@Nullable final ClueInfo clueInfo, @NonNull View bargainContainer) {
        // 绑定砍价监听器
        if (clueInfo != null) {
            // Looked up on each bind. The checker and click listener set below replace those from
            // any earlier bind.
            View priceConfirm = bargainContainer.findViewById(R.id.carimages_bargain_confirm);
            final CombinePriceInput input = (CombinePriceInput) bargainContainer.findViewById(R.id.carimages_bargain_input);

            // Copied into a final local so the anonymous checker and click handler can use this
            // clue's price.
            final float price = clueInfo.price;
            input.setMaxPrice(price);

            // 设置输入限制，必须能解析且不能大于线索的价格
            input.setTextChecker(new CombinePriceInput.TextChecker() {
                @Override
                public boolean check(String inputText) {
                    float parsedPrice = BargainHelper.parseFloatSafely(inputText);
                    // Rejects text for which parseFloatSafely returns -1E06F, and any value above the
                    // clue price. Zero is accepted here, but the confirm handler also requires a
                    // positive value.
                    return parsedPrice != -1E06F && parsedPrice <= price;
                }
            });

            priceConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtils.logEvent("car_images_clue_page_bargain_click");
                    // 输入金额
                    // 如果非法的金额，不能提交，给toast提示

                    float inputPrice = BargainHelper.parseFloatSafely(input.getText().toString());
                    // The limit goes through parseFloatSafely too, so both sides of the comparison are
                    // parsed the same way. For example, price 12.5 becomes "12.5" and then 12.5.
                    float max = BargainHelper.parseFloatSafely(String.valueOf(price));

                    // Example with price 12.5: input 8 is submitted, while 0 and 13 show the
                    // invalid toast. A value of -1E06F from parseFloatSafely also fails the > 0
                    // test.
                    if (inputPrice > 0 && inputPrice <= max) {
                        // 输入合法，确定提交了
                        String mobile = UserSession.getInstance().getLoginPhoneNum();
                        // The clue price is passed as both price arguments, tagged with
                        // "car_images" and DIRECT_BARGAIN.
                        BargainInfo bargainInfo = BargainHelper.createBargainInfo(clueInfo.carId, price, price,
                                inputPrice, mobile, "car_images", BargainInfo.BargainMode.DIRECT_BARGAIN);
                        // Without a listener the bargain is built but goes nowhere, though the
                        // input is still cleared.
                        if (listener != null) {
                            listener.onBargainSubmitted(bargainInfo);
                        }

                        // Cleared only after a valid submit, so an invalid entry stays in place
                        // for correction.
                        input.clearInput();
                    } else {
                        ToastUtil.showToast(R.string.bargain_input_invalid);
                    }
                }
            });
        }
    }

    public void submitInput() {
        if (listener != null) {
            // CarImagesAdapter calls this before recycling the page, stores the text, and passes
            // it to the next clue bind.
            listener.onInputSubmitted(priceInput.getText());
        }
    }

    /**
     * Implemented by CarImagesAdapter, which receives both the built bargain and the saved input
     * text.
     */
    public interface ClueListener {
        void onBargainSubmitted(BargainInfo info);

        void onInputSubmitted(String input);
    }
}
