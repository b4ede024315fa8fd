/*
 * Connects a VerifyCodeDialog to the presenter. The dialog's actions (submit, cancel, refresh) are
 * forwarded to the presenter, and the presenter's three callbacks (passed, failed, required)
 * decide what the dialog shows. The dialog is built in the constructor and kept for the life of
 * this object.
 */
package com.zaldevan.carapp.guide.verify;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.net.verify.VerifyCodeDialog;

/**
 * VerifyCodeDialog 显示UI
 */

public class VerifyCodeDialogView implements VerifyCodePresenter.VerifyCodeCallback {

    @NonNull
    private VerifyCodeDialog dialog;

    public VerifyCodeDialogView(Activity activity, final VerifyCodePresenter presenter) {
        dialog = new VerifyCodeDialog(activity);
        dialog.setListener(new VerifyCodeDialog.Listener() {
            @Override
            public void onSubmit(String val) {
                presenter.submitCode(val);
            }

            @Override
            public void onCancel() {
                presenter.cancel();
            }

            @Override
            public void onRefresh() {
                // Refresh goes to the presenter; this class changes the dialog only inside its
                // three callbacks.
                presenter.resetCode();
            }
        });
    }

    /**
     * 验证码成功后，讲dialog消失掉
     */
    @Override
    public void onPassed() {
        dialog.dismissDialog();
    }

    /**
     * 验证码错误，请重新输入验证码
     * @param image
     */
    @Override
    public void onVerifyFailed(String image) {
        dialog.showWrongCode(image);
    }

    /**
     * 发送request请求现实验证码，请重新验证
     * @param image
     */
    @Override
    public void onVerifyRequired(String image) {
        dialog.showNewVerifyCode(image);
    }
}
