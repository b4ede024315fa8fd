/*
 * Holds a typed list of rows behind a list adapter, emptying it and notifying the list whenever
 * the contents are replaced or cleared. A row view is created only when no recycled view is passed
 * in, and is then always bound. Subclasses supply creation and binding, keyed by each item's own
 * view type.
 */
package com.zaldevan.carapp.ui.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.view.adapter.ListDataAdapter;
import com.zaldevan.carapp.view.adapter.TypedItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFavoriteAdapter<T extends TypedItem> extends ListDataAdapter {
    /**
     * Never null; setItems copies the given elements into this list rather than keeping the
     * caller's list.
     */
    @NonNull
    List<T> items = new ArrayList<>();

    @Override
    @Nullable
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public void setItems(@Nullable List items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Nullable
    public T getItemAt(int position) {
        // A position at or past the end yields null instead of throwing, but a negative position
        // is not checked and makes get throw.
        return items.size() > position ? items.get(position) : null;
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(position, getItemViewType(position), parent);
        }
        // Binding runs for both new and recycled views, so bindView must fully reset any state a
        // previous row left behind.
        bindView(position, convertView);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItemAt, this reads the list directly, so an out-of-range position throws
        // instead of returning null.
        return items.get(position).getViewType();
    }

    protected abstract View newView(int position, int viewType, ViewGroup parent);

    protected abstract void bindView(int position, View view);
}
