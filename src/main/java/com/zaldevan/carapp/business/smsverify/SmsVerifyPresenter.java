/*
 * Base presenter for SMS login. It enables or disables the send and submit buttons as input
 * changes, sends the code request and runs a 60-second countdown on the send button. It also
 * checks a phone number with a second request. Each request runs through a VerifyCodePresenter,
 * whose RequestListener callback passes verification prompts to a VerifyCodeDialogView and hides
 * the host dialog; completion shows it again. The attached view is the shared state: each UI
 * update checks for it, and detachView cancels the countdown and unsubscribes both requests.
 * Subclasses respond to a sent code in onCodeSent.
 */
package com.zaldevan.carapp.business.smsverify;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.guide.verify.VerifyCodePresenter;
import com.zaldevan.carapp.guide.verify.VerifyCodeRequest;
import com.zaldevan.carapp.guide.verify.VerifyCodeDialogView;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 描述：Presenter基类
 */
public abstract class SmsVerifyPresenter implements SmsVerifyContract.SmsVerifyPresenterApi {

    @Nullable
    protected SmsVerifyContract.SmsVerifyView view;
    // 发送短信的网络请求对象
    @Nullable
    private VerifyCodePresenter sendSmsRequest;
    // 验证手机号的网络请求对象
    private VerifyCodePresenter submitRequest;
    /**
     * While true, onInputChanged leaves the submit button alone. Nothing in this class sets it.
     */
    protected boolean sendInProgress = false;

    private static final String ALTERNATE_KEY = "alternate";
    private static final int FLAG_NOT_ALTERNATE = 0;
    private static final int FLAG_ALTERNATE = 1;
    private static final String METHOD_SEND_AUTH_SMS = "send_auth_sms";

    // 记录的手机号码
    private String phone;
    // 发送验证码后的倒计时
    @Nullable
    private CountDownTimer countDownTimer;

    /**
     * Read once in the constructor. It is filled with the whole seconds left on each tick.
     */
    private String sendWaitFormat;

    private static final int COUNTDOWN_SECONDS = 60;
    private static final int TICK_INTERVAL_MS = 1000;

    public SmsVerifyPresenter() {
        sendWaitFormat = DisplayUtils.getString(R.string.sms_verify_send_wait);
    }

    /**
     * 处理用户输入的变化
     *
     * @param number 用户输入的手机号码
     * @param code   用户输入的验证码
     */
    @Override
    public void onInputChanged(String number, String code) {
        LogUtil.log("Sms verify input: " + number);
        if (isViewAttached()) {
            // During the countdown, typing must not enable the send button again.
            if (countDownTimer == null) {
                view.setSendSmsEnabled(!TextUtils.isEmpty(number) && ValidationUtil.isMobileNumber(number));
            }
            if (!sendInProgress) {
                view.setSubmitEnabled(ValidationUtil.isMobileNumber(number)
                        && ValidationUtil.isFourDigits(code));
            }
        }
    }

    /**
     * 根据手机向该手机发送短信验证码
     *
     * @param phone 要发送的手机号码
     */
    @Override
    public void sendSmsCode(String phone) {
        // Sending to the same number as last time gives 1, otherwise 0. For example, sending to A
        // gives 0 (the stored number starts null), A again gives 1, and then B gives 0.
        int alternate = TextUtils.equals(this.phone, phone) ? FLAG_ALTERNATE : FLAG_NOT_ALTERNATE;
        this.phone = phone;

        Map<String, String> params = new HashMap<>();
        params.put("method", METHOD_SEND_AUTH_SMS);
        params.put("phone", phone);
        params.put(ALTERNATE_KEY, String.valueOf(alternate));

        VerifyCodeRequest request = new VerifyCodeRequest(
                ApiUrls.loginSmsUrl, params, null,
                1, SendSmsResponse.class);
        // Unsubscribes the previous send request so its callbacks no longer reach the view.
        if (sendSmsRequest != null) {
            sendSmsRequest.unsubscribe();
        }
        sendSmsRequest = new VerifyCodePresenter<>(request);
        // The verification dialog is built on whichever activity is in the foreground when the
        // send starts.
        final VerifyCodeDialogView verifyCodeView = new VerifyCodeDialogView(PageLifecycleTracker.getInstance().
                getForegroundActivity(), sendSmsRequest);
        sendSmsRequest.setView(new RequestListener(verifyCodeView));
        sendSmsRequest.observe()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleSendResponse((SendSmsResponse) response);
                    }

                    @Override
                    public void onCompleted() {
                        onSendFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(R.string.common_network_error_retry);
                        // On error the dialog view is told it passed. The send button is then
                        // restored at once instead of waiting for the countdown.
                        verifyCodeView.onPassed();
                        resetSendState();
                    }

