/*
 * Draws two text labels in a single row, each centered on an x position given from outside, for
 * example RangeBar offsets. Each label is kept inside the padding. If the two would come closer
 * than 4 dp, both are pushed apart by equal amounts. A position below 0 puts that label against
 * its own edge.
 */
package com.zaldevan.carapp.view.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * RangeBar 上方的两个数值标签, 分别跟随左右滑块的横坐标; 两个标签重叠时向两侧推开
 */
public class RangeBarIndicator extends View {

    private static final int COLOR_TEXT = 0xffff6b23;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null text is stored as an empty string, so measuring and drawing never see null.
     */
    private String leftText = "";
    private String rightText = "";
    /**
     * -1 means no position has been given yet. A negative value places the label flush with its
     * edge.
     */
    private float leftX = -1;
    private float rightX = -1;

    public RangeBarIndicator(Context context) {
        this(context, null);
    }

    public RangeBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(COLOR_TEXT);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLeftText(String text) {
        leftText = text == null ? "" : text;
        invalidate();
    }

    public void setRightText(String text) {
        rightText = text == null ? "" : text;
        invalidate();
    }

    public void setLeftIndicatorX(float x) {
        leftX = x;
        invalidate();
    }

    public void setRightIndicatorX(float x) {
        rightX = x;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height is one text line plus vertical padding.
        int height = (int) Math.ceil(fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float halfLeft = paint.measureText(leftText) / 2f;
        float halfRight = paint.measureText(rightText) / 2f;
        float minX = getPaddingLeft();
        float maxX = getWidth() - getPaddingRight();
        // The center is kept at least half the text width from the left padding, so the label is
        // never cut off. The right label is clamped the same way.
        float left = leftX < 0 ? minX + halfLeft : Math.max(minX + halfLeft, leftX);
        float right = rightX < 0 ? maxX - halfRight : Math.min(maxX - halfRight, rightX);
        float gap = getResources().getDisplayMetrics().density * 4;
        // Measures how far the two texts, plus a 4 dp gap, run into each other. For example, half
        // widths of 20, centers at 100 and 120 and a 12 px gap give 32, which moves the centers to
        // 84 and 136. After this push, the labels may extend past the padding.
        float overlap = left + halfLeft + gap - (right - halfRight);
        if (overlap > 0) {
            left -= overlap / 2f;
            right += overlap / 2f;
        }
        // FontMetrics.top is negative, so this puts the text top at the top padding.
        float baseline = getPaddingTop() - paint.getFontMetrics().top;
        canvas.drawText(leftText, left, baseline, paint);
        canvas.drawText(rightText, right, baseline, paint);
    }
}
