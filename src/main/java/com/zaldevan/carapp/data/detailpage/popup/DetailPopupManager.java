/*
 * Keeps per-popup-type display counters in a private SharedPreferences file and fetches the popup
 * policies for a car from the server. Each PopupType's key is a prefix for three stored entries:
 * the time of the last show, the number of shows that day, and the all-time total. recordShow
 * reads the current counts through getTodayShowTimes and getTotalShowTimes, then writes both
 * counts plus one and a new timestamp in a single editor batch.
 */
package com.zaldevan.carapp.data.detailpage.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.detailpage.popup.PopupType;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DateUtil;

import java.util.Map;

import rx.Observable;

public class DetailPopupManager {

    private static final String prefsName = "rrc_detail_page_popup";
    /**
     * Suffixes appended to the PopupType key, so each popup type has its own three entries in the
     * shared file.
     */
    private static final String lastShowDateKey = "_last_popup_show_date";
    private static final String todayShowTimesKey = "_popup_show_times_today";
    private static final String totalShowTimesKey = "_popup_show_times_count";

    @NonNull
    private final SharedPreferences preferences;

    public DetailPopupManager() {
        preferences = CarApp.getInstance().getSharedPreferences(
                prefsName,
                Context.MODE_PRIVATE
        );
    }

    public int getTodayShowTimes(@NonNull PopupType type) {
        String key = type.getKey();
        long lastShowDate = preferences.getLong(key + lastShowDateKey, 0L);
        // The stored daily count counts only when the last show was on the same day as now.
        // Otherwise 0 is returned, which is how the count resets without a separate reset step.
        if (!DateUtil.isSameDay(lastShowDate, System.currentTimeMillis())) {
            return 0;
        }
        return preferences.getInt(key + todayShowTimesKey, 0);
    }

    public int getTotalShowTimes(@NonNull PopupType type) {
        String key = type.getKey();
        return preferences.getInt(key + totalShowTimesKey, 0);
    }

    public void recordShow(@NonNull PopupType type) {
        SharedPreferences.Editor editor = preferences.edit();
        String key = type.getKey();
        // 今天显示次数
        int showTimesToday = getTodayShowTimes(type);
        editor.putInt(key + todayShowTimesKey, showTimesToday + 1);
        // The timestamp is written in the same batch as the count, so the next read treats that
        // count as today's.
        editor.putLong(key + lastShowDateKey, System.currentTimeMillis());
        // 总显示次数
        int showTimesCount = getTotalShowTimes(type);
        editor.putInt(key + totalShowTimesKey, showTimesCount + 1);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public Observable<RawPopupPolicies> fetchPolicies(String carId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("car_id", carId);
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        // onTerminateDetach drops the references to upstream and subscriber once the stream ends.
        return ApiUrls.request(
                ApiUrls.activitiesUrl,
                params,
                null,
                0,
                RawPopupPolicies.class
        ).onTerminateDetach();
    }
}
