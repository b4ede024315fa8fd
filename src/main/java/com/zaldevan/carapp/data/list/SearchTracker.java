/*
 * Sends one search event through EventTracker for each list response, whether it succeeded or not.
 * Every request parameter is copied, with city renamed to search_city. The event also carries the
 * GPS city when known, the ids of the returned cars as JSON, and the list cell style from the
 * settings. The total found, log id, traffic, query and a nearby marker are added only when a
 * response exists.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.model.response.TempCarListResponse;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Search tracker
 */
public class SearchTracker {

    public static void trackSearch(
            @Nullable final TempCarListResponse response, final Map<String, String> params) {
        final EventTracker builder = new EventTracker("search");

        if (params != null) {
            for (final String key : params.keySet()) {
                if (TextUtils.equals(key, "city")) {
                    // Only the city key is renamed. Every other key is copied under its own name.
                    builder.addParam("search_city", params.get(key));
                } else {
                    builder.addParam(key, params.get(key));
                }
            }
        }

        final List<String> carIdList = new ArrayList<>();

        if (response != null) {
            final List<CarInfo> carList = response.getDocs();

            if (carList != null && !carList.isEmpty()) {
                for (final CarInfo car : carList) {
                    // Ids are collected in response order, duplicates included.
                    carIdList.add(car.id);
                }
            }
        }

        String city = LocationUtil.getGpsCity();

        if (!TextUtils.isEmpty(city)) {
            builder.addParam("gps_city", city);
        }

        // With a null response or no docs, car_id_list is the JSON of an empty list.
        builder.addParam("car_id_list", JsonUtil.toJson(carIdList));

        String cellSizeType = SettingsManager.getInstance()
                .isSmallImagePattern() ? "SmallSizeListTableViewCell"
                : "LargeSizeListTableViewCell";

        builder.addParam("cell_size_type", cellSizeType);

        if (response != null) {
            builder.putInt("total_number_found", response.getNumFound());
            builder.addParam("log_id", response.getLog_id());
            builder.addParam("traffic", response.getTraffic());
            builder.addParam("query_str", response.solr_q);

            // The type is "nearby" when the response names any near cities, and an empty string
            // otherwise.
            StatisticUtils.TypeParam typeParam = new StatisticUtils.TypeParam(
                    TextUtils.isEmpty(response.getNearCityStr()) ? "" : "nearby");

            builder.addParam("extra", JsonUtil.toJson(typeParam));
        }

        builder.send();
    }

}
