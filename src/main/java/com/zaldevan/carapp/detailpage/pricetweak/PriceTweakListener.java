package com.zaldevan.carapp.detailpage.pricetweak;

import android.app.Dialog;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;

/**
 * 涨价弹窗的事件监听器
 */
public interface PriceTweakListener {

    /**
     * 绑定了Dialog 和 PriceAppointInfo 之后调用
     */
    void onBind(@NonNull Dialog dialog, @NonNull PriceAppointInfo appointInfo);

    /**
     * 当出价被改变时
     *
     * @param newPrice 新的出价
     */
    void onPriceChanged(float newPrice);

    /**
     * 关闭时触发
     */
    void onDismiss();
}
