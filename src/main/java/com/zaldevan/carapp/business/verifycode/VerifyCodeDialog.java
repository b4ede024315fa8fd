/*
 * Shows a verification-code entry inside a CommonDialog, reusing CommonSubmitView with its
 * description, price and phone parts hidden. showVerifyCodeDialog stores the title and image URL,
 * and bindDialog later pushes them into the view, so they must be set before binding. The
 * submitting flag blocks duplicate submits. It is cleared by onVerifyFailed, onImageRefreshed, a
 * refresh click or resetSubmitting. The Listener receives entered codes, refresh requests and
 * dismissals.
 */
package com.zaldevan.carapp.business.verifycode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.CommonDialog;

/**
 * 验证码提交Dialog
 */
public class VerifyCodeDialog extends BaseDialogContent {

    @Nullable
    private String imageUrl;

    @Nullable
    private String title;

    @Nullable
    private CommonSubmitView submitView;

    @Nullable
    private CommonDialog dialog;

    /**
     * True from a submit until a failure, refresh or reset; while set, further submit clicks are
     * ignored.
     */
    private boolean submitting = false;

    @Nullable
    private Listener listener;

    public VerifyCodeDialog() {
        setDialogSize(DialogSize.TOP);
    }

    @Override
    public int isReady() {
        return R.layout.common_submit_layout;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);

        submitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        submitView.setTitle(title);
        submitView.setVerifyCodeUrl(imageUrl);
        submitView.setListener(new CommonSubmitView.Listener() {
            @Override
            public void onSubmit() {
                // An empty code or a missing listener does nothing and leaves the flag false. For
                // example, tapping submit with an empty field has no effect.
                if (!submitting) {
                    String code = submitView.getVerifyCode();
                    if (listener != null && !TextUtils.isEmpty(code)) {
                        // The flag is set before calling the listener, so a second click during
                        // submission is dropped.
                        submitting = true;
                        listener.onSubmit(code);
                        submitView.setSubmitting(true);
                    }

                }
            }

            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();

                }
                // Refresh clears the error and unlocks submit even when no listener is set.
                submitView.setVerifyCodeError("");
                submitting = false;
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onDismiss();
                }
                // The explicit outer reference is needed because the bindDialog parameter named
                // dialog shadows the field.
                if (VerifyCodeDialog.this.dialog != null) {
                    VerifyCodeDialog.this.dialog.dismiss();
                }
            }
        });
        submitView.setDescVisible(false);
        submitView.setPriceVisible(false);
        submitView.setPhoneVisible(false);

    }

    @UiThread
    public void showVerifyCodeDialog(Context context, String imageUrl, String title) {
        if (context != null) {
            this.imageUrl = imageUrl;
            this.title = title;
            dialog = new CommonDialog(context, R.style.common_dialog, this);
            // Outside touches are disabled; a back-key cancel still reaches the cancel listener
            // below and is reported as onDismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Clears only the flag; the view's submitting state is not changed.
     */
    public void resetSubmitting() {
        submitting = false;
    }

    public void onVerifyFailed() {
        // Does nothing once the dialog is hidden or after dismissDialog has cleared the
        // references.
        if (isDialogShowing()) {
            submitView.setVerifyCodeError(DisplayUtils.getString(R.string.verify_code_error_notice));
            submitView.setSubmitting(false);
            submitting = false;
        }
    }

    public void onImageRefreshed(String imageUrl) {
        if (isDialogShowing()) {
            submitView.setVerifyCodeUrl(imageUrl);
            submitView.setSubmitting(false);
            submitting = false;
        }
    }

    private boolean isDialogShowing() {
        return submitView != null && dialog != null && dialog.isShowing();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Nulling the references makes later onVerifyFailed or onImageRefreshed calls no-ops.
     * dismiss() does not fire the cancel listener, so listener.onDismiss is not called here.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            submitView = null;
        }
    }


    public interface Listener {
        void onDismiss();

        void onSubmit(String code);

        void onRefresh();
    }
}
