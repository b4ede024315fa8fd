/*
 * Notice holder that gives low-price and hot notice buttons a red call icon and red text;
 * price-drop buttons set their own.
 */
package com.zaldevan.carapp.view.adapter.favorite;

import android.view.View;

import com.zaldevan.carapp.R;

public class CallNoticeViewHolder extends NoticeViewHolder {

    public CallNoticeViewHolder(View itemView, FavoritePreviewController.PreviewSource source) {
        super(itemView, source);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.call_red_30;
    }

    @Override
    protected int getTextColorRes() {
        return R.color.icon_fd521d;
    }
}
