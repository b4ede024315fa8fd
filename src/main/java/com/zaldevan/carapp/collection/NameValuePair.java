/*
 * Holds one immutable pair of name and value strings. isValueEmpty treats a value made only of
 * whitespace as empty, and toString renders the pair as name=value, for example "color=red".
 */
package com.zaldevan.carapp.collection;

import android.support.annotation.NonNull;

/**
 * Name - Value pair, 表示简单的属性
 */
public final class NameValuePair {
    @NonNull
    private final String name;
    @NonNull
    private final String value;

    public NameValuePair(@NonNull String name, @NonNull String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    public boolean isValueEmpty() {
        return value.trim().isEmpty();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
