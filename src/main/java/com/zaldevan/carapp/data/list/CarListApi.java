/*
 * Builds and sends list search requests through ApiUrls and returns Observables of the parsed
 * responses. The nearby and city searches fill in a default city and a page size of 20 rows when
 * the caller leaves them out. Before starting, they cancel any earlier request under the same tag,
 * so only the newest request per tag keeps running. The related-car request carries no tag and
 * cancels nothing. The rank request always uses one fixed tag of its own.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.CarRankResponse;
import com.zaldevan.carapp.model.response.TempCarListResponse;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.Map;

import rx.Observable;

/**
 * 车辆列表相关的api请求 APIs for car list.
 */
public class CarListApi {

    private static final String REQUEST_TAG_EXTRA = "list_car_request_extra";

    private static final CarListApi INSTANCE = new CarListApi();

    private CarListApi() {
        // empty constructor
    }

    public static CarListApi getInstance() {
        return INSTANCE;
    }

    /**
     * 为附近车辆请求API
     */
    public Observable<TempCarListResponse> fetchCarList(
            @NonNull final Map<String, String> params, final String requestTag) {
        // The defaults are written into the caller's map, so the caller sees the added city and
        // rows afterwards. A city key that is present but empty is kept as it is here, unlike in
        // fetchCarListForCity.
        if (!params.containsKey("city")) {
            params.put("city", LocationUtil.getCityOrDefault());
        }
        if (!params.containsKey("rows")) {
            params.put("rows", String.valueOf(20));
        }
        // Cancelling first means a new page or search under the same tag replaces one that is
        // still in flight.
        ApiUrls.cancelRequests(requestTag);
        return ApiUrls.request(
                ApiUrls.searchNearbyUrl, params, requestTag, 0, TempCarListResponse.class);
    }

    /**
     * 为当前城市车辆请求API
     */
    public Observable<TempCarListResponse> fetchCarListForCity(
            Map<String, String> params, final String requestTag) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        // TextUtils.isEmpty treats a missing key and an empty value alike, so either one is
        // replaced with the located or default city.
        if (TextUtils.isEmpty(params.get("city"))) {
            params.put("city", LocationUtil.getCityOrDefault());
        }
        if (!params.containsKey("rows")) {
            params.put("rows", String.valueOf(20));
        }
        ApiUrls.cancelRequests(requestTag);
        return ApiUrls.request(
                ApiUrls.searchListUrl, params, requestTag, 0, TempCarListResponse.class);
    }

    /**
     * 为相关车辆请求API
     */
    public Observable<TempCarListResponse> fetchRelatedCars(Map<String, String> params) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        if (TextUtils.isEmpty(params.get("city"))) {
            params.put("city", LocationUtil.getCityOrDefault());
        }
        // No tag is passed and nothing is cancelled first, so repeated calls here can overlap.
        return ApiUrls.request(
                ApiUrls.searchSoldUrl, params, null, 0, TempCarListResponse.class);
    }

    /**
     * 为排名请求API
     */
    public static Observable<CarRankResponse> fetchCarRank(@NonNull Map<String, String> params) {
        // This static method cancels only its own fixed tag. A new rank request therefore replaces
        // a pending one without touching the list requests, which are tagged by their callers.
        ApiUrls.cancelRequests(REQUEST_TAG_EXTRA);
        return ApiUrls.request(
                ApiUrls.searchExtraUrl, params, REQUEST_TAG_EXTRA, 0, CarRankResponse.class);
    }

}
