/*
 * A LinearLayout card that takes a background drawable as its shadow and forwards clicks on the
 * whole card to a CustomClickListener through an ordinary OnClickListener.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 车源卡片的外层容器: 可设置阴影背景, 点击整张卡片回调 CustomClickListener
 */
public class ListCarItemCardContainer extends LinearLayout {

    public interface CustomClickListener {
        void onCustomClick(View view);
    }

    public ListCarItemCardContainer(Context context) {
        super(context);
    }

    public ListCarItemCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCarItemCardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 阴影作为背景, 其 padding 让内容留出阴影的位置
     */
    public void setShadow(Drawable shadow) {
        setBackground(shadow);
    }

    /**
     * Each call replaces the previous click listener. Null clears it, and a non-null listener is
     * wrapped so it receives the clicked view, which is this container.
     */
    public void setCustomOnClickListener(final CustomClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomClick(v);
            }
        });
    }
}
