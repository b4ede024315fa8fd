/*
 * Row holder that keeps the presenter given at construction, so subclasses can use it when they
 * bind data.
 */
package com.zaldevan.carapp.common;

import android.view.View;

import com.zaldevan.carapp.listpage.PresenterLifecycle;

public abstract class PresenterViewHolder<P extends PresenterLifecycle, T> extends BaseViewHolder<T> {

    protected final P presenter;

    public PresenterViewHolder(View itemView, P presenter) {
        super(itemView);
        this.presenter = presenter;
    }
}
