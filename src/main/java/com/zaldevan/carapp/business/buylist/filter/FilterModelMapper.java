/*
 * Turns the flat list of search filter models from the server into option lists grouped by filter
 * type, which FilterGridPanel.updateOptions consumes. Each model's filter name is matched against
 * a fixed set of keys, and models with unknown names are dropped. Options keep their input order
 * within each type.
 */
package com.zaldevan.carapp.business.buylist.filter;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.ui.fragment.filter.ColorFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterModelMapper {

    /**
     * Two passes: convert and drop unknown models, then bucket by type. For example, brand A, city
     * X, brand B and an unknown name give {BRAND: [A, B], CITY: [X]}. Types with no models get no
     * key at all, and an empty input gives an empty map.
     */
    public Map<FilterType, List<ColorFilter>> groupByFilterType(List<SearchFilterModel> filters) {
        List<ColorFilter> modelList = new ArrayList<>();
        for (SearchFilterModel model : filters) {
            ColorFilter option = toFilterOption(model);
            if (option != null) {
                modelList.add(option);
            }
        }

        Map<FilterType, List<ColorFilter>> options = new ArrayMap<>();
        for (ColorFilter option : modelList) {
            FilterType type = option.getType();
            // Creates the bucket on the first option of a type, so the get below never returns
            // null.
            if (!options.containsKey(type)) {
                options.put(type, new ArrayList<ColorFilter>());
            }
            options.get(type).add(option);
        }
        return options;
    }

    @Nullable
    private ColorFilter toFilterOption(SearchFilterModel model) {
        FilterType type = parseFilterType(model.getFilterName());

        if (type == FilterType.FILTER_NONE) {
            return null;
        }

        // Pairs the parsed type with the model's name and value.
        return new ColorFilter(
                parseFilterType(model.getFilterName()),
                model.getName(),
                model.getValue());
    }

    /**
     * Matching is exact and case-sensitive; any other string maps to FILTER_NONE. The key must be
     * non-null, because a switch on a null String throws NullPointerException.
     */
    private FilterType parseFilterType(String key) {
        switch (key) {
            case "city":
                return FilterType.FILTER_CITY;
            case "brand":
                return FilterType.FILTER_BRAND;
            case "star_config":
                return FilterType.FILTER_STAR_CONFIG;
            case "car_series":
                return FilterType.FILTER_CAR_SERIES;
            case "brand_country":
                return FilterType.FILTER_BRAND_COUNTRY;
            case "gearbox":
                return FilterType.FILTER_GEARBOX;
            case "displacement":
                return FilterType.FILTER_DISPLACEMENT;
            case "car_color":
                return FilterType.FILTER_COLOR;
            case "age":
                return FilterType.FILTER_AGE;
            case "mileage":
                return FilterType.FILTER_MILEAGE;
            case "level":
                return FilterType.FILTER_LEVEL;
            case "price":
                return FilterType.FILTER_PRICE;
            case "emission":
                return FilterType.FILTER_EMISSION;
            case "fuel_type":
                return FilterType.FILTER_FUEL_TYPE;
            case "special_tags":
                return FilterType.FILTER_SPECIAL_TAGS;
            case "carload":
                return FilterType.FILTER_CAR_LOAD;
            case "drive":
                return FilterType.FILTER_DRIVE;
            default:
                return FilterType.FILTER_NONE;
        }
    }

}
