/*
 * Makes a GridView lay out every row at full height instead of scrolling them. Only the height
 * spec passed to the GridView measure changes, so a parent that scrolls sees the whole grid.
 */
package com.zaldevan.carapp.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView: 高度展开到容纳全部内容, 用于放在可滚动的页面或列表中
 */
public class GridViewLayout extends GridView {

    public GridViewLayout(Context context) {
        super(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView add up the heights of all rows.
        // Shifting right by two keeps the value inside the size bits of a MeasureSpec, because the
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
