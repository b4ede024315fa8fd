/*
 * Draws a sliding bar along the bottom of a row of tab children laid out by the LinearLayout.
 * Callers pass the scroll state through setScrollPosition. onDraw then places the bar under the
 * selected child, blending toward the next child by the offset, using one shared Paint.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

class TabIndicatorView extends LinearLayout{
    private static final int INDICATOR_HEIGHT_DP = 4; // indicator 高度，单位：dp

    // for slide
    private int selectedPosition;
    /**
     * Fraction of the way from the selected child to the next, used as a blend weight; 0, or a
     * selected last child, puts the bar under the selected child alone.
     */
    private float positionOffset;

    private int indicatorHeight; // indicator 高度，单位：px

    private final Paint paint;

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout normally skips onDraw, so without this the bar would never appear.
        setWillNotDraw(false);
        // Converts dp to px and truncates; at density 2.0, 4 dp gives 8 px.
        indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        paint = new Paint();
    }

    /**
     * 设置指示条色彩
     * @param color 十六进制颜色
     */
    void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        invalidate();
    }

    /**
     * 设置指示条高度
     * @param height px，具体高度
     */
    void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /**
     * 动态设置指示条位置
     * @param position 切换后的 tab 位置
     */
    void setScrollPosition(int position, float positionOffset){
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight(); // 控件的完整绘制高度

        int left;
        int right;

        if(getChildCount() > 0) {
            // selectedPosition must index an existing child here.
            View currentChild = getChildAt(selectedPosition);
            left = currentChild.getLeft();
            right = currentChild.getRight();

            if (positionOffset > 0 && selectedPosition < getChildCount() - 1) {
                View nextChild = getChildAt(selectedPosition + 1);
                // Linear blend of both edges: with current edges 0..100, next edges 100..220 and
                // offset 0.25, left becomes 25 and right 130.
                left = (int) (positionOffset * nextChild.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextChild.getRight() + (1.0f - positionOffset) * right);
            }

            // 绘制指示条
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }
    }
}
