package com.zaldevan.carapp.event;

import java.util.Set;

/**
 * 看车城市变化的事件. city is the new set of car-source cities; it is null when the event only
 * asks listeners to reload (for example after the system date changes).
 */
public class CityChangedEvent {
    public Set<String> city;

    public CityChangedEvent() {
    }

    public CityChangedEvent(Set<String> city) {
        this.city = city;
    }
}
