/*
 * Submits the welcome-gift claim to the activity-join endpoint and drives the dialog from the
 * reply. setRequest prepares the dialog and, in direct mode, sends the claim at once; onSubmit and
 * onCancel send it from user input. The response callback toggles the submit button and shows
 * verification-code prompts. On success it either hands an IntentInfo to the registered
 * IntentCallback or closes the dialog, asking the user to log in first when needed. Failures close
 * the dialog with a false result and log a statistics event.
 */
package com.zaldevan.carapp.detailpage.gift.welcome;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.IntentInfoFactory;
import com.zaldevan.carapp.business.appoint.presenter.AppointSubmitter;
import com.zaldevan.carapp.business.appoint.presenter.BaseAppointView;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.submit.SubmitWithVerifyCallback;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.gift.GiftAppointInfo;
import com.zaldevan.carapp.detailpage.gift.GiftResponse;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 概述: 欢迎礼包领取提交
 */
class WelcomeGiftPresenter extends AppointSubmitter<GiftAppointInfo> {
    @Nullable
    private IntentCallback intentCallback;

    @Override
    public void onSubmit() {
        super.onSubmit();
        if (view != null && request != null) {
            // Sends the phone and code typed into the dialog with an empty coupon.
            submit(request, view.getPhone(), "", view.getVerifyCode());
        }
    }

    @Override
    public void onCancel() {
        if (view != null && request != null) {
            // Submits with an empty verification code and the verifying flag set, so during the
            // request the submit button is disabled instead of showing the submitting state.
            submit(request, view.getPhone(), "", "", true);
        }
    }

    @Override
    public void setRequest(@NonNull GiftAppointInfo appointInfo) {
        super.setRequest(appointInfo);
        // Set after super.setRequest so this key replaces whatever the request carried.
        appointInfo.trackingKey = "dialog_consult_appoint_welcome_gift";
        if (view != null) {
            view.updatePriceVisibility(false, false);
            // Only the two modes below act; any other display mode leaves the prepared view as it
            // is.
            switch (appointInfo.displayMode) {
                case SHOW_DIALOG:
                    LogUtil.log("Show gift dialog: " + UserSession.getInstance()
                            .getLoginPhoneNum());
                    // Prefills the dialog with the logged-in phone number.
                    view.restorePhone(UserSession.getInstance().getLoginPhoneNum());
                    break;
                case DIRECT:
                    LogUtil.log("receive welcome-gift directly!");
                    // DIRECT submits right away with the phone carried in the info (its
                    // verifyCode field, as in ConsultAppointDelegate), without user input.
                    view.setPhone(appointInfo.verifyCode);
                    submit(appointInfo, appointInfo.verifyCode, "",
                            view.getVerifyCode());
                    break;
            }
        }
    }

