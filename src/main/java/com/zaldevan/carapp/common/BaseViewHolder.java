package com.zaldevan.carapp.common;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder for RecyclerView rows of type T; bindData must accept null data.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder{
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(@Nullable T viewData);
}
