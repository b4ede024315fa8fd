/*
 * Row holder that sets itself as its item view's tag and caches child views by id. getView looks
 * up each id once and keeps the view in a SparseArray. Every setter fetches through getView, casts
 * to the widget type it needs and returns this for chaining. BaseListAdapter sets the position on
 * each bind.
 */
package com.zaldevan.carapp.library.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.view.imageView.UniversalImageView;

/**
 * BaseListAdapter 的行视图持有者, 缓存子 view 并提供常用的设置方法
 */
public class ItemViewHolder {

    /**
     * Cache keyed by view id, kept for as long as this holder and its row view are kept.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;
    private int position;

    public ItemViewHolder(View itemView) {
        this.itemView = itemView;
        // The tag lets BaseListAdapter find this holder on a recycled row.
        itemView.setTag(this);
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Package-private, so only classes in the adapter package can update it.
     */
    void setPosition(int position) {
        this.position = position;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A missing id gives null from findViewById and null is stored. Because a stored null
        // reads as absent, the lookup repeats on later calls.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ItemViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageUrl(int viewId, String url) {
        ((UniversalImageView) getView(viewId)).setImageUrl(url);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public ItemViewHolder setAlpha(int viewId, float alpha) {
        getView(viewId).setAlpha(alpha);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ItemViewHolder setAdapter(int viewId, Adapter adapter) {
        ((AdapterView<Adapter>) getView(viewId)).setAdapter(adapter);
        return this;
    }
}
