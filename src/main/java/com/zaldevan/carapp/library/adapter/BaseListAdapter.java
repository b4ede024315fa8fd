/*
 * Base ListView adapter that keeps its items in mData and inflates one layout for every row.
 * getView reuses a row whose tag is an ItemViewHolder, sets the holder's position and passes the
 * holder and item to convert, so subclasses only bind data. When an ItemFilter is given, the
 * filtering constructor and setItems keep only accepted items, while insert adds its item without
 * filtering.
 */
package com.zaldevan.carapp.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器: 子类在 convert 中把数据绑定到 ItemViewHolder
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mData = new ArrayList<>();
    private final int layoutId;
    /**
     * Null unless the filtering constructor set it; a null filter accepts every item.
     */
    private ItemFilter<T> itemFilter;

    public BaseListAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this(context, layoutId);
        if (data != null) {
            // The given list is copied into mData without filtering.
            mData.addAll(data);
        }
    }

    /**
     * 只保留 itemFilter 接受的项; 没有布局 id 时子类需自己实现 getView
     */
    public BaseListAdapter(Context context, ArrayList<T> data, ItemFilter<T> itemFilter) {
        this(context, 0);
        this.itemFilter = itemFilter;
        addFiltered(data);
    }

    private void addFiltered(List<T> data) {
        if (data == null) {
            return;
        }
        for (T item : data) {
            // For example, with a filter that accepts only even numbers, [1, 2, 3, 4] leaves [2,
            // 4].
            if (itemFilter == null || itemFilter.accept(item)) {
                mData.add(item);
            }
        }
    }

    public void setItems(List<T> items) {
        mData.clear();
        addFiltered(items);
        notifyDataSetChanged();
    }

    public void insert(int index, T item) {
        mData.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first equal item. When none is found, nothing changes and no redraw is
        // requested.
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A view without an ItemViewHolder tag is inflated afresh. ItemViewHolder's constructor
        // sets the tag, so later reuse finds it.
        if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ItemViewHolder(convertView);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The position is set before convert, so handlers can read which row they are binding.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return convertView;
    }

    protected abstract void convert(ItemViewHolder holder, T item);
}
