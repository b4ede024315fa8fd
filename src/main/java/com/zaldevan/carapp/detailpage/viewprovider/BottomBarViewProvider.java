/*
 * Builds and fills the detail page's bottom bar. createView inflates the layout, caches a price
 * format and a red color, and wires the feedback button. bindView then copies car identifiers into
 * fields, switches visibility for sold cars and fills the sell entry, bargain row and share
 * buttons. The feedback click reads those fields when tapped, so it sends whatever the latest
 * bindView stored. The bargain controller is registered with the host on bind and passed to
 * host.hideActionItem on unbind.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.sellguide.SellGuideManager;
import com.zaldevan.carapp.business.share.shareService.ShareTarget;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.bargain.BargainInputController;
import com.zaldevan.carapp.detailpage.data.DetailInfoHelper;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.info.MultiTextItem;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.image.ImageLoadHelper;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

public class BottomBarViewProvider extends BaseViewProvider {
    /**
     * Both values are set only by loadResources, which createView calls; bindBargain formats with
     * them, so createView must run before bindView.
     */
    private int redColor;
    private String bargainPriceFormat;

    /**
     * Identifiers of the car bound last, kept for the feedback click; they start empty, so a click
     * before any bind posts empty strings rather than null.
     */
    private String carId = "";
    private String rrcId = "";
    private String firstImageUrl = "";
    private String title = "";
    /**
     * One controller is reused for every bind of this provider; the same instance goes to
     * host.addBargainListener and host.hideActionItem.
     */
    private BargainInputController bargainHelper = new BargainInputController();

    public BottomBarViewProvider(@NonNull DetailPageController host) {
        super(host);
    }

    @Override
    public View createView(ViewGroup group) {
        loadResources(group.getResources());
        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        View mCacheView = inflater.inflate(R.layout.detail_recommend, group, false);

        View feedBackButton = mCacheView.findViewById(R.id.feedback);
        feedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击这个的时候，需要告诉外周，进入纠错流程，传递参数carID
                 */
                StatisticUtils.logEvent("detail_error_correction_feed_back");
                // The fields and host.getPosition() are read when the button is tapped, not when
                // the listener is set.
                EventDispatcher.post(new MultiTextItem(rrcId, firstImageUrl, title, carId, host.getPosition()));
            }
        });
        return mCacheView;
    }

    @Override
    public void bindView(View view, DetailPageData data, int position) {
        // Missing or invalid data leaves the view as it was, including any visibility set by an
        // earlier bind.
        if (view == null || data == null || !data.checkModelDataVaild()) {
            return;
        }
        if (view instanceof ViewGroup) {
            /**
             * 获取到carId
             */
            this.carId = data.car_id;
            this.rrcId = data.base.rrc_id;
            this.title = data.base.title;
            this.firstImageUrl = data.getFirstCarImageUrl();

            View bargainContainer = view.findViewById(R.id.bottom_bargain);
            View feedbackBtn = view.findViewById(R.id.feedback);
            // A sold car hides both the bargain row and the feedback button; otherwise both are
            // set visible again, since a reused view may still be hidden.
            if (data.base.sold) {
                bargainContainer.setVisibility(View.GONE);
                feedbackBtn.setVisibility(View.GONE);
            } else {
                bargainContainer.setVisibility(View.VISIBLE);
                feedbackBtn.setVisibility(View.VISIBLE);
            }

            bindSellEntry(view);
            bindBargain(view, data, position);
            bindShareButtons(view);
        }
    }

    /**
     * Shows or hides the sell-guide entry according to SellGuideManager, and logs a shown event on
     * every bind in which the entry is visible.
     */
    private void bindSellEntry(View view) {
        final View container = view.findViewById(R.id.detail_page_bottom_sell_entry_container);
        if (SellGuideManager.getInstance().isExtraEntryDisabled()) {
            container.setVisibility(View.GONE);
        } else {
            StatisticUtils.logEvent("detail_page_bottom_sell_guide_shown");
            container.setVisibility(View.VISIBLE);

            final ImageView desc = (ImageView) container.findViewById(R.id.detail_page_bottom_sell_entry_desc);
            ImageLoadHelper.displayDrawable(R.drawable.detail_bottom_sell_entry_desc, desc);
            desc.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    StatisticUtils.logEvent("detail_page_bottom_sell_guide_clicked");
                    Router.getInstance().routeUri(new CustomURI("rrc://sales")
                            .addQueryParam("fh", "statistics_source_detail_bottom"), RoutingPolicy.OpenMode.INNER);
                }
            });

            // Closing hides the container at once and reports it through hideExtraEntry; later
            // binds decide visibility again from isExtraEntryDisabled.
            container.findViewById(R.id.detail_page_bottom_sell_entry_close).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    StatisticUtils.logEvent("detail_page_bottom_sell_guide_closed");
                    container.setVisibility(View.GONE);
                    SellGuideManager.getInstance().hideExtraEntry();
                }
            });
        }
    }

    private void loadResources(Resources res) {
        this.bargainPriceFormat = res.getString(R.string.bargain_current_price);
        this.redColor = res.getColor(R.color.common_red_f30);
    }


    /**
     * Data is checked again because this parameter is nullable, even though bindView has already
     * validated it.
     */
    private void bindBargain(View view, @Nullable DetailPageData data, int position) {
        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        String price = String.valueOf(data.base.price);
        if (!TextUtils.isEmpty(price)) {
            // The controller is bound to the confirm button and the price input, with the click
            // event name and source passed in ButtonClick.
            bargainHelper.bind(data,
                    (ExtendedTextView) view.findViewById(R.id.bottom_bargain_confirm), (CombinePriceInput) view.findViewById(R.id.bottom_bargain_input)
                    , host, new BargainInputController.ButtonClick("detail_page_bargain_bottom_click", "detail_bottom"));
            host.addBargainListener(bargainHelper);

            // The price string is parsed back to a number with BargainHelper.parseFloatSafely
            // before it is formatted with the cached format string.
            SpannableString spannableString = new SpannableString(String.format(bargainPriceFormat,
                    BargainHelper.parseFloatSafely(price)));
            // Red is applied from character 5 to the end of the formatted text; setSpan throws if
            // the formatted text is shorter than 5 characters.
            spannableString.setSpan(new ForegroundColorSpan(redColor), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) view.findViewById(R.id.content)).setText(spannableString);
            TextView bottomSuggestedPriceDesc = (TextView) view.findViewById(R.id.bottom_suggested_price_desc);
            // The suggested-price line is hidden first, so text from an earlier bind does not
            // remain when the new data has no reminder.
            bottomSuggestedPriceDesc.setVisibility(View.GONE);
            String priceRemindDesc = DetailInfoHelper.getPriceRemindDesc(data);
            if (!TextUtils.isEmpty(priceRemindDesc)) {
                bottomSuggestedPriceDesc.setText(priceRemindDesc);
                bottomSuggestedPriceDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each share button logs its own event and then passes the matching ShareTarget to host.share;
     * the listeners are replaced on every bind.
     */
    private void bindShareButtons(View view) {
        view.findViewById(R.id.detail_bottom_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("detail_page_bottom_share_to_weixin");
                host.share(ShareTarget.WEIXIN_FRIEND);
            }
        });
        view.findViewById(R.id.detail_bottom_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("detail_page_bottom_share_to_friend_circle");
                host.share(ShareTarget.WEIXIN_CIRCLE);
            }
        });
    }

    @Override
    public void unbind(View view, DetailPageData data) {
        // Releases the controller that bindBargain registered; view and data are not used.
        host.hideActionItem(bargainHelper);
    }
}
