/*
 * Posts a presale request for selling a car. The form holds fixed source and product fields, the
 * caller's mobile number and the current or default city, plus an optional verify code and submit
 * source taken from a string pair. The server reply goes to the caller's callback.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.StringPair;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交预约卖车请求。
 */
public class PresaleSubmitCtrl {
    public static void submitPresaleOrder(final String mobileNumber, @NonNull final StringPair param, @NonNull final ApiCallback<SubmitResponse> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("sell_source", "android");
        params.put("mobile_number", mobileNumber);
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("product", "预约卖车");
        params.put("sub_product", "预约卖车");
        // The pair's first value is the verify code and its second is the submit source. A null or
        // empty value leaves that key out of the form rather than sending a blank.
        final String verifyCode = param.getFirst();
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verify_code", verifyCode);
        }
        final String submitCode = param.getSecond();
        if (!TextUtils.isEmpty(submitCode)) {
            params.put("submit_sources", submitCode);
        }
        ApiUrls.request(ApiUrls.intentDefaultUrl, params, callback, PresaleSubmitCtrl.class.getName(), 1);
    }
}
