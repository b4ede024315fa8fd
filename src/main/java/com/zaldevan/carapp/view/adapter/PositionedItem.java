package com.zaldevan.carapp.view.adapter;

import android.support.annotation.Nullable;

/**
 * Pairs an adapter position with its value; the value may be null.
 */
public class PositionedItem<T> {

    private final int position;
    private final T value;

    public PositionedItem(int position, @Nullable T value) {
        this.position = position;
        this.value = value;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }
}
