/*
 * Draws one dim dot per page of a ViewFlow and a bright dot whose position follows the flow's
 * horizontal scroll. The flow pushes its state in: setViewFlow and onScrolled record the scroll
 * offset and page width, and onDraw turns their ratio into a fractional page position between dot
 * centres. The measured width comes from the page count.
 */
package com.zaldevan.carapp.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器: 每页一个圆点, 当前页的实心圆点随 ViewFlow 滚动移动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private static final int ACTIVE_COLOR = 0xffffffff;
    private static final int INACTIVE_COLOR = 0x66ffffff;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * Gap between neighbouring dots, 6 dp, with a 3 dp radius.
     */
    private final float spacing;
    private ViewFlow viewFlow;
    private int currentScroll;
    private int flowWidth;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = density * 3;
        spacing = density * 6;
        activePaint.setColor(ACTIVE_COLOR);
        inactivePaint.setColor(INACTIVE_COLOR);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        // Width is 0 if the flow has not been laid out yet; onDraw then falls back to the flow's
        // current index.
        flowWidth = view.getWidth();
        currentScroll = view.getScrollX();
        // The page count sets the measured width, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        // Only the horizontal offset matters.
        currentScroll = h;
        if (viewFlow != null) {
            flowWidth = viewFlow.getWidth();
        }
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        invalidate();
    }

    private int getCount() {
        return viewFlow == null ? 0 : viewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is count dots plus count-1 gaps plus padding, and +1 offsets the int truncation.
        // At density 2 with 5 pages this is 5*12 + 4*12 = 108, plus 1, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + Math.max(0, count - 1) * spacing) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // With one page or none, no dots are drawn.
        if (count <= 1) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * spacing;
        // Centres the row of dots inside the padded width.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = radius * 2 + spacing;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * step, cy, radius, inactivePaint);
        }
        // A scroll of 540 with width 360 gives 1.5, which puts the bright dot halfway between the
        // second and third dots.
        float progress = flowWidth > 0 ? (float) currentScroll / flowWidth
                : (viewFlow == null ? 0 : viewFlow.getmCurrentAdapterIndex());
        canvas.drawCircle(left + radius + progress * step, cy, radius, activePaint);
    }
}
