/*
 * Holds a name and a list of city strings and turns them into BrandSeries rows, with the name as
 * brand, each city as series and brand type "city", so cities share storage with brand series.
 */
package com.zaldevan.carapp.model.list;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.common.BrandSeries;

import java.util.ArrayList;
import java.util.List;

@NoProguard
public class CityBrandGroup {

    public static final String LIST_CITY = "city";
    private List<String> city;
    private String name;

    public CityBrandGroup() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(List<String> city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public List<String> getCity() {
        return city;
    }

    @Nullable
    public List<BrandSeries> toBrandSeries() {
        List<BrandSeries> brandSerieses = null;
        // Returns null rather than an empty list when the name is empty or there are no cities, so
        // callers must null-check the result, as SearchFilterResponse does.
        if (TextUtils.isEmpty(name) || city == null || city.size() == 0) {
            return brandSerieses;
        }
        brandSerieses = new ArrayList<>();
        for (String city : city) {
            BrandSeries series = new BrandSeries();
            series.setBrand(name);
            series.setSeries(city);
            series.setBrandType(LIST_CITY);
            brandSerieses.add(series);
        }
        return brandSerieses;
    }
}
