/*
 * Defines how the SMS verification view and presenter talk to each other. The view sends input and
 * actions through SmsVerifyPresenterApi. The presenter sends back button states, countdown text,
 * focus changes and dialog visibility through SmsVerifyView.
 */
package com.zaldevan.carapp.business.smsverify;

import android.support.annotation.NonNull;

/**
 * 描述：SmsVerify合约API
 */
public interface SmsVerifyContract {

    /**
     * Tag passed to LogUtil.logValue when a send is logged.
     */
    String LOG_TAG = "ZaldevanLog_sms_verify";

    // View的API定义
    interface SmsVerifyView {

        // 需要图形验证码(或验证失败)时隐藏承载的对话框
        void hideDialog();

        void showDialog();

        void onAttached();

        void setLoading(boolean loading);

        void onLoginResult(boolean result);

        // 验证码已发送
        void onCodeSent();

        void setSubmitEnabled(boolean enabled);

        void setSubmitProgressing(boolean progressing);

        void setSendSmsEnabled(boolean enabled);

        void setSendSmsText(String text);

        void clearVerifyCode();

        // 将焦点放到验证码输入框上
        void focusVerifyCode();
    }

    // Presenter的API定义
    interface SmsVerifyPresenterApi {

        boolean isViewAttached();

        void attachView(@NonNull SmsVerifyView view);

        void detachView();

        void verifyPhone(String phone);

        void onInputChanged(String phone, String code);

        void sendSmsCode(String number);

        void submitVerifyCode(String phone, String code);
    }
}
