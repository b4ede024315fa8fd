/*
 * Flattens a response's brand list into two caller-owned lists. For each brand it adds one
 * BrandSeries row per series name, tagged with the given brand type. It also adds the brand
 * itself, tagged with the given filter name, but only when the brand passes its validity check.
 * Common brands take their series from car_series and need a first char, name and value; top
 * brands take theirs from children and need only a name. Nothing here clears the output lists, so
 * several calls can fill the same pair.
 */
package com.zaldevan.carapp.model.list;

import com.zaldevan.carapp.model.common.BrandSeries;

import java.util.List;

public class BrandFilterHelper {
    public static void addCommonBrands(List<SearchFilterModel> brands, List<BrandSeries>
            brandSerieses, List<SearchFilterModel> filters, String filterModeFilterName, String
                                               brandSeriesBrandType) {

        String tempBrandName = "";
        if (brands != null && brands.size() > 0) {
            for (SearchFilterModel brand : brands) {
                tempBrandName = brand.getName();
                addBrandSeries(tempBrandName, brandSeriesBrandType, brand.car_series,
                        brandSerieses);
                // Series rows have already been added by this point, even when the brand itself
                // fails this check.
                if (brand.checkBrandDataValid()) {
                    addFilterModel(brand, filterModeFilterName, filters);
                }
            }
        }
    }

    public static void addTopBrands(List<SearchFilterModel> topBrands, List<BrandSeries>
            brandSerieses, List<SearchFilterModel> filters, String filterModeFilterName, String
                                            brandSeriesBrandType) {
        String tempBrandName = "";
        if (topBrands != null && topBrands.size() > 0) {
            for (SearchFilterModel brand : topBrands) {
                tempBrandName = brand.getName();
                addBrandSeries(tempBrandName, brandSeriesBrandType, brand.children, brandSerieses);
                if (brand.checkTopBrandDataValid()) {
                    addFilterModel(brand, filterModeFilterName, filters);
                }
            }
        }
    }

    private static void addBrandSeries(String brandName, String brandType, List<String> children,
                                       List<BrandSeries>
                                               brandSerieses) {
        // A null or empty series list adds no rows.
        if (children != null && children.size() > 0) {
            for (String car : children) {
                BrandSeries series = new BrandSeries(brandName, car);
                series.setBrandType(brandType);
                brandSerieses.add(series);
            }
        }
    }

    private static void addFilterModel(SearchFilterModel brand, String filterModeFilterName,
                                       List<SearchFilterModel> filters) {
        // Tags the passed brand in place, and that same object is appended to the filter list.
        brand.setFilterName(filterModeFilterName);
        filters.add(brand);
    }
}
