/*
 * Groups city names under the province value each record reports. The constructor builds the
 * grouping once, as a HashMap from province to an ArrayList of names. Queries go either from a
 * province key to its list, or, by scanning every list, from a city name back to its province. The
 * class never changes the map after construction, but getCities hands out the stored lists
 * themselves.
 */
package com.zaldevan.carapp.ui.fragment.citydata;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.list.CompleteCityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups city names by their province, keeping input order inside each group.
 */
public class CityIndex {

    @NonNull
    private final Map<String, List<String>> cityMap;

    public CityIndex(@NonNull List<CompleteCityModel> data) {
        cityMap = buildIndex(data);
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the index. A key that is
     * not present gives null rather than an empty list.
     */
    public List<String> getCities(String initial) {
        if (hasInitial(initial)) {
            return cityMap.get(initial);
        }
        return null;
    }

    /**
     * 使用遍历的方式查找城市所在的省份，效率很低
     */
    public String findInitialForCity(String cityName) {
        // HashMap iteration order is unspecified. If one name sits under two provinces, which
        // province comes back is not defined. A name found nowhere yields an empty string, not
        // null.
        for (String initial : cityMap.keySet()) {
            List<String> cities = cityMap.get(initial);
            if (cities != null) {
                if (!cities.isEmpty()) {
                    if (cities.contains(cityName)) {
                        return initial;
                    }
                }
            }
        }
        return "";
    }

    public boolean hasInitial(String initial) {
        return cityMap.containsKey(initial);
    }

    /**
     * Null or empty data gives an empty map. Keys are matched exactly as stored. A null province
     * becomes a null key. Duplicate names are kept.
     */
    private Map<String, List<String>> buildIndex(List<CompleteCityModel> data) {
        Map<String, List<String>> map;
        if (null == data || 0 == data.size()) {
            map = new HashMap<>();
        } else {
            // 遍历所有城市数据
            map = new HashMap<>();
            // Example: records (A, x), (B, y), (A, z) give {A: [x, z], B: [y]}. Each name keeps
            // its position within its province's list.
            for (CompleteCityModel city : data) {
                String initial = city.getProvince();
                // 映射表中已存在对应的首字母，则添加到城市列表中
                if (map.containsKey(initial)) {
                    List<String> cities = map.get(initial);
                    cities.add(city.getCityName());
                } else {
                    // 映射表中不存在对应的首字母，构建新的城市表，并添加城市，再将城市表添加到映射表中
                    List<String> cities = new ArrayList<>();
                    cities.add(city.getCityName());
                    map.put(initial, cities);
                }
            }
        }
        return map;
    }

}
