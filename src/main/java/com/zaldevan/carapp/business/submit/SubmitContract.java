/*
 * Declares the two sides of the submit form: a presenter that is bound to and unbound from a view
 * and receives submit and cancel events, and a view that the presenter drives by pushing phone,
 * price, verify-code and text state and by reading back the entered values.
 */
package com.zaldevan.carapp.business.submit;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.login.LoginDialog;

public class SubmitContract {
    public interface Presenter<V extends View2> {
        public void attach(V view);
        public void detach(V view);
        public void onSubmit();
        public void onCancel();
    }

    public interface View2<P extends Presenter> {
        public void setPhone(String phone);
        void dismiss();
        void dismissAndReset(boolean newCheck);
        public void showVerifyCode(String url);
        public void showAlert(String title, String text, LoginDialog.LoginDialogListener callback);
        public void attachPresenter(P presenter);
        void setVerifyError(String error);
        void restorePhone(String phone);
        void setPhoneContainerVisible(boolean visible);
        void updatePriceVisibility(boolean visible, boolean show);
        void setVerifyErrorText(String error);
        void setVerifyCodeUrl(String url);
        void setTitle(CharSequence title);
        void setDesc(CharSequence desc);
        /**
         * These three getters are marked non-null, so an implementation returns an empty string
         * rather than null when no input is available.
         */
        @NonNull String getPrice();
        @NonNull String getPhone();
        @NonNull String getVerifyCode();
        void setPhoneEnabled(boolean enabled);
        void setPriceEnabled(boolean enabled);
        void setSubmitting(boolean submitting);
        void setSubmitEnabled(boolean enabled);
        void setVerifyCodeEnabled(boolean enabled);
    }
}
