/*
 * Decides when the full city list must be downloaded again, and starts that download. needsUpdate
 * is true when the last download time is more than one day old or the city table query returns 0.
 * fetchCompleteCityList stamps the time before sending and resets it to 0 on error, so the next
 * check asks again.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.list.CompleteCityListResponse;
import com.zaldevan.carapp.model.list.CompleteCityModel;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

/**
 * 更新完整城市列表
 */
public class CityListCtrl {

    private static final String lastLoadDateKey = "last_load_complete_city_list_date";

    private static final String cityListTag = "fetch_complete_city_list";

    /**
     * 缓存过期时间，1天
     */
    private static final int cacheDurationMs = 24 * 60 * 60 * 1000;

    /**
     * 获取城市列表数据
     */
    public static void fetchCompleteCityList() {
        // The time is written before the request, so a download in flight already counts as fresh;
        // only onError undoes this.
        ConfPrefs.putLong(CarApp.getInstance(), lastLoadDateKey, System.currentTimeMillis());
        ApiUrls.cancelRequests(cityListTag);
        ApiUrls.request(ApiUrls.citiesFullUrl, null, new ApiCallback<CompleteCityListResponse>() {
            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                // Zero makes isCacheExpired true on the next check, since the current time minus 0
                // is far beyond one day.
                ConfPrefs.putLong(CarApp.getInstance(), lastLoadDateKey, 0L);
            }
        }, cityListTag, 0);
    }

    /**
     * 是否需要更新
     *
     * @return 是否
     */
    public static boolean needsUpdate() {
        return isCacheExpired() || isCityTableEmpty();
    }

    /**
     * 缓存是否过期
     *
     * @return 超过缓存时间返回true
     */
    private static boolean isCacheExpired() {
        long lastLoadTs = ConfPrefs.getLong(CarApp.getInstance(), lastLoadDateKey);
        // Expired once more than 86,400,000 ms (24 * 60 * 60 * 1000, one day) have passed since
        // the stored time. For example, a time stamped 25 hours ago is expired.
        return System.currentTimeMillis() - lastLoadTs > cacheDurationMs;
    }

    /**
     * 数据库是否存在缓存
     *
     * @return 存在城市数据返回false
     */
    private static boolean isCityTableEmpty() {
        String sql = new Select().from(CompleteCityModel.class).toSql();
        return SQLiteUtils.intQuery(sql, null) == 0;
    }
}
