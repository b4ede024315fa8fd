/*
 * Handles the price input and button for bargaining directly from the bottom bar. bind validates
 * the data, keeps both views, caps the input at the car's price, and attaches a click handler.
 * That handler logs statistics, records the first submission, and posts a PairItem through
 * EventDispatcher when the entered price is in range. As a BargainLoadingListener it disables both
 * views and clears the input while a bargain loads. Until bind has stored the views, loading
 * changes are ignored.
 */
package com.zaldevan.carapp.detailpage.bargain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.info.PairItem;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 底部直接砍价的输入
 */
public class BargainInputController implements BargainLoadingListener {

    @Nullable
    private CombinePriceInput priceInput;

    @Nullable
    private ExtendedTextView priceView;

    public void bind(@Nullable final DetailPageData data, @NonNull ExtendedTextView
            detailPriceView, @NonNull CombinePriceInput detailPriceInput,
                     @NonNull final DetailPageController controller, @NonNull final ButtonClick
                             bargain) {

        if (data == null || !data.checkModelDataVaild()) {
            return;
        }
        final String priceStr = String.valueOf(data.base.price);
        if (TextUtils.isEmpty(priceStr)) {
            return;
        }

        this.priceView = detailPriceView;
        this.priceInput = detailPriceInput;
        // Puts the newly stored views into the non-loading state, enabling both.
        onLoadingChanged(false);
        final CombinePriceInput finalPriceInput = priceInput;
        // The cap comes from the string form of the base price, the same string used as maxPrice
        // on click.
        finalPriceInput.setMaxPrice(FormatUtils.parseDouble(priceStr));
        finalPriceInput.setTextChecker(new CombinePriceInput.TextChecker() {
            @Override
            public boolean check(String text) {
                // Text passes only if it parses and does not exceed the base price. With a base
                // price of 12.5, "12" passes, while "13" and unparsable text are rejected.
                float price = BargainHelper.parseFloatSafely(text);
                return price != -1E06F && price <= data.base.price;
            }
        });

        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is read at click time, so the logged bargain_price is exactly what is
                // then validated.
                final String priceInputStr = finalPriceInput.getText().toString();
                Map<String, String> params = new HashMap<>();
                params.put("fh", data.first_hop);
                params.put("car_id", data.car_id);
                params.put("bargain_price", priceInputStr);
                params.put("button_pos", bargain.buttonPos);
                if (controller.isContentShowing()) {
                    params.put("popup", "collect");
                }
                // 记录首次提交
                controller.recordFirstSubmit("砍价");
                StatisticUtils.logEventWithParams(bargain.eventName, params);

                float price = BargainHelper.parseFloatSafely(priceInputStr);
                float maxPrice = BargainHelper.parseFloatSafely(priceStr);
                // Unlike the text checker, zero is rejected here. With maxPrice 12.5, "12.5" is
                // posted, while "0", "13" and an unparsable string show the toast.
                if (price > 0 && price <= maxPrice) {
                    // The event carries the raw entered text, the button position and the
                    // controller's position to subscribers of EventDispatcher.
                    EventDispatcher.post(new PairItem(priceInputStr, bargain.buttonPos,
                            controller.getPosition()));

                    // Input is finished only after a valid submission; invalid text stays for
                    // correction.
                    finalPriceInput.finishInput();
                } else {
                    ToastUtil.showToast(R.string.bargain_input_invalid);
                }
            }
        });
    }

    private boolean hasViews() {
        // Both views are set together in bind, so either null means bind has not stored them yet.
        return priceView != null && priceInput != null;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (hasViews()) {
            // 内部根据loading显示对应的状态需要使用
            priceView.setProgressing(isLoading);
            priceView.setEnabled(!isLoading);
            priceInput.setEnabled(!isLoading);
            // The input is cleared only when loading starts, not when it ends.
            if (isLoading) {
                priceInput.setText("");
            }
        }
    }

    /**
     * 砍价相关的点击数据
     */
    public static class ButtonClick {
        public String eventName;
        public String buttonPos;

        public ButtonClick(String eventName, String buttonPos) {
            this.eventName = eventName;
            this.buttonPos = buttonPos;
        }
    }
}