    @Override
    protected void submit(@NonNull final GiftAppointInfo appointInfo,
                          @Nullable final String phone,
                          @Nullable final String coupon,
                          final String verifyCode,
                          final boolean verifying) {
        SubmitWithVerifyCallback callback = new SubmitWithVerifyCallback() {

            @NonNull
            @Override
            public Type getResponseType() {
                // The handlers below cast every response to GiftResponse and rely on this type for
                // parsing.
                return GiftResponse.class;
            }
            @Override
            protected void onSuccess(@Nullable SubmitResponse response) {
                handleReceiveFail(((GiftResponse) response));
            }

            @Override
            protected void onWorkerResult(@NonNull SubmitResponse data) {
                handleReceiveSuccess((GiftResponse) data);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    // The verifying flag picks which button state is toggled: enabled or disabled
                    // while verifying, the submitting indicator otherwise. onFinish reverses the
                    // same choice.
                    if (verifying) {
                        ((BaseAppointView) view).setSubmitEnabled(false);
                    } else {
                        ((BaseAppointView) view).setSubmitting(true);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null) {
                    if (verifying) {
                        ((BaseAppointView) view).setSubmitEnabled(true);
                    } else {
                        ((BaseAppointView) view).setSubmitting(false);
                    }
                }
            }

            @Override
            protected void onFailureMessage(String message) {
                // A failed verification shows the code input again and marks the entered code as
                // wrong.
                if (view != null) {
                    ((BaseAppointView) view).showVerifyCode(message);
                    ((BaseAppointView) view).setVerifyError(DisplayUtils.getString(R.string.verify_code_error));
                }
            }

            @Override
            protected void onVerifyRequired(String message) {
                // Clears any earlier error before asking for a code, so a fresh prompt shows no
                // stale message.
                if (view != null) {
                    ((BaseAppointView) view).setVerifyError(null);
                    ((BaseAppointView) view).showVerifyCode(message);
                }
            }

            protected void handleReceiveSuccess(@NonNull GiftResponse response) {
                LogUtil.logValue("ZaldevanLog_appoint", "receive success!");
                if (view != null) {
                    // Stores the server status on the request; WelcomeGiftDialog.dismissAndReset
                    // reads it to choose between the received and already-received messages.
                    appointInfo.participateStatus = response.participate_status;
                    if (intentCallback != null) {
                        ((BaseAppointView) view).dismissAndReset();
                        IntentInfo intentInfo = IntentInfoFactory.create(appointInfo.carId,
                                phone, response);
                        // The submit source is copied separately because the factory is given only
                        // the car id, phone and response.
                        intentInfo.setSubmitSource(appointInfo.submitSource);
                        intentCallback.onIntentReady(response.needExtraInfo(), intentInfo);
                    } else {
                        //做完以上操作后还未登录仍需要登录
                        if (UserSession.getInstance().isLogin()) {
                            ((BaseAppointView) view).dismissAndReset(true);
                        } else {
                            ((BaseAppointView) view).dismiss();
                            ((BaseAppointView) view).showAlert(phone, appointInfo.submitSource,
                                    new LoginDialog.LoginDialogListener() {
                                        @Override
                                        public void onResult(boolean isSuccess) {
                                            // 登录成功
                                            if (isSuccess) {
                                                // The view is read again here because the login
                                                // result arrives later, after the dialog was
                                                // dismissed.
                                                if (view != null) {
                                                    ((BaseAppointView) view).dismissAndReset(true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 登录取消则不做任何操作
                                        }
                                    });
                        }
                    }
                }
            }

            // The response contents are not used, so the failure path is the same whatever the
            // server returned.
            protected void handleReceiveFail(@Nullable GiftResponse response) {
                LogUtil.logValue("ZaldevanLog_appoint", "receive fail!");
                if (view != null) {
                    ((BaseAppointView) view).dismissAndReset(false);
                }
                Map<String, String> valueMap = new ArrayMap<>();
                // Records the failure under the request's appointment type for statistics.
                valueMap.put("intent_type",
                        appointInfo.appointType.toString());
                StatisticUtils.logEventWithParams("intent_submit_failure",
                        valueMap);
            }
        };
        // 请求参数
        Map<String, String> requestParams = new HashMap<>();
        // 设备号
        requestParams.put("uuid", DeviceInfo.getInstance().getUuid());
        // 渠道号
        requestParams.put("fr", ChannelUtil.getMediumChannel());
        // 平台
        requestParams.put("os", DeviceInfo.getInstance().getPlatform());
        // 预约来源描述
        requestParams.put("submit_sources", appointInfo.submitSource);
        // city
        requestParams.put("city", LocationUtil.getCityOrDefault());
        // 手机号码
        if (!TextUtils.isEmpty(phone)) {
            // Phone and verify code are added only when non-empty, so an empty value leaves the
            // key out instead of sending a blank.
            requestParams.put("phone", phone);
        }
        // carId
        requestParams.put("car_id", appointInfo.carId);
        // 验证码
        if (!TextUtils.isEmpty(verifyCode)) {
            requestParams.put("verify_code", verifyCode);
        }
        // activity_type
        requestParams.put("activity_type", appointInfo.type.toString());

        // 提交预约
        LogUtil.logValue("ZaldevanLog_appoint", "Try to receive welcome-gift: "
                + (TextUtils.isEmpty(verifyCode) ? "" : "***") + ", " + appointInfo.carId + ", "
                + appointInfo.submitSource
                + ", " + coupon + ", " + phone);
        // The coupon argument is only logged and is never sent, and the code is masked as *** in
        // the log above.
        ApiUrls.request(ApiUrls.activityJoinUrl, requestParams,
                callback, "appoint_info", 1);
    }

    @Override
    public void setCallback(IntentCallback callback) {
        // Stored rather than forwarded, and read when a claim succeeds.
        intentCallback = callback;
    }
}
