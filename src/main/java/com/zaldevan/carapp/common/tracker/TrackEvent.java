/*
 * Event record made of a page type, an optional payload and an optional key, with no setters. The
 * one-argument constructor leaves data and key null. EventTracker matches the key against its
 * constants and treats String data as a detail page id.
 */
package com.zaldevan.carapp.common.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TrackEvent {
    @NonNull
    private PageType type;
    @Nullable
    private Object data;
    @Nullable
    private String key;

    public TrackEvent(@NonNull PageType type) {
        this(type, null, null);
    }

    public TrackEvent(@NonNull PageType type, @Nullable Object data, @Nullable String key) {
        this.type = type;
        this.data = data;
        this.key = key;
    }

    public PageType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }
}
