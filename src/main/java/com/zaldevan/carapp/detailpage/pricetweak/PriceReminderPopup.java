/*
 * Dialog content for the price-raise reminder on the detail page, made of an embedded price
 * adjuster and a common submit area with title, description and phone field. bindDialog() wires
 * the dialog only when an appointment info has been set. It fills the submit area and forwards
 * price changes to an optional PriceTweakListener, and the submit or close action to an optional
 * SubmitListener. Closing the dialog runs the dismiss listener, which drops the dialog and view
 * references and resets the price adjuster so the next bind starts fresh.
 */
package com.zaldevan.carapp.detailpage.pricetweak;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.price.PriceTweakView;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

/**
 * 详情页涨价提醒弹窗。每次打开前需要先调用 setAppointInfo()。
 */
public class PriceReminderPopup extends BaseDialogContent {


    /**
     * 车辆ID
     */
    private String carId;

    /**
     * Dialog对象
     */
    @Nullable
    private Dialog dialog;

    /**
     * 改价输入控制器对象
     */
    @NonNull
    private final PriceTweakView priceController;

    /**
     * 改价弹窗的标题格式
     */
    private final String titleFormat;

    /**
     * 改价弹窗的描述格式
     */
    private final String descFormat;

    /**
     * 改价弹窗的"提交"区域的View
     */
    @Nullable
    private CommonSubmitView submitView;

    /**
     * 预约时使用的信息对象
     */
    @Nullable
    private PriceAppointInfo appointInfo;

    /**
     * 向外提供的界面事件监听器
     */
    @Nullable
    private PriceTweakListener tweakListener;

    /**
     * 提交按钮的回调函数
     */
    @Nullable
    private SubmitListener submitListener;

    /**
     * 设置事件监听器
     */
    public void setTweakListener(@NonNull PriceTweakListener tweakListener) {
        this.tweakListener = tweakListener;
    }

    /**
     * 提交按钮的单击事件回调
     */
    public void setSubmitListener(@Nullable SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public int isReady() {
        return R.layout.detail_price_reminder_popup;
    }

    /**
     * 每次打开弹窗前，都需要先调用该方法设置 appointInfo。
     */
    public void setAppointInfo(@Nullable PriceAppointInfo appointInfo) {
        this.appointInfo = appointInfo;
    }

    public PriceReminderPopup(@NonNull String carId) {
        super();
        setDialogSize(DialogSize.CENTER);
        this.carId = carId;
        // The adjuster is created once per popup and reused across openings; the dismiss listener
        // resets it rather than replacing it. Its own car price display is turned off.
        priceController = new PriceTweakView(this.carId);
        priceController.setShowCarPrice(false);
        titleFormat = DisplayUtils.getString(R.string.appoint_price_reminder_popup_title);
        descFormat = DisplayUtils.getString(R.string.appoint_price_reminder_popup_desc);
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        // appointInfo为null的话，不处理
        if (appointInfo == null) {
            // Without appointInfo the dialog gets no submit wiring and no listeners, so
            // setAppointInfo() must run before the dialog is bound.
            return;
        }
        this.dialog = dialog;
        // 提交区域的初始化与预处理
        submitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        submitView.setPriceVisible(false);
        // For a logged-in user the session phone number is filled in and the phone field is
        // hidden.
        if (UserSession.getInstance().isLogin()) {
            // 若是登陆状态，则手机可编辑框默认填充且不可编辑
            submitView.setPhone(UserSession.getInstance().getLoginPhoneNum());
            submitView.setPhoneVisible(false);
        }
        submitView.setDesc(String.format(descFormat, appointInfo.getCarPrice()));

        // 加入价格调整视图
        priceController.inflateTweak(submitView, appointInfo);

        // 初始化头部区域
        submitView.setTitle(Html.fromHtml(String.format(titleFormat, priceController.getAppointPrice())));
        if (tweakListener != null) {
            // onBind goes before the first onPriceChanged so that a listener such as
            // PriceTweakHintView has its image view before it is asked to update it.
            tweakListener.onBind(dialog, appointInfo);
            tweakListener.onPriceChanged(priceController.getAppointPrice());
        }

        // 对改价控制器做事件监听
        priceController.setListener(new PriceTweakView.PriceChangeListener() {
            @Override
            public void onPriceChanged(float curPrice) {
                // Each price change rebuilds the HTML title from the new appoint price and passes
                // the same price on to the listener.
                submitView.setTitle(Html.fromHtml(String.format(titleFormat, priceController.getAppointPrice())));
                if (tweakListener != null) {
                    tweakListener.onPriceChanged(priceController.getAppointPrice());
                }
            }
        });
        // 对提交区域做事件监听
        submitView.setListener(new CommonSubmitView.Listener() {
            @Override
            public void onSubmit() {
                if (submitListener != null) {
                    // The price is sent as text, so 78000.0f becomes "78000.0", together with
                    // whatever the phone field holds.
                    submitListener.onSubmit(String.valueOf(priceController.getAppointPrice()), submitView.getPhone());
                }
                dismissDialog();
            }

            @Override
            public void onRefresh() {
                // do nothing
            }

            @Override
            public void onClose() {
                if (submitListener != null) {
                    // Closing counts as a cancel; in both branches dismissDialog() then triggers
                    // the dismiss listener below.
                    submitListener.onCancel();
                }
                dismissDialog();
            }
        });

        // Dialog关闭时置空自己的Dialog缓存和相关View缓存，并且调用reset()重置改价控制器状态
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing these references and resetting the shared adjuster lets the next
                // bindDialog() start from a new dialog and initial price state.
                PriceReminderPopup.this.dialog = null;
                PriceReminderPopup.this.submitView = null;
                priceController.reset();
                if (tweakListener != null) {
                    tweakListener.onDismiss();
                }
            }
        });
    }

    /**
     * 关闭当前的弹窗
     */
    private void dismissDialog() {
        // The isShowing() check skips a dialog that has already been dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Receives the outcome of the popup: a submit with the chosen price and phone, or a cancel
     * from the close action.
     */
    public interface SubmitListener {

        /**
         * 点击提交按钮
         */
        void onSubmit(String price, String phoneNumber);

        /**
         * 点击取消按钮
         */
        void onCancel();
    }


}
