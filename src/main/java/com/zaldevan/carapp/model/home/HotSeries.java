/*
 * ActiveAndroid row in home_hot_series storing one brand and series pair, with columns named after
 * the fields brand and car_series.
 */
package com.zaldevan.carapp.model.home;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 首页热门车系: 品牌和车系名.
 */
@NoProguard
@Table(name = "home_hot_series", id = "_id")
public class HotSeries extends Model {

    @Column
    public String brand;
    @Column
    public String car_series;
}
