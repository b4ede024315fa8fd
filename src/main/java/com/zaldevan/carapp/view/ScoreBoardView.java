/*
 * Draws five stars for a score from 0 to 5. setScore clamps the value and redraws, and onMeasure
 * sizes the row from a 14dp star with gaps of a third of that. onDraw rebuilds one star path from
 * the actual height, draws every star in the off colour, then repaints the filled share of each in
 * the on colour through a clip from the left.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 五星评分: 按分数填充星星, 支持半颗
 */
public class ScoreBoardView extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xffff6b23;
    private static final int COLOR_OFF = 0x1f000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float score;

    public ScoreBoardView(Context context) {
        super(context);
    }

    public ScoreBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScore(float score) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0.
        this.score = Math.max(0, Math.min(STAR_COUNT, score));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (getResources().getDisplayMetrics().density * 14);
        int gap = size / 3;
        int width = getPaddingLeft() + getPaddingRight() + size * STAR_COUNT + gap * (STAR_COUNT - 1);
        int height = getPaddingTop() + getPaddingBottom() + size;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        // The star size follows the laid-out height, and the gap takes whatever width is left, so
        // the stars stay evenly spread when the view is wider than measured.
        float gap = STAR_COUNT > 1 ? (getWidth() - getPaddingLeft() - getPaddingRight() - size * STAR_COUNT) / (STAR_COUNT - 1) : 0;
        buildStar(size);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            int save = canvas.save();
            canvas.translate(left, getPaddingTop());
            paint.setColor(COLOR_OFF);
            canvas.drawPath(star, paint);
            // The share of this star to fill. A score of 3.5 gives 1 for stars 0 to 2, 0.5 for
            // star 3 and 0 for star 4.
            float fill = Math.max(0, Math.min(1, score - i));
            if (fill > 0) {
                // Clipping to the left part of the star's box colours only that share, so any
                // fraction is shown, not just halves.
                canvas.clipRect(0, 0, size * fill, size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(star, paint);
            }
            // Restoring drops both the translation and the clip before the next star.
            canvas.restoreToCount(save);
        }
    }

    private void buildStar(float size) {
        star.reset();
        float cx = size / 2f;
        float cy = size / 2f;
        float outer = size / 2f;
        // An inner radius of 0.4 times the outer sets how deep the notches between the tips are.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points, 36 degrees apart, start straight up at -90 degrees and alternate outer
            // and inner radius, so the outer ones form the five tips.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
