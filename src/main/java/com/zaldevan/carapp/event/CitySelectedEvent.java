package com.zaldevan.carapp.event;

/**
 * 城市列表中选中了一个城市, cityName is the chosen city.
 */
public class CitySelectedEvent {
    public String cityName;

    public CitySelectedEvent(String cityName) {
        this.cityName = cityName;
    }
}
