/*
 * Dialog for claiming the welcome gift: it wires in its own submit presenter and fills the title
 * and HTML description when bound to a request. When the claim finishes it shows an outcome dialog
 * or a failure toast. The presenter reports back through dismissAndReset, which reads the
 * participation status stored on the request to choose the message.
 */
package com.zaldevan.carapp.detailpage.gift.welcome;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.appoint.presenter.BaseAppointView;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.detailpage.gift.GiftAppointInfo;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * 概述: 欢迎礼包领取弹框
 */
public class WelcomeGiftDialog extends BaseAppointView<GiftAppointInfo> {
    public WelcomeGiftDialog(@NonNull Activity activity) {
        super(activity);
        attachPresenter(new WelcomeGiftPresenter());
        setDialogSize(BaseDialogContent.DialogSize.VERTICAL_CENTER);
    }

    /**
     * Supplies the layout resource for the dialog body.
     */
    @Override
    public int isReady() {
        return R.layout.welcome_gift;
    }

    @Override
    public int getThemeResId() {
        return R.style.animationTransparentDialog;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Resets the button on each view setup so it is not left in the submitting state and shows
        // the receive label.
        if (submitView != null) {
            submitView.setSubmitting(false);
            submitView.setSubmitText(activity.getString(R.string.welcome_gift_receive));
        }
    }

    @Override
    public void dismissAndReset(boolean success) {
        super.dismissAndReset(success);
        if (success) {
            if (presenter != null &&
                    ((AppointSubmitter<GiftAppointInfo>) presenter).getRequest() != null) {
                GiftAppointInfo appointInfo = presenter.getRequest();
                // Status 0 means a fresh claim and 1 means already claimed; any other value shows
                // no dialog after a successful close.
                if (appointInfo.participateStatus == GiftAppointInfo.STATUS_AVAILABLE) {
                    DialogUtil.showSubmitFinishDialog(activity, true,
                            activity.getString(R.string.receive_success),
                            activity.getString(R.string.consult_success_desc));
                } else if (appointInfo.participateStatus == GiftAppointInfo.STATUS_RECEIVED) {
                    DialogUtil.showSubmitFinishDialog(activity, true,
                            activity.getString(R.string.gift_has_received),
                            activity.getString(R.string.gift_in_coupons));
                }
            }
        } else {
            ToastUtil.showFailToast(R.string.receive_failed);
        }
    }

    public void bindData(@NonNull GiftAppointInfo giftInfo) {
        // The dialog is shown before the request reaches the presenter, because setRequest may
        // submit at once in direct mode and then update this view.
        super.show(giftInfo);
        setTitle((CharSequence) activity.getString(R.string.welcome_gift_title));
        setDesc(new HtmlSpanner().fromHtml(activity.getString(R.string.welcome_gift_desc1)));
        if (presenter != null) {
            ((AppointSubmitter) presenter).setRequest(giftInfo);
        }
    }

    public void setCallback(IntentCallback callback) {
        if (presenter != null) {
            presenter.setCallback(callback);
        }
    }
}
