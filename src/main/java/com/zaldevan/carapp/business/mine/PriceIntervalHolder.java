/*
 * Shows a price range string in one text view. bindData casts the item to String, and
 * bindPriceInterval writes it as given, with no formatting, only when it is non-empty.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;

/**
 * 相同车型价格区间Holder.
 */
public class PriceIntervalHolder extends BaseViewHolder {

    private final TextView priceIntervalText;

    public PriceIntervalHolder(View itemView) {
        super(itemView);
        // Looked up once, so each bind only sets text.
        priceIntervalText = (TextView) itemView.findViewById(R.id.price_interval);
    }

    @Override
    public void bindData(@Nullable Object data) {
        // Non-String data throws ClassCastException.
        bindPriceInterval((String) data);
    }

    /**
     * Null or empty input keeps the previous text rather than blanking it.
     */
    public void bindPriceInterval(@Nullable String priceInterval) {
        if (!TextUtils.isEmpty(priceInterval)) {
            priceIntervalText.setText(priceInterval);
        }
    }
}
