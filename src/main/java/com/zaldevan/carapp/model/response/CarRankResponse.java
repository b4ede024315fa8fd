/*
 * Ranking response carrying the brand series' overall ranking and a list of similar-series
 * recommendations; each entry is a SeriesRank holding a CarFilter. Validation runs top-down: the
 * response check filters both lists through each SeriesRank's check, and that check in turn
 * requires a valid CarFilter.
 */
package com.zaldevan.carapp.model.response;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

@NoProguard
public class CarRankResponse extends BaseResponse implements ValidatableModel {

    /**
     * 品牌车系的整体排名
     */
    @Nullable
    public List<SeriesRank> series_rank;
    /**
     * 相似车系推荐
     */
    @Nullable
    public List<SeriesRank> similar_series;

    /**
     * Runs ValidationUtil.removeInvalidModels on both lists first, then only asks whether either list is
     * non-null. A list left empty by filtering still counts as valid.
     */
    @Override
    public boolean checkModelDataVaild() {
        ValidationUtil.removeInvalidModels(series_rank);
        ValidationUtil.removeInvalidModels(similar_series);
        return series_rank != null || similar_series != null;
    }

    /**
     * 品牌车系排名
     */
    @NoProguard
    public static class SeriesRank implements ValidatableModel {

        @Nullable
        public String car_series;
        // 排序数
        public int count;
        // 品牌车系筛选信息
        @Nullable
        public CarFilter filter;

        @Override
        public boolean checkModelDataVaild() {
            // A count of 0 passes; a rank fails if its filter is null or if the filter lacks a
            // brand or series.
            return !TextUtils.isEmpty(car_series)
                    && count >= 0
                    && filter != null
                    && filter.checkModelDataVaild();
        }
    }

    /**
     * 品牌车系筛选信息
     */
    @NoProguard
    public static class CarFilter implements ValidatableModel {

        // 品牌名称
        @Nullable
        public String brand;
        // 车系名称
        @Nullable
        public String car_series;
        // 价格区间
        @Nullable
        public String price;

        @Override
        public boolean checkModelDataVaild() {
            // Price is not checked, so it may be empty or null.
            return !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(car_series);
        }
    }
}
