/*
 * Downloads the user's order progress, which the server returns as two lists (C1 and C2), and
 * replaces the local OrderProcess table with them. fetchTradeInfo sends the request only when the
 * user is logged in and the stored fetch time is at least 30 minutes old. TradeCallback saves the
 * orders in onWorkerResult and records the fetch time in onSuccess. The fetch time lives in
 * ConfPrefs and is shared by isCacheValid, setCacheTime and clearTradeInfo, so setting it to 0
 * forces the next fetch.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.ui.CarApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取交易进度的相关信息，进行一次请求，返回两组数据，C1车源和C2车源
 */
public class FetchTradeInfoCtrl {

    private static final String cacheTimeKey = "trade_cache_time";

    /**
     * 缓存30分钟有效
     */
    private static final int cacheDurationMs = 30 * 60 * 1000;
    private static final String orderProcessMethod = "user_order_process";

    @NoProguard
    public static class TradeResponse extends BaseResponse {
        private List<OrderProcess> c1_order_process;
        private List<OrderProcess> c2_order_process;

        public List<OrderProcess> getC1_order_process() {
            return c1_order_process;
        }

        public void setC1_order_process(List<OrderProcess> c1_order_process) {
            this.c1_order_process = c1_order_process;
        }

        public List<OrderProcess> getC2_order_process() {
            return c2_order_process;
        }

        public void setC2_order_process(List<OrderProcess> c2_order_process) {
            this.c2_order_process = c2_order_process;
        }
    }

    /**
     * 交易信息回调，C1和C2都更新，同时缓存交易信息更新时间。
     */
    public static class TradeCallback extends ApiCallback {

        @Override
        public void onWorkerResult(BaseResponse response) {
            // The cast holds because getResponseType names TradeResponse as the type to parse.
            saveOrders((TradeResponse) response);
        }

        @Override
        public void onSuccess(@Nullable BaseResponse response) {
            // Delegates to updateCacheTime, which is where the base onSuccess is called.
            updateCacheTime((TradeResponse) response);
        }

        @Override
        public Type getResponseType() {
            return TradeResponse.class;
        }

        public void updateCacheTime(@Nullable TradeResponse response) {
            super.onSuccess(response);
            // Only a successful response refreshes the time. After a failure the old time stays,
            // so a later fetchTradeInfo can retry.
            if (null != response && response.isSuccess()) {
                setCacheTime(System.currentTimeMillis());
            }
        }

        public void saveOrders(TradeResponse response) {
            super.onWorkerResult(response);
            if (null != response && response.isSuccess()) {
                final List<OrderProcess> orders = new ArrayList<>();
                // Orders are tagged by list before merging: every C1 entry gets type 0 and every
                // C2 entry gets type 1. For example, two C1 orders and one C2 order give a list of
                // three with types 0, 0, 1.
                if (response.c1_order_process != null) {
                    for (OrderProcess orderProcess : response.c1_order_process) {
                        orderProcess.setType(0);
                    }
                    orders.addAll(response.c1_order_process);
                }
                if (response.c2_order_process != null) {
                    for (OrderProcess orderProcess : response.c2_order_process) {
                        orderProcess.setType(1);
                    }
                    orders.addAll(response.c2_order_process);
                }
                // The delete and the save run together in one transaction, so the table ends up
                // holding only this response's orders. A successful response with both lists null
                // or empty leaves the table empty.
                ModelBatchWriter.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        new Delete().from(OrderProcess.class).execute();
                        ModelBatchWriter.saveEach(orders);
                    }
                });
            }
        }
    }

    /**
     * 从网络端获取交易状态等信息
     *
     * @param callback 交易数据回调
     *                 如果缓存失效且在登录的情况下回进行网络请求更新
     */
    public static void fetchTradeInfo(@NonNull TradeCallback callback) {
        // When the cache is still valid or the user is logged out, nothing is sent and the
        // callback is never invoked.
        if (!isCacheValid() && UserSession.getInstance().isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("os", DeviceInfo.getInstance().getPlatform());
            RequestHelper.addLoginToken(params);
            params.put("method", orderProcessMethod);
            ApiUrls.request(ApiUrls.orderProcessUrl, params, callback, 0);
        }
    }

    /**
     * 缓存是否有效
     *
     * @return 是否有效
     */
    private static boolean isCacheValid() {
        // The window is 30 * 60 * 1000 = 1,800,000 ms. A stored time of 0, as after
        // clearTradeInfo, makes the difference far larger than that, so the cache is invalid.
        long duration = System.currentTimeMillis() - getCacheTime();
        return duration < cacheDurationMs;
    }

    /**
     * 设置缓存时间
     *
     * @param time 设置时间
     */
    public static void setCacheTime(long time) {
        ConfPrefs.putLong(CarApp.getInstance(), cacheTimeKey, time);
    }

    /**
     * 缓存时间
     *
     * @return 返回最后一次服务器数据时间
     */
    public static long getCacheTime() {
        return ConfPrefs.getLong(CarApp.getInstance(), cacheTimeKey);
    }

    /**
     * Empties the local orders and zeroes the fetch time, so the next fetchTradeInfo requests
     * fresh data when the user is logged in.
     */
    public static void clearTradeInfo() {
        new Delete().from(OrderProcess.class).execute();
        setCacheTime(0);
    }
}
