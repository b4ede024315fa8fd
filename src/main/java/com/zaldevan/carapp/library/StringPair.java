/*
 * Immutable pair of two strings, either of which may be null; it is set once in the constructor
 * and only read afterward.
 */
package com.zaldevan.carapp.library;

import android.support.annotation.Nullable;

/**
 * 字符串二元组
 */
public class StringPair {

    @Nullable
    private final String first;
    @Nullable
    private final String second;

    public StringPair(@Nullable final String first, @Nullable final String second) {
        this.first = first;
        this.second = second;
    }

    @Nullable
    public String getFirst() {
        return first;
    }

    @Nullable
    public String getSecond() {
        return second;
    }
}
