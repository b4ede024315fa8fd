/*
 * Asks the search-list endpoint only for the total number of matching cars and reports it as an
 * Integer. fetchCarNumFound cancels any earlier count request by tag before sending a new one.
 * CarNumCallback turns the response into that count, or null on any failure.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.response.DetailedCarListResponse;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 获取车源数量控制器。
 */
public class CarNumCtrl {

    private static final String carNumFoundTag = "list_car_num_found";

    /**
     * Adapts the list response to a single count. A null callback is allowed and simply drops the
     * result.
     */
    private static class CarNumCallback extends ApiCallback<DetailedCarListResponse> {
        @Nullable
        private final ResponseCallback<Integer> callback;

        private CarNumCallback(@Nullable ResponseCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@Nullable DetailedCarListResponse result) {
            super.onSuccess(result);
            if (null != callback) {
                // A missing or unsuccessful response is reported the same way as a network error,
                // as onResult(null).
                if (null != result && result.isSuccess()) {
                    callback.onResult(result.getNumFound());
                } else {
                    callback.onResult(null);
                }
            }
        }

        @Override
        public void onError(@NonNull ApiErrorCodes.RequestError error) {
            super.onError(error);
            if (null != callback) {
                callback.onResult(null);
            }
        }

        @NonNull
        @Override
        public Type getResponseType() {
            return DetailedCarListResponse.class;
        }
    }

    /**
     * 获取车源搜索数量，取消之前的同类请求
     *
     * @param params   车源请求参数
     * @param callback 回调
     */
    public static void fetchCarNumFound(Map<String, String> params, @Nullable ResponseCallback<Integer> callback) {
        // Writes into the caller's map, so that map still has rows set to 0 afterwards. No listing
        // rows are needed because only numFound is read.
        params.put("rows", "0");
        // Cancelling first means a quick series of calls leaves only the latest count request in
        // flight.
        ApiUrls.cancelRequests(carNumFoundTag);
        ApiUrls.request(ApiUrls.searchListUrl, params, new CarNumCallback(callback),
                carNumFoundTag, 0);
    }
}