                    public void handleSendResponse(SendSmsResponse response) {
                        // A null response shows only the request-error toast. A non-null response
                        // calls onCodeSent even when isSuccess is false, after the failure toast.
                        if (response != null) {
                            if (response.isSuccess()) {
                                ToastUtil.showToast(R.string.login_identifying_send_success);
                            } else {
                                ToastUtil.showToast(R.string.login_identifying_send_error);
                            }
                            if (isViewAttached()) {
                                onCodeSent();
                            }
                        } else {
                            ToastUtil.showToast(R.string.common_request_error_retry);
                        }
                    }
                });
        // The countdown starts as soon as the request is made, before any response. It does
        // nothing when no view is attached.
        startCountdown();
    }

    private void onSendFinished() {
        // Shows the host dialog again after RequestListener hid it during a verification prompt.
        if (view != null) {
            view.showDialog();
        }
    }

    // 验证码已发送完毕，子类需要更新对应的状态
    public abstract void onCodeSent();

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void attachView(@NonNull SmsVerifyContract.SmsVerifyView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // The timer is cancelled before the view is dropped, so no tick tries to update a view
        // that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        view = null;
        if (sendSmsRequest != null) {
            sendSmsRequest.unsubscribe();
        }
        if (submitRequest != null) {
            submitRequest.unsubscribe();
        }
    }

    // 开始发送验证码的倒计时
    private void startCountdown() {
        if (isViewAttached()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Runs 60 × 1000 = 60000 ms in 1000 ms ticks. A tick with 59400 ms left shows 59,
            // because the division rounds down.
            countDownTimer = new CountDownTimer(
                    COUNTDOWN_SECONDS * TICK_INTERVAL_MS, TICK_INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isViewAttached()) {
                        view.setSendSmsText(String.format(sendWaitFormat,
                                (int) (millisUntilFinished / TICK_INTERVAL_MS)));
                    } else {
                        // If the view was detached during the countdown, the timer stops itself
                        // instead of updating nothing each second.
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    resetSendState();
                }
            };
            view.setSendSmsEnabled(false);
            countDownTimer.start();
        }
    }

    /**
     * 恢复为可发送验证码状态
     */
    private void resetSendState() {
        if (isViewAttached()) {
            view.setSendSmsText(DisplayUtils.getString(R.string.login_identifying_code));
            view.setSendSmsEnabled(true);
        }
        // Used both on the error path, while the timer may still be running, and from onFinish,
        // after it has ended. Either way the field ends up null, so the send button can be enabled
        // again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    public void verifyPhone(@Nullable final String phone) {
        // A number that fails isMobileNumber gets a toast and no request.
        if (ValidationUtil.isMobileNumber(phone)) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);

            VerifyCodeRequest request = new VerifyCodeRequest(
                    ApiUrls.loginPhoneUrl, params, null,
                    1, SubmitResponse.class);
            // Replaces any earlier check request, in the same way sendSmsCode replaces earlier
            // sends.
            if (submitRequest != null) {
                submitRequest.unsubscribe();
            }
            submitRequest = new VerifyCodePresenter<>(request);
            final VerifyCodeDialogView verifyCodeView = new VerifyCodeDialogView(PageLifecycleTracker.getInstance().
                    getForegroundActivity(), submitRequest);
            submitRequest.setView(new RequestListener(verifyCodeView));
            submitRequest.observe()
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object response) {
                            handleSubmitResponse((SubmitResponse) response);
                        }

                        @Override
                        public void onCompleted() {
                            // On completion the host dialog is shown again and focus moves to the
                            // code field.
                            onSendFinished();
                            if (isViewAttached()) {
                                view.focusVerifyCode();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showToast(R.string.common_network_error_retry);
                            // Unlike a send error, this does not reset the send button or the
                            // countdown.
                            verifyCodeView.onPassed();
                        }

                        public void handleSubmitResponse(SubmitResponse response) {
                            // A null response counts as failure.
                            if (null != response && response.isSuccess()) {
                                ToastUtil.showToast(R.string.login_phone_auth_succ);
                            } else {
                                ToastUtil.showToast(R.string.login_phone_auth_error);
                            }
                        }
                    });
        } else {
            ToastUtil.showToast(R.string.sms_verify_invalid_phone_number);
        }
    }

    /**
     * Adapts VerifyCodePresenter callbacks. Each call goes to the dialog view first; failed and
     * verification-required results also hide the host dialog, which onSendFinished shows again on
     * completion.
     */
    private class RequestListener implements VerifyCodePresenter.VerifyCodeCallback {

        @NonNull
        private final VerifyCodeDialogView handler;

        public RequestListener(@NonNull VerifyCodeDialogView handler) {
            this.handler = handler;
        }

        @Override
        public void onVerifyFailed(String message) {
            handler.onVerifyFailed(message);
            if (null != view) {
                view.hideDialog();
            }
        }

        @Override
        public void onVerifyRequired(String message) {
            handler.onVerifyRequired(message);
            if (null != view) {
                view.hideDialog();
            }
        }

        @Override
        public void onPassed() {
            handler.onPassed();
        }
    }

    /**
     * The response type parsed for send requests. It extends SubmitResponse so handleSendResponse
     * can use isSuccess.
     */
    @NoProguard
    private static class SendSmsResponse extends SubmitResponse {
        public static final int SHOW_PHONE_VERIFY = 1;
        // 是否展示手机和验证码输入框
        private int phone_auth_switch;
    }
}
