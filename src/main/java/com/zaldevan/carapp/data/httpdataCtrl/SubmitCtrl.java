/*
 * Submits a buyer's purchase request and fetches the user's profile for sharing. submitBuyerIntent
 * requires a login and copies the BuyerInfo fields into a form map, together with the session
 * phone, a fixed submit-source label and an optional verification code. The response goes to the
 * caller's VerifyCodeCallback unchanged. FetchShareInfoCtrl.fetchShareInfo reads the user record
 * with the login token and, on success, stores the user id in UserSession before calling back.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户提交信息
 * <p/>
 * 获取用户的分享信息
 */
public class SubmitCtrl {

    private static final String logTag = "submitBuyerInfo";

    private static final String priceKey = "price";
    private static final String brandKey = "brand";
    private static final String seriesKey = "series";
    private static final String ageKey = "age";
    private static final String remarkKey = "remark";
    private static final String buyerIntentKey = "buyer_intent";
    /**
     * Public because BargainCtrl sends its own source labels under this same key.
     */
    public static final String submitSourcesKey = "submit_sources";
    private static final String submitSourceValue = "帮买-android-提交-1";

    /**
     * 提交求购信息
     *
     * @param lastBuyerInfo 求购信息
     * @param verifyCode    验证码
     * @param callback      回调
     */
    public static void submitBuyerIntent(@NonNull BuyerInfo lastBuyerInfo, @Nullable String verifyCode,
                                         @NonNull VerifyCodeCallback<SubmitResponse> callback) {
        // 1. 判断是否登录
        if (!UserSession.getInstance().isLogin()) {
            // A logged-out user gets no request and no callback.
            return;
        }
        LogUtil.logValue(logTag, "Submit buyer info: city: " + lastBuyerInfo.city + " price: "
                + lastBuyerInfo.price + " brand: "
                + lastBuyerInfo.brand + " series: " + lastBuyerInfo.series
                + " age: " + lastBuyerInfo.age + " remark: " + lastBuyerInfo.remark);
        // 2. 提交数据
        Map<String, String> params = new HashMap<>();
        params.put("method", buyerIntentKey);
        // 登录是手机号
        params.put("phone", UserSession.getInstance().getLoginPhoneNum());
        params.put("sell_source", "android");
        // BuyerInfo fields go in as they are. A null field is stored as a null value, which
        // HashMap allows.
        params.put("city", lastBuyerInfo.city);
        params.put("os", "android");
        params.put(remarkKey, lastBuyerInfo.remark);
        params.put(seriesKey, lastBuyerInfo.series);
        params.put(priceKey, lastBuyerInfo.price);
        params.put(ageKey, lastBuyerInfo.age);
        params.put(brandKey, lastBuyerInfo.brand);
        params.put(submitSourcesKey, submitSourceValue);
        // Null and empty codes are left out, the same way BargainCtrl sends verify_code.
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verify_code", verifyCode);
        }
        // Unlike BargainCtrl.submitBargain, the caller's callback is passed straight to the
        // request.
        ApiUrls.request(ApiUrls.buyerUrl, params, callback, null, 1);
    }

    /**
     * 用户提交buyerInfo
     */
    public static class BuyerInfo {
        /**
         * All fields are strings, including price and age, and are sent without conversion.
         */
        public String city;
        public String price;
        public String brand;
        public String series;
        public String age;
        public String remark;
    }

    /**
     * 用户分享相关信息
     */
    public static class FetchShareInfoCtrl {

        /**
         * 获取用户信息，注冊時間，手机号，用户id
         */
        @NoProguard
        public static class UserInfoResponse extends BaseResponse {
            /**
             * Package-private and read directly by fetchShareInfo's callback. Null data counts as
             * a failed result.
             */
            UserInfo data;

            @NoProguard
            public static class UserInfo {
                public String user_id;
                public String phone;
                public String regist_time;
            }
        }

        /**
         * 获取分享相关信息
         */
        public static void fetchShareInfo(@Nullable final ResponseCallback<UserInfoResponse>
                                                  callback) {
            Map<String, String> params = new HashMap<>();
            // Without a login token the method returns before any request, and the callback is not
            // called.
            if (!UserSession.getInstance().hasLoginToken()) {
                return;
            }
            params.put("login_token", UserSession.getInstance().getLoginToken());
            params.put("os", DeviceInfo.getInstance().getPlatform());
            ApiUrls.request(ApiUrls.userUrl, params,
                    new ApiCallback<UserInfoResponse>() {
                        @Override
                        public void onSuccess(@Nullable UserInfoResponse result) {
                            super.onSuccess(result);
                            // The callback fires only when the response succeeded and carries
                            // data. Failures, missing data and network errors produce no callback,
                            // since onError is not overridden here.
                            if (null != result && result.isSuccess() && null != result.data) {
                                // 设置userId
                                UserSession.getInstance().setUserId(result.data.user_id);
                                // 回调
                                if (null != callback) {
                                    callback.onResult(result);
                                }
                            }
                        }

                        @Override
                        public Type getResponseType() {
                            return UserInfoResponse.class;
                        }
                    }, 0);
        }
    }
}
