/*
 * Supplies the fixed list of six vehicle-level search filters. The list is built on the first call
 * and then kept in one static list that every caller shares.
 */
package com.zaldevan.carapp.data.list;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.list.SearchFilterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有的车型
 */
class CarLevelFilters {

    /**
     * The list is filled only while it is empty, so every call returns the same instance with the
     * same six entries. A change a caller makes to it is visible to later callers.
     */
    private static final List<SearchFilterModel> levelFilters = new ArrayList<>();

    @NonNull
    public static List<SearchFilterModel> getLevelFilters() {
        if (levelFilters.isEmpty()) {
            levelFilters.add(new SearchFilterModel(
                    "轿车", "jiao", "level"));
            levelFilters.add(new SearchFilterModel(
                    "跑车", "pao", "level"));
            levelFilters.add(new SearchFilterModel(
                    "SUV", "suv", "level"));
            levelFilters.add(new SearchFilterModel(
                    "MPV", "mpv", "level"));
            levelFilters.add(new SearchFilterModel(
                    "面包车", "mian", "level"));
            levelFilters.add(new SearchFilterModel(
                    "皮卡", "pika", "level"));
        }

        return levelFilters;
    }

}
