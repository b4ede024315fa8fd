/*
 * Groups series names under a key made by joining a brand and its brand type, so they can be
 * looked up by either of two filter types. A brand is joined with filterTypes[0] and a type with
 * filterTypes[1], matching how buildIndex joins getBrand and getBrandType; the array needs at
 * least two entries. When includeHeader is set, each list starts with headerLabel, followed by its
 * series.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.model.common.BrandSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按品牌和品牌类型索引车系
 */
public class BrandSeriesIndex {

    private final Map<String, List<String>> index;
    private final String[] filterTypes;
    private String headerLabel;
    private boolean includeHeader;

    public BrandSeriesIndex(List<BrandSeries> data, String[] filterTypes, String label,
                            boolean includeHeader) {
        this.filterTypes = filterTypes;
        this.headerLabel = label;
        this.includeHeader = includeHeader;
        this.index = buildIndex(data);
    }

    @Nullable
    public List<String> getSeriesForBrand(String brand) {
        return lookup(brand, filterTypes[0]);
    }

    @Nullable
    public List<String> getSeriesForType(String type) {
        return lookup(type, filterTypes[1]);
    }

    private List<String> lookup(String key, String filterTypes) {
        // An empty index gives null, as does a key with no entry.
        if (index.size() > 0) {
            // E.g. brand "X" with filterTypes[0] "T0" looks up "XT0", the key built for rows whose
            // brand is "X" and brand type "T0".
            String brandPlusType = key + filterTypes;
            return index.get(brandPlusType);
        }
        return null;
    }

    public boolean containsBrand(String brand) {
        String key = brand + filterTypes[0];
        return index.containsKey(key);
    }

    public boolean containsType(String type) {
        String key = type + filterTypes[1];
        return index.containsKey(key);
    }

    private Map<String, List<String>> buildIndex(List<BrandSeries> data) {
        Map<String, List<String>> tempIndex;
        // Null or empty data gives an empty map, so every lookup returns null and every contains
        // check returns false.
        if (data == null || data.size() == 0) {
            return new HashMap<String, List<String>>();
        }

        tempIndex = new HashMap<String, List<String>>();

        for (BrandSeries brandSeries : data) {
            String key = brandSeries.getBrand() + brandSeries.getBrandType();
            // Duplicate rows add their series again; the header label is added only once, when a
            // key's list is first created.
            if (tempIndex.containsKey(key)) {
                tempIndex.get(key).add(brandSeries.getSeries());
            } else {
                List<String> value = new ArrayList<String>();
                if (includeHeader) {
                    value.add(headerLabel);
                }
                value.add(brandSeries.getSeries());
                tempIndex.put(key, value);
            }
        }
        return tempIndex;
    }
}
