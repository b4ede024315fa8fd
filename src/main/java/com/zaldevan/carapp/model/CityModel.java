/*
 * ActiveAndroid row in table city_info holding one city name.
 */
package com.zaldevan.carapp.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 城市
 */
@NoProguard
@Table(name = "city_info", id = "_id")
public class CityModel extends Model {

    /**
     * City names are unique in this table.
     */
    @Column(unique = true)
    public String name;
}
