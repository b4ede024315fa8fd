/*
 * Handles the user's subscriptions. fetch pages through subscriptions with their latest cars and
 * passes the caller's callback through. fetchSubscriptions loads them all and unwraps the list
 * into a ResponseCallback. subscribe posts a filter JSON to add one. fetchSubscriptions and
 * subscribe use the same subscriptionsUrl, and every request carries the login token.
 * clearSubscriptions deletes the local Subscription rows.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.Subscription;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LocationUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订阅: 订阅列表, 新增订阅. 订阅列表保存在本地 subscription 表中.
 */
public class FetchSubscription {

    /**
     * 该条件已经订阅过
     */
    public static final int STATUS_EXISTED = 2;

    /**
     * 新增订阅的返回
     */
    @NoProguard
    public static class SubscriptionResponse extends BaseResponse {
        public int action_id;

        /**
         * 是否已经订阅过该条件
         */
        public boolean ifExisted() {
            // Compares the BaseResponse status with STATUS_EXISTED (2); any other status,
            // including success, gives false.
            return status == STATUS_EXISTED;
        }
    }

    /**
     * 订阅列表的返回
     */
    @NoProguard
    public static class SubscriptionListResponse extends BaseResponse {
        @Nullable
        private List<Subscription> subscriptions;
        /**
         * 订阅总数
         */
        private int count;

        @Nullable
        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }

        public int getSubscriptionsCount() {
            // Comes from the response's count field, not from the size of getSubscriptions.
            return count;
        }
    }

    /**
     * 分页获取订阅及其最新车源
     *
     * @param start 跳过的条数
     * @param rows  每页条数
     */
    public static void fetch(int start, int rows, ApiCallback<SubscriptionListResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        // start and rows go out as decimal strings; for example start = 10, rows = 10 asks for the
        // second page of ten.
        params.put("start", String.valueOf(start));
        params.put("rows", String.valueOf(rows));
        params.put("city", LocationUtil.getCityOrDefault());
        ApiUrls.request(ApiUrls.subscriptionDetailUrl, params, callback, 0);
    }

    /**
     * 获取用户全部的订阅
     */
    public static void fetchSubscriptions(@NonNull final ResponseCallback<List<Subscription>> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        ApiUrls.request(ApiUrls.subscriptionsUrl, params, new ApiCallback<SubscriptionListResponse>() {
            @Override
            public void onSuccess(@Nullable SubscriptionListResponse result) {
                super.onSuccess(result);
                // onResult is reached only for a successful response, but may still get null when
                // the response has no subscriptions list.
                if (result != null && result.isSuccess()) {
                    callback.onResult(result.getSubscriptions());
                } else {
                    // A null response gives onFailure(null); otherwise the server errmsg is
                    // passed.
                    callback.onFailure(result == null ? null : result.errmsg);
                }
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                super.onError(error);
                callback.onFailure(error.getMessage());
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return SubscriptionListResponse.class;
            }
        }, 0);
    }

    /**
     * 新增订阅
     *
     * @param filterJson 订阅条件(JSON)
     * @param pageName   发起订阅的页面名
     */
    public static void subscribe(String filterJson, String pageName,
                                 ApiCallback<SubscriptionResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("filter", filterJson);
        params.put("page_name", pageName);
        // Same URL as fetchSubscriptions. This call is told apart by its filter and page_name
        // parameters and by the final argument 1 instead of 0.
        ApiUrls.request(ApiUrls.subscriptionsUrl, params, callback, 1);
    }

    /**
     * 清除本地保存的订阅
     */
    public static void clearSubscriptions() {
        // Deletes every Subscription row with no condition.
        new Delete().from(Subscription.class).execute();
    }
}
