/*
 * Holds brand-to-series groupings for the filter's series list. Each brand name maps to a
 * SeriesList whose names are kept in the order they were added. Both collections start out empty
 * rather than null.
 */
package com.zaldevan.carapp.business.brandseries;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 品牌车系分组数据, 专门用于滤镜的车系列表数据
 */
public class BrandSeriesGroup {

    /**
     * 系列列表
     */
    public static class SeriesList {

        @NonNull
        public List<String> names = new ArrayList<>();
    }

    /**
     * 品牌-车系 的分组数据
     */
    @NonNull
    public Map<String, SeriesList> seriesByBrand = new ArrayMap<>();
}
