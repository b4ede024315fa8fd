/*
 * Pairs a group heading with the city names shown under it; the list passed in is kept as given,
 * not copied.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 该类定义一个“城市分组”数据结构体
 */
public class CityGroup {
    public final String title;
    public final List<String> cities;

    public CityGroup(@NonNull String title, @NonNull List<String> cities) {
        this.title = title;
        this.cities = cities;
    }
}
