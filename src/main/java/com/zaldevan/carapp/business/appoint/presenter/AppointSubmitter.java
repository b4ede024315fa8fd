/*
 * Sends an appointment to the server and moves the dialog through the outcome. A subclass sets the
 * request, then calls submit with the phone, price and verify code the user entered. submit builds
 * the form parameters, adds the fields that depend on the appointment kind, and fires one tagged
 * network call. Its callback toggles the submit button or loading state and shows the verify-code
 * field when the server asks for it. On success it either hands an IntentInfo to the
 * IntentCallback or closes the dialog, prompting a logged-out user to log in. onAppointFailure
 * closes the dialog, notifies the callback and logs an event.
 */
package com.zaldevan.carapp.business.appoint.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.IntentInfoFactory;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.appoint.question.QuestionAppoint;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.submit.SubmitWithVerifyCallback;
import com.zaldevan.carapp.business.submit.presenter.BasePresenter;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.bargain.BargainResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 预约「对话框」的基本控制类，预约需求请求通过参数注入，根据请求内容调整统计逻辑
 */
public abstract class AppointSubmitter<T extends AppointRequest> extends BasePresenter<BaseAppointView> {
    /**
     * Parameter name under which the key of the appointment kind is sent.
     */
    private static final String TYPE_KEY = "appointment_type";
    /**
     * Null until setRequest is called; onSubmit then logs nothing.
     */
    @Nullable
    protected T request;
    /**
     * 预约成功回调接口
     */
    @Nullable
    protected IntentCallback callback;



    public AppointSubmitter() {
    }

    public AppointSubmitter(@Nullable IntentCallback callback) {
        this.callback = callback;
    }

    /**
     * Only records the statistics event named trackingKey plus _submit, with login status
     * parameters; sending happens only through submit.
     */
    @Override
    public void onSubmit() {
        if (view != null) {
            if (request != null) {
                StatisticUtils.logEventWithParams(request.trackingKey + "_submit", StatisticUtils.buildLoginStatusParams());
            }
        }
    }

    @Nullable
    public T getRequest() {
        return request;
    }

    public void setRequest(@NonNull T request) {
        this.request = request;
    }


    /**
     * Shows the full loading state during the call.
     */
    protected void submit(@NonNull final T request, @Nullable final String phone, @Nullable final String price, final String verifyCode) {
        submit(request, phone, price, verifyCode, false);
    }
    /**
     * @param phone 手机号，可为空
     * @param price 价格，可为空
     * @param verifyCode 验证码
     * @param isHideLoadingProgress 为true时提交期间只禁用提交按钮，不显示Loading
     */
    protected void submit(@NonNull final T request, @Nullable final String phone, @Nullable final String price, final String verifyCode, final boolean isHideLoadingProgress) {
        // Cancels any call still pending under the same tag first, so repeated submits leave only
        // the newest one running.
        ApiUrls.cancelRequests(AppointRequest.INFO_KEY);
        final Map<String, String> params = new HashMap<>();
        // Common fields are the car, source, verify code, device id, channel, platform and city;
        // verify_code is put even when it is null.
        params.put("car_id", request.carId);
        params.put("submit_sources", request.submitSource);
        params.put("verify_code", verifyCode);
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        params.put("fr", ChannelUtil.getMediumChannel());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("city", LocationUtil.getCityOrDefault());

        // Phone and price are sent only when non-empty, so a blank field never reaches the server
        // as an empty value.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }

        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }

        // Type-specific fields rely on the request's class matching its type: a PRICE_REMIND
        // request that is not a PriceAppointInfo, or a QUESTION request that is not a
        // QuestionAppoint, makes the cast throw ClassCastException.
        if (request.appointType == AppointConstants.AppointType.PRICE_REMIND) {
            //预约类型：降价通知。需要额外设置owner_price
            PriceAppointInfo priceInfo = (PriceAppointInfo) request;
            params.put("owner_price", String.valueOf(priceInfo.getCarPrice()));
        } else if (request.appointType == AppointConstants.AppointType.QUESTION) {
            //预约类型：提交问题。需要设置：quiz_description 问题描述
            QuestionAppoint questionInfo = (QuestionAppoint) request;
            params.put("quiz_description", String.valueOf(questionInfo.getQuestion()));
        }

