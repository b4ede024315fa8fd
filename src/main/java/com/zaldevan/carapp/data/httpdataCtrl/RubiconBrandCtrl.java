/*
 * Decides when the brand and series list needs downloading again, and starts that download. The
 * time of the last attempt is kept in preferences. The data counts as stale when the last attempt
 * is over a day old, or when the local database holds no rubicon brand filter rows.
 * needsRubiconBrandRefresh answers whether loadRubiconBrands should run.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.list.RubiconBrandResponse;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

public class RubiconBrandCtrl {
    private static final String LAST_LOAD_DATE_KEY = "lastLoadRubiconBrandDate";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_DAY_MILLIS = 24 * 3600 * 1000;

    public static void loadRubiconBrands() {
        // The timestamp is stored before the request finishes, so a check made while the request
        // is in flight sees fresh data and does not start a second load.
        ConfPrefs.putLong(CarApp.getInstance(), LAST_LOAD_DATE_KEY, System.currentTimeMillis());
        ApiUrls.request(ApiUrls.brandAndSeriesUrl, null, new ApiCallback<RubiconBrandResponse>() {
            @Override
            public void onError(@NonNull final ApiErrorCodes.RequestError error) {
                // Resetting to 0 makes isBrandCacheExpired true on the next check, so a failed
                // load is retried instead of waiting a day.
                ConfPrefs.putLong(CarApp.getInstance(), LAST_LOAD_DATE_KEY, 0L);
            }
        }, 0);
    }

    public static boolean needsRubiconBrandRefresh() {
        return isBrandCacheExpired() || hasNoRubiconFilters();
    }

    private static boolean isBrandCacheExpired() {
        long lastLoadDate = ConfPrefs.getLong(CarApp.getInstance(), LAST_LOAD_DATE_KEY);

        // After a failure reset the stored value is 0, so the difference is the whole current
        // epoch time, far above one day.
        return System.currentTimeMillis() - lastLoadDate > ONE_DAY_MILLIS;
    }

    private static boolean hasNoRubiconFilters() {
        //只要数据库有一个rubicon筛选条件，就认为这些rubicon筛选条件都存在。
        int count = SQLiteUtils.intQuery(new Select()
                .from(SearchFilterModel.class)
                .where("filter_name = \"brand_rubicon\" or filter_name = \"top_brands_rubicon\"")
                .toSql(), null);

        // Rows with either filter name count, so zero means neither kind of rubicon filter is
        // stored.
        return count == 0;
    }
}
