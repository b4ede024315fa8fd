package com.zaldevan.carapp.event;

/**
 * 当前(上牌)城市变化的事件, city is the new city name.
 */
public class CityEvent {
    public String city;

    public CityEvent(String city) {
        this.city = city;
    }
}
