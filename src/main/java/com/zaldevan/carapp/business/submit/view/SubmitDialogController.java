/*
 * Keeps the submit form's state in fields that outlive any dialog and copies it into a
 * CommonSubmitView each time a dialog is shown. Plain setters only store a value, while
 * showVerifyCode, setVerifyError and restorePhone also refresh a live view and show the dialog;
 * updatePriceVisibility does the same but shows the dialog only on request. Form events from the
 * view become presenter calls, and the typed phone and price are saved back into the fields.
 * Dismissal drops the dialog and view references and clears the verify-code state, so the next
 * show builds a new dialog.
 */
package com.zaldevan.carapp.business.submit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.submit.SubmitContract;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.CommonDialog;

public abstract class SubmitDialogController<P extends SubmitContract.Presenter>
        extends BaseDialogContent implements SubmitContract.View2<P> {
    @Nullable
    protected Dialog dialog;
    @Nullable
    protected CommonSubmitView submitView;
    /**
     * The cached phone and price are written by the setters and by saveInput, and refreshView
     * reads them.
     */
    @Nullable
    private String phone;
    @Nullable
    private String price;
    @Nullable
    private String verifyErrorText;
    @Nullable
    private CharSequence title;
    @Nullable
    private CharSequence desc;

    /**
     * Both flags start false until resetState sets them true, so a refresh before that hides the
     * phone and price fields.
     */
    private boolean phoneVisible;
    private boolean priceVisible;
    @Nullable
    private String verifyCodeUrl;

    @NonNull
    protected Activity activity;
    @Nullable
    protected P presenter;

    public SubmitDialogController(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the layout resource used for the dialog content.
     */
    @Override
    public int isReady() {
        return R.layout.common_submit_layout;
    }

    public void onViewReady() {
    }

    /**
     * An empty URL makes the next refresh hide the verify-code field, and the error text is
     * cleared with it.
     */
    protected void resetFields() {
        setVerifyCodeUrl("");
        setVerifyErrorText("");
    }

    /**
     * Clears every cached value and makes the phone and price fields visible again, then clears
     * the verify-code state as well.
     */
    protected void resetState() {
        setPrice("");
        setPhone("");
        setTitle("");
        setDesc("");

        phoneVisible = true;
        priceVisible = true;
        resetFields();
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        this.dialog = dialog;
        submitView = (CommonSubmitView) dialog.findViewById(R.id.common_submit);
        // The OnShow refresh applies any values that were set while no view was bound, then the
        // onShown hook runs.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog != null) {
                    refreshView();
                }
                onShown();
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });
        submitView.setListener(new CommonSubmitView.Listener() {
            @Override
            public void onSubmit() {
                // The onConfirmed hook runs even without a presenter. The presenter submits first,
                // reading the live view, and the input is cached afterwards for later restores.
                onConfirmed();
                if (presenter != null) {
                    presenter.onSubmit();
                    saveInput();
                }
            }

            // A refresh of the verify code caches the current input, then calls the presenter's
            // onCancel.
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    saveInput();
                    presenter.onCancel();
                }
            }

            @Override
            public void onClose() {
                if (SubmitDialogController.this.dialog != null && SubmitDialogController.this.dialog.isShowing()) {
                    SubmitDialogController.this.dialog.dismiss();
                }
                onCancelled();
            }
        });
        onViewReady();
    }

    /**
     * Clearing the dialog makes isShowing false and makes showDialog create a new dialog. The
     * phone and price stay cached, but the verify-code URL and error do not.
     */
    protected void onDialogDismissed() {
        dialog = null;
        submitView = null;
        resetFields();
    }

    /**
     * This is true from the moment a dialog is created or bound until it is dismissed, whether or
     * not the dialog is currently visible.
     */
    public boolean isShowing() {
        return dialog != null;
    }

    protected void onConfirmed() {
    }

    protected void onCancelled() {
    }

    protected void onShown() {
    }

    protected void saveInput() {
        if (submitView != null) {
            phone = submitView.getPhone();
            price = submitView.getPrice();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The flag is ignored; this behaves the same as the no-argument version.
     */
    @Override
    public void dismissAndReset(boolean newCheck) {
        dismiss();
        resetState();
    }

    public void dismissAndReset() {
        dismiss();
        resetState();
    }

    @Override
    public void showAlert(String title, String text, LoginDialog.LoginDialogListener callback) {
        DialogUtil.showLoginDialog(activity, title, text, callback);
    }

    /**
     * Registers this controller as the presenter's view, so the presenter can call back into it.
     */
    @Override
    public void attachPresenter(@NonNull P presenter) {
        this.presenter = presenter;
        this.presenter.attach(this);
    }

    /**
     * Without a live dialog and view this does nothing, and the values are applied by the OnShow
     * listener instead.
     */
    protected void refreshView() {
        LogUtil.log("Submit dialog controller try refresh");
        if (dialog == null || submitView == null) {
            return;
        }
        LogUtil.log("Submit dialog controller begin refresh");
        submitView.setVerifyCodeUrl(verifyCodeUrl);
        submitView.setPhoneVisible(phoneVisible);
        submitView.setPriceVisible(priceVisible);
        submitView.setPhone(phone);
        submitView.setPrice(price);
        submitView.setVerifyCodeError(verifyErrorText);
        submitView.setDesc(desc);
        submitView.setTitle(title);
    }

    /**
     * Nothing happens once the activity is finishing. An existing dialog is reused and is shown
     * only if it is not already showing.
     */
    public void showDialog() {
        if (!activity.isFinishing()) {
            if (dialog == null) {
                dialog = new CommonDialog(activity, getThemeResId(), this);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void showVerifyCode(String url) {
        verifyCodeUrl = url;
        refreshView();
        showDialog();
    }

    @Override
    public void setVerifyError(String error) {
        verifyErrorText = error;
        refreshView();
        showDialog();
    }

    @Override
    public void restorePhone(String phone) {
        this.phone = phone;
        refreshView();
        showDialog();
    }

    /**
     * The value is only stored and takes effect on the next refresh or show.
     */
    @Override
    public void setPhoneContainerVisible(boolean visible) {
        phoneVisible = visible;
    }

    /**
     * The visibility is applied to a live view at once; the dialog is shown only when show is
     * true.
     */
    @Override
    public void updatePriceVisibility(boolean visible, boolean show) {
        this.priceVisible = visible;
        refreshView();
        if (show) {
            showDialog();
        }
    }

    @Override
    public void setVerifyErrorText(String errorText) {
        verifyErrorText = errorText;
    }

    @Override
    public void setVerifyCodeUrl(String url) {
        this.verifyCodeUrl = url;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setDesc(CharSequence desc) {
        this.desc = desc;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * These getters read the live view and return an empty string when none is bound; they never
     * return the cached values.
     */
    @Override
    @NonNull
    public String getPrice() {
        return submitView == null ? "" : submitView.getPrice();
    }

    @Override
    @NonNull
    public String getPhone() {
        return submitView == null ? "" : submitView.getPhone();
    }

    @Override
    @NonNull
    public String getVerifyCode() {
        return submitView == null ? "" : submitView.getVerifyCode();
    }

    @NonNull
    public CharSequence getDescText() {
        return desc == null ? "" : desc;
    }

    /**
     * Unbinds this controller from its presenter; detach has an effect only if this is still the
     * attached view.
     */
    public void release() {
        if (presenter != null) {
            presenter.detach(this);
        }
    }
    /**
     * The enable and submitting states go only to a live view and are not cached, so refreshView
     * does not reapply them on a later show.
     */
    @Override
    public void setPhoneEnabled(boolean enabled) {
        if (submitView != null) {
            submitView.setPhoneEnabled(enabled);
        }
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        if (submitView != null) {
            submitView.setPriceEnabled(enabled);
        }
    }

    @Override
    public void setSubmitting(boolean submitting) {
        if (submitView != null) {
            submitView.setSubmitting(submitting);
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        if (submitView != null) {
            submitView.setSubmitEnabled(enabled);
        }
    }

    @Override
    public void setVerifyCodeEnabled(boolean enabled) {
        if (submitView != null) {
            submitView.setVerifyCodeEnabled(enabled);
        }
    }
}
