/*
 * Requests trade information for an order and manages a cached trade record. Both request methods
 * send the device platform and the login token to the share trade address with the order number
 * appended. A preferences timestamp records when the cache was stored. clearTradeCache deletes the
 * cached OrderProcess rows and resets that timestamp.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

import java.util.HashMap;
import java.util.Map;

public class TradeCacheCtrl {
    private static final String CACHE_TIME_KEY = "trade_cache_time";
    /**
     * 1,800,000 ms is thirty minutes.
     */
    private static final int CACHE_DURATION_MILLIS = 1800000;

    public static void requestTradeInfo(@NonNull final ApiCallback listener, @NonNull final String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        RequestHelper.addLoginToken(params);
        // The order number is concatenated straight onto the base address with no separator added.
        ApiUrls.request(ApiUrls.shareTradeUrl + orderNo, params, listener, 0);
    }

    public static void requestTradeStatus(@NonNull final ApiCallback listener, @NonNull final String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        RequestHelper.addLoginToken(params);
        // Sends the same parameters to the same address as requestTradeInfo.
        ApiUrls.request(ApiUrls.shareTradeUrl + orderNo, params, listener, 0);
    }

    private static boolean isCacheFresh() {
        // Fresh means stored less than thirty minutes ago. A time of 0, as set by clearTradeCache,
        // always reads as stale.
        return (System.currentTimeMillis() - getCacheTime()) < CACHE_DURATION_MILLIS;
    }

    public static void setCacheTime(final long cacheTime) {
        ConfPrefs.putLong(CarApp.getInstance(), CACHE_TIME_KEY, cacheTime);
    }

    public static long getCacheTime() {
        return ConfPrefs.getLong(CarApp.getInstance(), CACHE_TIME_KEY);
    }

    public static void clearTradeCache() {
        new Delete().from(OrderProcess.class).execute();
        // Resetting the time to 0 after deleting the rows keeps isCacheFresh from reporting the
        // now empty cache as fresh.
        setCacheTime(0L);
    }
}
