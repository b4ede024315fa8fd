/*
 * Drives a submit request that may require a verification code. handleResponse sorts each response
 * by status. Status 0 closes any dialog and reports success. Status 400 with an image shows a new
 * dialog or refreshes the current one. Status 401 marks the code as wrong. Other statuses go to
 * isHandled and then onSubmitFailed. The dialog is held in a field between responses, and the
 * subclass re-sends the request from onVerifyCodeSubmit, so the same callback instance must
 * receive the follow-up responses for the open dialog to be updated.
 */
package com.zaldevan.carapp.library;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.verifycode.VerifyCodeDialog;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;

import java.lang.ref.WeakReference;

/**
 * 验证码回调.
 * <p>
 * 在此处理验证码相关的返回状态.
 * </p>
 */
public abstract class VerifyCodeCallback<T extends SubmitResponse> extends ApiCallback<T> {

    private VerifyCodeDialog verifyCodeDialog;

    /**
     * A weak reference, so a pending callback does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> activityRef;

    @Override
    public void onSuccess(@Nullable final T result) {
        // Replaces the base onSuccess with the status handling; there is no separate success hook
        // beyond onSubmitSuccess.
        handleResponse(result);
    }

    public VerifyCodeCallback(@NonNull final Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public void handleResponse(@Nullable final T result) {
        if (result != null) {
            if (result.status == 0) {
                if (verifyCodeDialog != null) {
                    verifyCodeDialog.dismissDialog();
                    verifyCodeDialog = null;
                }
                onSubmitSuccess(result);
            } else if (result.status == 400 && !TextUtils.isEmpty(result.getImage())) {
                if (verifyCodeDialog != null) {
                    verifyCodeDialog.onImageRefreshed(result.getImage());
                    // A non-empty forced message alongside the new image means the previous code
                    // was wrong, so the refreshed dialog also shows the failure.
                    if (!TextUtils.isEmpty(result.getForced_message())) {
                        // 刷新了验证码，又要提示验证码错误
                        verifyCodeDialog.onVerifyFailed();
                    }
                } else {
                    // 对话框不存在时重新弹出
                    showVerifyCode(result);
                }
            } else if (result.status == 401) {
                // showVerifyCode always assigns the field before it checks the activity, so the
                // call after this branch does not see a null dialog.
                if (verifyCodeDialog == null) {
                    showVerifyCode(result);
                }
                verifyCodeDialog.onVerifyFailed();
            } else {
                // A subclass that claims the status through isHandled keeps any open dialog, and
                // onSubmitFailed is not called.
                if (!isHandled(result)) {
                    if (verifyCodeDialog != null) {
                        verifyCodeDialog.dismissDialog();
                        verifyCodeDialog = null;
                    }
                    onSubmitFailed(result);
                }
            }
        } else {
            if (verifyCodeDialog != null) {
                verifyCodeDialog.dismissDialog();
                verifyCodeDialog = null;
            }
            // Receives null here, as from onError.
            onSubmitFailed(result);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (verifyCodeDialog != null) {
            // Runs after each request ends, so the dialog accepts another submission.
            verifyCodeDialog.resetSubmitting();
        }
    }

    /**
     * 是否已经单独处理了该API返回.
     *
     * @param result 请求返回值
     * @return 是否已处理
     */
    protected boolean isHandled(final T result) {
        return false;
    }

    @Override
    public void onError(@NonNull final RequestError error) {
        if (verifyCodeDialog != null) {
            verifyCodeDialog.dismissDialog();
            verifyCodeDialog = null;
        }
        // Network and parse errors are reported as onSubmitFailed with a null result, the same as
        // a null response.
        onSubmitFailed(null);
    }

    private void showVerifyCode(final T result) {
        verifyCodeDialog = new VerifyCodeDialog();
        verifyCodeDialog.setListener(new VerifyCodeDialog.Listener() {
            @Override
            public void onSubmit(final String verifyCode) {
                onVerifyCodeSubmit(verifyCode);
            }

            @Override
            public void onDismiss() {
                // Clears the field when the user closes the dialog, so later responses do not
                // update a dismissed dialog.
                clearDialog();
            }

            @Override
            public void onRefresh() {
                // Refresh goes through the same submit path with a null code; subclasses tell the
                // two apart by null.
                onVerifyCodeSubmit((String) null);
            }
        });
        // The dialog is only shown while the activity is alive and not finishing; otherwise the
        // field still refers to a dialog that was never shown.
        if (activityRef.get() != null) {
            Context context = activityRef.get();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                verifyCodeDialog.showVerifyCodeDialog(context, result.getImage(),
                        context.getResources().getString(R.string.input_verify_code));
            }
        }
    }

    /**
     * 对话框消失时清除引用
     */
    protected void clearDialog() {
        verifyCodeDialog = null;
    }

    @Nullable
    protected Context getContext() {
        return activityRef.get();
    }

    protected abstract void onSubmitFailed(@Nullable T result);

    /**
     * 在输入验证码、刷新验证码的时候，回调
     * @param verifyCode
     *          验证码
     */
    protected abstract void onVerifyCodeSubmit(@Nullable String verifyCode);

    /**
     * Receives only a result whose status was 0.
     */
    protected abstract void onSubmitSuccess(@NonNull T result);

}
