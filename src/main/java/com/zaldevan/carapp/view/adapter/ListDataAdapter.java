/*
 * Base for BaseAdapters over typed items, whose contents are replaced with setItems (null allowed)
 * or emptied with clear.
 */
package com.zaldevan.carapp.view.adapter;

import android.support.annotation.Nullable;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    public abstract void setItems(@Nullable List<T> items);

    public abstract void clear();

    @Override
    public abstract T getItem(int i);

}
