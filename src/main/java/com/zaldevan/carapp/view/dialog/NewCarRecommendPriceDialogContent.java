/*
 * Dialog content that shows a manufacturer's suggested retail price and a tax price in a
 * full-screen dialog. Both text views are filled from a PriceInfo, and the dialog closes on a tap
 * on the container's parent. The price data is fixed at construction and read only in bindDialog.
 */
package com.zaldevan.carapp.view.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

/**
 * 厂家建议零售价
 */
public class NewCarRecommendPriceDialogContent extends BaseDialogContent {

    @NonNull
    private final PriceInfo priceInfo;

    /**
     * An unchangeable pair of float amounts supplied by the caller; no unit or rounding is applied
     * here.
     */
    public static class PriceInfo {
        private final float recommendPrice;
        private final float taxPrice;

        public PriceInfo(float recommendPrice, float tax) {
            this.recommendPrice = recommendPrice;
            this.taxPrice = tax;
        }

        public float getRecommendPrice() {
            return recommendPrice;
        }

        public float getTaxPrice() {
            return taxPrice;
        }
    }

    public NewCarRecommendPriceDialogContent(@NonNull PriceInfo priceInfo) {
        super();
        this.priceInfo = priceInfo;
        setDialogSize(DialogSize.FULL_SCREEN);
    }

    @Override
    public int isReady() {
        return R.layout.detail_new_car_recommend_price_dialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);

        // Both amounts go through the same price_format resource string with String.format, so
        // that string must hold a specifier that accepts a float.
        String strPrice = DisplayUtils.getString(R.string.price_format);
        TextView tvPrice = (TextView) dialog.findViewById(R.id.dealer_recommend_price);
        tvPrice.setText(String.format(strPrice, priceInfo.getRecommendPrice()));
        // The same variable is reused for the second text view.
        tvPrice = (TextView) dialog.findViewById(R.id.detail_tax_price);
        tvPrice.setText(String.format(strPrice, priceInfo.getTaxPrice()));

        View container = dialog.findViewById(R.id.container);
        View parent = (View) container.getParent();
        // Dismisses on a tap outside the content, as the emission warning content does.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
