package com.zaldevan.carapp.view.adapter;

import android.support.annotation.Nullable;

/**
 * Pairs a list view type with its value; the value may be null.
 */
public class TypedItem<T> {

    private final int type;
    private final T value;

    public TypedItem(int type, @Nullable T value) {
        this.type = type;
        this.value = value;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public int getViewType() {
        return type;
    }
}
