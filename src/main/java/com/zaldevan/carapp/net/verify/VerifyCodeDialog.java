/*
 * Supplies the content for a verification-code dialog. It keeps the image URL, error text, title
 * and a submitting flag in fields, and pushes them into a CommonSubmitView whenever a dialog is
 * bound. Callers use showNewVerifyCode or showWrongCode, which store the state and open a
 * CommonDialog if none is bound. bindDialog wires the view's submit, refresh and close actions to
 * the Listener. The isSubmitting flag blocks further submit or refresh until the next show call,
 * and dismissing the dialog reports onCancel and clears the bound dialog.
 */
package com.zaldevan.carapp.net.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.CommonDialog;

/**
 * 填写验证码的对话框
 */
public class VerifyCodeDialog extends BaseDialogContent {
    @Nullable
    private Listener listener;
    /**
     * Assigned only by bindDialog and cleared on dismiss. A non-null value is what stops
     * showDialog from opening a second dialog.
     */
    @Nullable
    private Dialog dialog;
    @NonNull
    private Activity activity;
    @Nullable
    private String title;
    // 验证码图片地址
    @Nullable
    private String verifyCodeUrl;
    // 错误提示
    @Nullable
    private String errorNotice;
    // 是否正在提交数据
    private boolean isSubmitting;
    @Nullable
    private CommonSubmitView submitView;

    public VerifyCodeDialog(@NonNull Activity activity) {
        this.activity = activity;
        setDialogSize(DialogSize.TOP);
    }

    @Override
    public int isReady() {
        // Returns the layout resource id. That layout must contain the R.id.common_submit view,
        // which bindDialog casts to CommonSubmitView.
        return R.layout.common_submit_layout;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        this.dialog = dialog;
        this.dialog.setCanceledOnTouchOutside(false);
        // Overwrites any title set earlier through setTitle, so a caller's title does not survive
        // binding.
        setTitle(DisplayUtils.getString(R.string.input_verify_code));
        submitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        submitView.setListener(new CommonSubmitView.Listener() {
            @Override
            public void onSubmit() {
                // isSubmitting blocks repeat taps until showWrongCode or showNewVerifyCode clears
                // it. An empty code or no listener sends nothing and leaves the button as it is.
                if (!isSubmitting) {
                    String verifyCode = submitView.getVerifyCode();
                    if (listener != null && !TextUtils.isEmpty(verifyCode)) {
                        isSubmitting = true;
                        listener.onSubmit(verifyCode);
                        submitView.setSubmitting(true);
                    }
                    // Logged on every tap made while not submitting, including taps that sent
                    // nothing.
                    StatisticUtils.logEvent("common_verify_code_submit");
                }
            }

            @Override
            public void onRefresh() {
                if (!isSubmitting) {
                    // 刷新验证码
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    // Clears the error and locks submit. isSubmitting stays true until the new
                    // image arrives through showNewVerifyCode or showWrongCode, so repeated
                    // refresh taps are ignored in the meantime.
                    errorNotice = "";
                    submitView.setVerifyCodeError(errorNotice);
                    submitView.setSubmitEnabled(false);
                    isSubmitting = true;
                }
            }

            @Override
            public void onClose() {
                if (VerifyCodeDialog.this.dialog != null) {
                    VerifyCodeDialog.this.dialog.dismiss();
                }
            }
        });
        // Android runs this listener for every dismissal, whether from the close button, the back
        // key or dismissDialog, so the Listener receives onCancel even when the owner closes the
        // dialog itself.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
                VerifyCodeDialog.this.dialog = null;
            }
        });
        // 内容
        submitView.setDescVisible(false);
        submitView.setPriceVisible(false);
        submitView.setPhoneVisible(false);
        // 刷新
        refresh();
    }

    /**
     * Does nothing while no dialog is bound. The fields it reads are applied later by the refresh
     * call at the end of bindDialog.
     */
    private void refresh() {
        if (dialog != null
                && submitView != null) {
            LogUtil.log("Verify code provider begin refresh");
            submitView.setVerifyCodeUrl(verifyCodeUrl);
            submitView.setVerifyCodeError(errorNotice);
            submitView.setTitle(title);
            submitView.setSubmitEnabled(!isSubmitting);
            submitView.setSubmitting(isSubmitting);
        }
    }

    /**
     * Skipped when a dialog is already bound or the activity is finishing. In that case the state
     * the caller just set reaches the view only if a dialog is bound later.
     */
    private void showDialog() {
        if (dialog == null
                && !activity.isFinishing()) {
            CommonDialog commonDialog = new CommonDialog(activity,
                    getThemeResId(), this);
            commonDialog.show();
            StatisticUtils.logEvent("common_verify_code_show");
        }
    }

    public void showWrongCode(String verifyCodeUrl) {
        this.verifyCodeUrl = verifyCodeUrl;
        errorNotice = DisplayUtils.getString(R.string.verify_code_error_notice);
        // Clearing isSubmitting re-enables submit. Calling refresh before showDialog updates an
        // already open dialog in place, while a new dialog picks up the same values when it is
        // bound.
        isSubmitting = false;
        refresh();
        showDialog();
    }

    /**
     * Unlike showWrongCode, this keeps whatever errorNotice holds: empty after onRefresh, or an
     * earlier wrong-code notice otherwise.
     */
    public void showNewVerifyCode(String verifyCodeUrl) {
        this.verifyCodeUrl = verifyCodeUrl;
        isSubmitting = false;
        refresh();
        showDialog();
    }

    /**
     * Nulls dialog right away instead of waiting for the dismiss listener. The dismissal still
     * leads to onCancel.
     */
    public void dismissDialog() {
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * onSubmit receives only a non-empty code, onRefresh asks for a new image, and onCancel
     * follows any dismissal.
     */
    public interface Listener {
        void onSubmit(String verifyCode);

        void onCancel();

        void onRefresh();
    }
}
