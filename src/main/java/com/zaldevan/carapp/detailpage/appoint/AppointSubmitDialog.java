/*
 * Supplies the content of a centered dialog that collects a phone number for an appointment.
 * isReady names the layout, and bindDialog expects that layout to be in the dialog. bindDialog
 * then configures the embedded CommonSubmitView, prefills the phone for logged-in users, and sends
 * submit and close to the optional SubmitListener before dismissing. The dialog reference is held
 * only until the dialog is dismissed.
 */
package com.zaldevan.carapp.detailpage.appoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;

/**
 * 预约提交popup
 */
public class AppointSubmitDialog extends BaseDialogContent {

    @Nullable
    private CommonSubmitView submitView;

    @Nullable
    private SubmitListener listener;

    @Nullable
    private Dialog dialog;

    @Override
    public int isReady() {
        // bindDialog expects a view with id common_submit inside this layout.
        return R.layout.common_submit_layout;
    }

    public void setListener(@Nullable SubmitListener listener) {
        this.listener = listener;
    }

    public AppointSubmitDialog() {
        setDialogSize(DialogSize.CENTER);
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        this.dialog = dialog;
        // If the layout lacks this id, submitView is null and the calls below throw
        // NullPointerException.
        submitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        submitView.setTitleVisible(false);
        submitView.setDescVisible(false);
        submitView.setPriceVisible(false);
        // A color of 0 is fully transparent, so whatever lies behind the submit view shows
        // through.
        submitView.setBackgroundColor(0);

        // Inflating with the submit view as parent but not attached lets layout params resolve
        // before addExtraView places the header.
        View extraView = LayoutInflater.from(submitView.getContext()).inflate(R.layout
                .detail_page_appoint_popup_header, submitView, false);
        submitView.addExtraView(extraView);

        UserSession session = UserSession.getInstance();
        // The phone is prefilled only for a logged-in session; otherwise the field keeps the
        // view's own value.
        if (session.isLogin()) {
            submitView.setPhone(session.getLoginPhoneNum());
        }

        submitView.setListener(new CommonSubmitView.Listener() {
            @Override
            public void onSubmit() {
                // The listener field is read at click time, so setListener still takes effect
                // after bindDialog.
                if (listener != null) {
                    listener.onSubmit(submitView.getPhone());
                }
                // The dialog closes after submit even when no listener is set.
                dismissDialog();
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissDialog();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference on any dismissal turns later dismissDialog calls into
                // no-ops.
                AppointSubmitDialog.this.dialog = null;
            }
        });
    }

    private void dismissDialog() {
        // Guards both a cleared reference and a dialog that is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface SubmitListener {
        /**
         * 当点击提交按钮的时候调用
         */
        public void onSubmit(String phone);

        /**
         * 当点击取消的时候调用
         */
        public void onCancel();
    }

}
