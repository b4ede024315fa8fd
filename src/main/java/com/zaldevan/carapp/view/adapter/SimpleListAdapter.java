/*
 * Adapts a BaseAdapter to the SimpleListView.Adapter interface by delegating count and view
 * creation, and can attach a click listener that reports the row position.
 */
package com.zaldevan.carapp.view.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevan.carapp.home.SimpleListView;

public class SimpleListAdapter implements SimpleListView.Adapter {

    @NonNull
    private final BaseAdapter adapter;
    @Nullable
    private final OnItemClickListener clickListener;

    public SimpleListAdapter(
            @NonNull BaseAdapter adapter,
            @Nullable OnItemClickListener clickListener) {
        this.adapter = adapter;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public View getView(final int position, ViewGroup parent) {

        // No convert view and no parent are passed, so the wrapped adapter builds a new row on
        // every call and must cope with a null parent.
        final View view = adapter.getView(position, null, null);

        // Without a listener the row's own click handling is left unchanged.
        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position);
                }
            });
        }

        return view;
    }

    /**
     * Factory for display-only wrapping with no click listener.
     */
    public static SimpleListView.Adapter wrap(BaseAdapter adapter) {
        return new SimpleListAdapter(adapter, null);
    }

    public static SimpleListView.Adapter wrapWithClickListener(
            BaseAdapter adapter,
            OnItemClickListener clickListener) {

        return new SimpleListAdapter(adapter, clickListener);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
