/*
 * Response model of brands, each with a nullable list of series; checkModelDataVaild accepts it
 * only when at least one brand is present.
 */
package com.zaldevan.carapp.data.brandseries;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 团车的品牌车系列表
 */
@NoProguard
public class TuancheBrandResponse extends BaseResponse implements ValidatableModel {

    @Nullable
    private List<Brand> brands;

    @Nullable
    public List<Brand> getBrands() {
        return brands;
    }

    /**
     * 品牌列表不为空才有效
     */
    @Override
    public boolean checkModelDataVaild() {
        return brands != null && !brands.isEmpty();
    }

    /**
     * 团车品牌
     */
    @NoProguard
    public static class Brand {
        public int brand_id;
        public String name;
        public String first_char;
        /**
         * Not covered by checkModelDataVaild, so a valid response can still hold brands with null
         * or empty series.
         */
        @Nullable
        public List<Series> series;
    }

    /**
     * 团车车系
     */
    @NoProguard
    public static class Series {
        public int series_id;
        public String name;
    }
}
