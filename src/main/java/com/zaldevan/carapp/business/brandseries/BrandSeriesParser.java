/*
 * Groups a flat brand-series list by brand name. Only entries with a non-empty brand, a non-empty
 * series and the brand type "brand_type_common" are kept.
 */
package com.zaldevan.carapp.business.brandseries;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.List;
import java.util.Map;

/**
 * 品牌车系数据解析器
 */
public class BrandSeriesParser {

    /**
     * 将缓存的品牌车系进行转化, 变成使用方便读取的格式
     * @param rawDataList 原始品牌车系列表
     * @return 按品牌分组的车系数据
     */
    public BrandSeriesGroup parse(@Nullable final List<BrandSeries> rawDataList) {

        // A null or empty input returns an empty group, never null, so callers can read
        // seriesByBrand without checking.
        BrandSeriesGroup brandSeriesGroup = new BrandSeriesGroup();

        if (CollectionUtils.isEmpty(rawDataList)) {
            return brandSeriesGroup;
        }

        final Map<String, BrandSeriesGroup.SeriesList> result =
                brandSeriesGroup.seriesByBrand;
        for (final BrandSeries rawBrandSeries : rawDataList) {
            final String brand = rawBrandSeries.getBrand();
            final String series = rawBrandSeries.getSeries();
            // Other brand types and blank names are skipped without being reported.
            if (!TextUtils.isEmpty(brand)
                    && !TextUtils.isEmpty(series)
                    && TextUtils.equals(rawBrandSeries.getBrandType(), "brand_type_common")) {
                if (!result.containsKey(brand)) {
                    result.put(brand, new BrandSeriesGroup.SeriesList());
                }
                // Series keep their input order within each brand, and repeated series are added
                // again. For example, input A/x, A/y, B/z, A/x gives A → [x, y, x] and B → [z].
                result.get(brand).names.add(series);
            }
        }

        return brandSeriesGroup;
    }

}
