/*
 * Holds the single footer view shown by RecommendListAdapter; bindData casts its argument to a
 * FooterItem and passes it to bindFooter, which leaves the view unchanged.
 */
package com.zaldevan.carapp.zdrecommend.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.common.BaseViewHolder;

public class FooterViewHolder extends BaseViewHolder {

    public FooterViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(@Nullable Object data) {
        RecommendListAdapter.FooterItem item = (RecommendListAdapter.FooterItem) data;
        bindFooter(item);
    }

    public void bindFooter(@Nullable final RecommendListAdapter.FooterItem item) {

    }
}