        //预约类型
        params.put(TYPE_KEY, request.appointType.toString());
        LogUtil.logValue(AppointConstants.LOG_TAG, "Try to appoint: " + request.carId + ", " + request.submitSource + ", " + price);
        // The call is tagged with INFO_KEY to match the cancel at the top. Inside the callback,
        // request, phone and price are the values passed to this call, not the request field.
        ApiUrls.request(ApiUrls.appointmentUrl, params, new SubmitWithVerifyCallback() {

            @NonNull
            @Override
            public Type getResponseType() {
                // Makes the reply parse as BargainResponse, which lets the handlers below cast it.
                return BargainResponse.class;
            }

            @Override
            protected void onWorkerResult(@NonNull SubmitResponse rsp) {
                onAppointSuccess((BargainResponse) rsp);
            }


            @Override
            protected void onFailureMessage(String msg) {
                // The server message fills the verify-code area, and an error text marks the
                // entered code as wrong.
                if (view != null) {
                    view.showVerifyCode(msg);
                    view.setVerifyError(DisplayUtils.getString(R.string.verify_code_error));
                }
            }

            @Override
            protected void onVerifyRequired(String msg) {
                // Clears any old error before asking for a code, so a first prompt does not look
                // like a failure.
                if (view != null) {
                    view.setVerifyError(null);
                    view.showVerifyCode(msg);
                }
            }


            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    // With isHideLoadingProgress set, only the button is disabled; otherwise the
                    // view shows its submitting state. onFinish undoes whichever one was chosen.
                    if (isHideLoadingProgress) {
                        view.setSubmitEnabled(false);
                    } else {
                        view.setSubmitting(true);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null) {
                    if (isHideLoadingProgress) {
                        view.setSubmitEnabled(true);
                    } else {
                        view.setSubmitting(false);
                    }
                }
            }

            @Override
            protected void onSuccess(@Nullable SubmitResponse response) {
                onAppointFailure((BargainResponse) response);
            }

            /**
             * 预约提交成功后的逻辑
             */
            protected void onAppointSuccess(@NonNull BargainResponse rsp) {
                LogUtil.logValue(AppointConstants.LOG_TAG, "Appoint success!");
                // Nothing happens when the view is already detached.
                if (view != null) {
                    // With a callback, the dialog closes and the caller gets an IntentInfo built
                    // from the reply; without one, the outcome depends on login state.
                    if (callback != null && rsp != null) {
                        view.dismissAndReset();
                        // The callback is not called when the reply lacks a base block, because
                        // create then returns null.
                        IntentInfo info = IntentInfoFactory.create(request.carId, phone, rsp);
                        if (info != null) {
                            info.setSubmitSource(request.submitSource);
                            if (request instanceof PriceAppointInfo) {
                                // The owner price is the price text the user typed, parsed and
                                // then rounded to two places by setOwnerPrice.
                                info.setOwnerPrice(FormatUtils.parseDouble(price));
                            }
                            callback.onIntentReady(rsp.needExtraInfo(), info);
                        }
                    } else {
                        // Logged-in users get dismissAndReset(true) at once; others see a login
                        // prompt first, and the dialog is reset only if that login succeeds.
                        if (UserSession.getInstance().isLogin()) {
                            view.dismissAndReset(true);
                        } else {
                            view.dismiss();
                            view.showAlert(phone, request.submitSource, new LoginDialog.LoginDialogListener() {
                                @Override
                                public void onResult(boolean isLogin) {
                                    // The view is checked again because the login may end after
                                    // the presenter has lost its view.
                                    if (isLogin && view != null) {
                                        view.dismissAndReset(true);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                    }
                }
            }

            /**
             * 预约提交失败后的逻辑
             */
            protected void onAppointFailure(@Nullable BargainResponse rsp) {
                LogUtil.logValue(AppointConstants.LOG_TAG, "Appoint fail!");
                if (view != null) {
                    // The dialog closes before the callback is told, and it closes even when there
                    // is no callback.
                    view.dismissAndReset(false);
                }
                if (callback != null) {
                    callback.onError();
                }
                //上报失败统计
                Map<String, String> map = new ArrayMap<>();
                // The event carries the key of the kind, for example consult_appointment for
                // CONSULT.
                map.put("intent_type", request.appointType.toString());
                StatisticUtils.logEventWithParams("intent_submit_failure", map);
            }
        }, AppointRequest.INFO_KEY, 1);
    }

    public void setCallback(@Nullable IntentCallback callback) {
        this.callback = callback;
    }
}
