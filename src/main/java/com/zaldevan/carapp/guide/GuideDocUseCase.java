/*
 * Counts how many times each car id has been recorded as seen, and uses that count to decide
 * whether an empty city may fall back to a default city. recordSeen adds one to the count for an
 * id. resolveCity returns a non-empty city as it is; for an empty one it returns the default only
 * once the id has reached the threshold, otherwise null. One shared instance holds both the counts
 * and the default set through setDefaultCity.
 */
package com.zaldevan.carapp.guide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * Guide document use case
 */

public class GuideDocUseCase {

    private static final String TAG = "GuideDocUseCase";
    /**
     * A car counts as interesting from its third recorded view on: after three recordSeen calls
     * the count is 3 and 3 >= 3 holds.
     */
    private static final int INTEREST_THRESHOLD = 3;
    /**
     * Built eagerly, so every caller of getInstance shares the same counts and default city.
     */
    private static GuideDocUseCase INSTANCE = new GuideDocUseCase();

    // 此处维护页面上展示过得车，以及车被看过的次数
    private final Map<String, Integer> viewCounts = new ArrayMap<>();
    @Nullable
    private String defaultCity;

    private GuideDocUseCase() {
    }

    public static GuideDocUseCase getInstance() {
        return INSTANCE;
    }

    public void recordSeen(@NonNull String carId) {
        LogUtil.logValue(TAG, "seeCar");
        // The first sighting stores 1 and each later one adds 1, so an id seen twice holds 2.
        viewCounts.put(carId,
                viewCounts.containsKey(carId) ? viewCounts.get(carId) + 1 : 1);
    }

    private boolean isInterested(@NonNull String carId) {
        LogUtil.logValue(TAG, "isInterestedCar");
        // An id that was never recorded is not interesting, which keeps null from being unboxed.
        return viewCounts.containsKey(carId) && viewCounts.get(carId) >= INTEREST_THRESHOLD;
    }

    public void setDefaultCity(@Nullable String city) {
        defaultCity = city;
    }

    @Nullable
    public String resolveCityWithDefault(String sourceCity, String carId) {
        // Uses the stored default, which stays null until setDefaultCity is called.
        return resolveCity(sourceCity, defaultCity, carId);
    }

    @Nullable
    public String resolveCity(String city, String defaultCity, String carId) {
        if (TextUtils.isEmpty(city)) {
            // Empty or null city with an id seen fewer than three times gives null, not the
            // default.
            return isInterested(carId) ? defaultCity : null;
        } else {
            return city;
        }
    }
}
