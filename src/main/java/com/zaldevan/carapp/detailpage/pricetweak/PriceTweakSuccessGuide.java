/*
 * An alternative PriceTweakListener that turns the price reminder popup into a success guide. On
 * bind it replaces the top image and inserts an extra hint view at index 0 of the submit area;
 * price changes and dismissal are ignored, and it keeps no state.
 */
package com.zaldevan.carapp.detailpage.pricetweak;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;

/**
 * 改价弹窗成功状态提示
 */
public class PriceTweakSuccessGuide implements PriceTweakListener {
    @Override
    public void onBind(@NonNull Dialog dialog, @NonNull PriceAppointInfo appointInfo) {
        ImageView hintImage = (ImageView) dialog.findViewById(R.id.top_img);
        hintImage.setImageResource(R.drawable.price_tweak_submit_success_guide_hint);
        CommonSubmitView commonSubmitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        // Inflated against the submit view for its layout params but not attached, because
        // addExtraView() does the adding.
        View hintView = LayoutInflater.from(dialog.getContext()).inflate(R.layout
                .price_tweak_submit_sucess_guide_hint, commonSubmitView, false);
        commonSubmitView.addExtraView(hintView, 0);
    }

    @Override
    public void onPriceChanged(float newPrice) {

    }

    @Override
    public void onDismiss() {

    }
}
