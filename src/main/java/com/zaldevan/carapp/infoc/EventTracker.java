/*
 * Chainable builder over PageRequest. addParam is narrowed to return EventTracker, so put,
 * putString and putInt can be chained before send.
 */
package com.zaldevan.carapp.infoc;

/**
 * 上报事件的构造器: new EventTracker(name).put(key, value).send()
 */
public class EventTracker extends PageRequest {

    public EventTracker(String name) {
        super(name);
    }

    @Override
    public EventTracker addParam(String key, String value) {
        super.addParam(key, value);
        return this;
    }

    public EventTracker put(String key, String value) {
        return addParam(key, value);
    }

    public EventTracker putString(String key, String value) {
        return addParam(key, value);
    }

    public EventTracker putInt(String key, int value) {
        // The int is stored as its decimal text, so 12 becomes "12".
        return addParam(key, String.valueOf(value));
    }
}
