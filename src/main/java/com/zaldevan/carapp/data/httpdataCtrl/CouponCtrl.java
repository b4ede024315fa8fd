/*
 * Sends a coupon code to the coupon endpoint and reports back only whether the code was accepted.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ConvertCallback;
import com.zaldevan.carapp.model.response.VerifyCouponResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 兑换控制器
 */
public class CouponCtrl {

    /**
     * callback must be non-null because it is invoked without a check. It receives a success flag,
     * and its other two arguments are always null.
     */
    public void verifyCoupon(String code, @NonNull final ConvertCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        ApiUrls.request(ApiUrls.couponConsumeUrl, params,
                new ApiCallback<VerifyCouponResponse>() {
                    @Override
                    public void onSuccess(@Nullable VerifyCouponResponse result) {
                        super.onSuccess(result);
                        // A missing response and a response whose isSuccess is false both count as
                        // failure, the same as a network error below.
                        boolean success = (result != null && result.isSuccess());
                        callback.onConvert(success, null, null);
                    }

                    @Override
                    public void onError(@NonNull ApiErrorCodes.RequestError error) {
                        super.onError(error);
                        callback.onConvert(false, null, null);
                    }

                    @NonNull
                    @Override
                    public Type getResponseType() {
                        return VerifyCouponResponse.class;
                    }
                }, 1);
    }
}
