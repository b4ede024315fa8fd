/*
 * A LinearLayout that builds every row from an Adapter at once, with no scrolling and no view
 * reuse, so any change to the data needs another setAdapter call. Footers are plain children added
 * after the rows, which is why setAdapter removes them too.
 */
package com.zaldevan.carapp.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 不滚动、不复用的简单列表: 按 adapter 一次性创建全部条目, 依 orientation 竖排或横排, footer 加在条目之后
 */
public class SimpleListView extends LinearLayout {

    /**
     * 条目数据源
     */
    public interface Adapter {
        int getCount();

        View getView(int position, ViewGroup parent);
    }

    private Adapter adapter;

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 清空后重建全部条目(footer 一并清除); 传 null 时只清空
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            // getCount is read on each pass. A null view from the adapter is skipped, so the child
            // count can be lower than getCount.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, this);
                if (child != null) {
                    addView(child);
                }
            }
        }
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            return;
        }
        // A footer still attached to another parent is detached first, because addView rejects a
        // view that already has a parent.
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        addView(footer);
    }
}
