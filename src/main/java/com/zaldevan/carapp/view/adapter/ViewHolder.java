/*
 * Caches child view lookups by id for one item view; the first findView for an id searches the
 * item view, and later calls return the cached result.
 */
package com.zaldevan.carapp.view.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    private View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
