/*
 * Strokes a rounded border on top of the normal text drawing. The border uses its own paint, and
 * setTextAndBorderColor updates that paint and the text colour together.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字和圆角边框同色的标签
 */
public class ColorfulBorderTextView extends TextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();

    public ColorfulBorderTextView(Context context) {
        this(context, null);
    }

    public ColorfulBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is half a density pixel but never below 1px: 1.5px at density 3, and 1px at
        // density 1.
        borderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density * 0.5f));
        // The border starts in the text colour resolved from the attributes. A later plain
        // setTextColor does not change it.
        borderPaint.setColor(getCurrentTextColor());
    }

    public void setTextAndBorderColor(int color) {
        setTextColor(color);
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2f;
        // The rectangle is inset by half the stroke width so the whole stroke stays inside the
        // view instead of half of it being cut at the edges.
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = getResources().getDisplayMetrics().density * 2;
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
    }
}
