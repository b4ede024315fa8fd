/*
 * Listens to the price reminder popup and swaps its top image according to how the offered price
 * compares with the car price: three static hints for lower ratios and an animation above the
 * highest threshold. onBind captures the image views and the appointment, onPriceChanged picks the
 * image, and onDismiss drops the image view and resets the remembered price.
 */
package com.zaldevan.carapp.detailpage.pricetweak;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.util.DisplayUtils;

/**
 * 改价弹窗的顶部图片展示，用于提供涨价成功率参考
 */
public class PriceTweakHintView implements PriceTweakListener {

    // 涨价成功率区分的阈值
    private static final float RATIO_LOW = 0.75f;
    private static final float RATIO_MID = 0.8f;
    private static final float RATIO_HIGH = 0.9f;

    /**
     * 顶部图片，提供涨价参考
     */
    @Nullable
    private ImageView hintImage;

    /**
     * 最近一次的预约价格，用于决策图片展示
     */
    private float lastPrice;

    /**
     * 预约信息对象，用来读取车辆原价等信息
     */
    @Nullable
    private PriceAppointInfo appointInfo;

    /**
     * Animation
     */
    @Nullable
    private AnimationDrawable hintAnimation;

    /**
     * The animation drawable is loaded once; if the resource is not an AnimationDrawable, offers
     * above 0.9 leave the image unchanged.
     */
    public PriceTweakHintView() {
        Drawable drawable = DisplayUtils.getDrawable(R.drawable.good_price_tweak_animation);
        if (drawable instanceof AnimationDrawable) {
            hintAnimation = (AnimationDrawable) drawable;
        }
    }

    /**
     * 绑定弹窗时调用
     */
    @Override
    public void onBind(@NonNull Dialog dialog, @NonNull PriceAppointInfo appointInfo) {
        this.appointInfo = appointInfo;
        hintImage = (ImageView) dialog.findViewById(R.id.top_img);
        ImageView hintImgBg = (ImageView) dialog.findViewById(R.id.top_img_bg);
        hintImgBg.setImageResource(R.drawable.price_tweak_hint_bg);
    }

    /**
     * 用户出价变更时触发
     *
     * @param newPrice 新的出价
     */
    @Override
    public void onPriceChanged(float newPrice) {
        // Ignored until onBind has run, and after onDismiss until the next bind.
        if (appointInfo == null || hintImage == null) {
            return;
        }
        float rate = newPrice / appointInfo.getCarPrice();
        float lastRate = lastPrice / appointInfo.getCarPrice();
        // Example with a car price of 100000: an offer of 78000 gives 0.78, which is past 0.75 but
        // within 0.8, so hint 2 is shown; 95000 gives 0.95 and goes to the animation branch.
        if (rate <= RATIO_LOW) {
            hintImage.setImageResource(R.drawable.price_tweak_hint_1);
        } else if (rate <= RATIO_MID) {
            hintImage.setImageResource(R.drawable.price_tweak_hint_2);
        } else if (rate <= RATIO_HIGH) {
            hintImage.setImageResource(R.drawable.price_tweak_hint_3);
        } else {
            // The animation is set and started only when the ratio crosses up from 0.9 or below,
            // so further changes above 0.9 don't restart it; since lastPrice is 0 after a dismiss,
            // the first high offer after reopening starts it.
            if (lastRate <= RATIO_HIGH && hintAnimation != null) {
                hintImage.setImageDrawable(hintAnimation);
                hintAnimation.start();
            }
        }
        lastPrice = newPrice;
    }

    /**
     * 弹窗关闭时触发
     */
    @Override
    public void onDismiss() {
        hintImage = null;
        lastPrice = 0;
    }

}
