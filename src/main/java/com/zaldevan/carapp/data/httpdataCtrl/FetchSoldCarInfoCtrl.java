/*
 * Requests sold cars matching the series and model in a FetchSoldCarModelParam, with no login
 * token. The ApiCallback result is adapted into the caller's ResponseCallback: the parsed response
 * goes to onResult, and a request error's message goes to onFailure.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.model.soldcar.FetchSoldCarModelParam;
import com.zaldevan.carapp.model.soldcar.SoldCar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取同车系(同车型)的已售车源.
 */
public class FetchSoldCarInfoCtrl {

    @NoProguard
    public static class SoldCarResponse extends BaseResponse {
        @Nullable
        private List<SoldCar> sold_history;

        @Nullable
        public List<SoldCar> getSold_history() {
            return sold_history;
        }
    }

    public static void fetchSoldCarInfo(@NonNull final ResponseCallback<SoldCarResponse> callback,
                                        @NonNull FetchSoldCarModelParam param) {
        Map<String, String> params = new HashMap<>();
        // Each filter is sent only when non-empty. With both empty, the request goes out with no
        // parameters.
        if (!TextUtils.isEmpty(param.category)) {
            params.put("car_series", param.category);
        }
        if (!TextUtils.isEmpty(param.model)) {
            params.put("car_model", param.model);
        }
        ApiUrls.request(ApiUrls.soldCarUrl, params, new ApiCallback<SoldCarResponse>() {
            @Override
            public void onSuccess(@Nullable SoldCarResponse result) {
                super.onSuccess(result);
                // The result is passed on as is, with no isSuccess check, so it may be null or an
                // unsuccessful response.
                callback.onResult(result);
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                super.onError(error);
                // Only request errors reach onFailure, carrying the error's message.
                callback.onFailure(error.getMessage());
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return SoldCarResponse.class;
            }
        }, 0);
    }
}
