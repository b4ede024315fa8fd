/*
 * Reuses pager pages through per-type pools of holders: instantiateItem takes a holder of the
 * page's view type from its pool, or asks the subclass to create one, then binds it and adds its
 * view to the container. destroyItem removes that view, calls onViewHolderRecycled and puts the
 * holder back into its pool. The holder itself is the key object handed to the pager, so
 * isViewFromObject matches a page by the holder's itemView. getCount is final and returns
 * getItemCount.
 */
package com.zaldevan.carapp.library.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 ViewHolder 方式使用的 PagerAdapter: 移出的页面按类型回收, 再次显示时复用
 */
public abstract class ViewHolderPagerAdapter extends PagerAdapter {

    /**
     * Pools keyed by view type; each list is created on the first destroyItem of its type and
     * keeps every holder returned to it.
     */
    private final SparseArray<List<ViewHolder>> recycledHolders = new SparseArray<>();

    public abstract int getItemCount();

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder holder, int position);

    /**
     * 页面被移出时调用
     */
    public void onViewHolderRecycled(ViewHolder holder, int position) {
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        List<ViewHolder> pool = recycledHolders.get(viewType);
        ViewHolder holder;
        if (pool != null && !pool.isEmpty()) {
            // Takes from the end of the list, which is the holder most recently recycled.
            holder = pool.remove(pool.size() - 1);
        } else {
            holder = onCreateViewHolder(container, viewType);
        }
        // Stored on the holder so destroyItem can put it back into the pool of the same type.
        holder.viewType = viewType;
        holder.position = position;
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        onViewHolderRecycled(holder, position);
        List<ViewHolder> pool = recycledHolders.get(holder.viewType);
        if (pool == null) {
            pool = new ArrayList<>();
            recycledHolders.put(holder.viewType, pool);
        }
        pool.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof ViewHolder && ((ViewHolder) object).itemView == view;
    }

    public static abstract class ViewHolder {

        public final View itemView;
        int viewType;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

    }
}
