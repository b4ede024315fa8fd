/*
 * Turns a text view into a loading indicator. While progressing, the view's text is parked in
 * savedText and a spinning 270-degree arc is drawn in its centre. setProgressing swaps the text
 * out and back, the setText override redirects non-empty text set during loading into savedText,
 * and onDraw keeps requesting frames while progressing so the arc keeps turning.
 */
package com.zaldevan.carapp.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可显示加载状态的按钮文字: 加载中时隐藏文字, 在中间画一个旋转的圆弧
 */
public class ExtendedTextView extends TextView {

    /**
     * One full turn every 1000 ms.
     */
    private static final long ROTATION_PERIOD = 1000;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private boolean progressing;
    /**
     * Text to restore when loading ends; null when not loading.
     */
    private CharSequence savedText;

    public ExtendedTextView(Context context) {
        this(context, null);
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExtendedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width of 2 dp.
        progressPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setProgressing(boolean progressing) {
        // Repeating the current state returns early, so savedText is not overwritten by the blank
        // loading text.
        if (this.progressing == progressing) {
            return;
        }
        this.progressing = progressing;
        if (progressing) {
            savedText = getText();
            // This goes through the override with progressing already true, and empty text passes
            // straight to the superclass.
            setText("");
        } else {
            // progressing is false by now, so the override lets the saved text through.
            setText(savedText);
            savedText = null;
        }
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text during loading still reaches the superclass and keeps the label
        // blank. savedText is left as it was, so the earlier text returns when loading ends.
        if (progressing && text != null && text.length() > 0) {
            // 加载中设置的文字在结束后显示
            savedText = text;
            return;
        }
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!progressing) {
            return;
        }
        // Arc diameter is the smaller of the padded content height and 1.4 times the text size. A
        // height of 48 with 8 px padding top and bottom gives 32, and a 14 px text size gives
        // 19.6, so 19.6 is used.
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), getTextSize() * 1.4f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        progressPaint.setColor(getCurrentTextColor());
        // Start angle comes from uptime; 250 ms into a period gives 90 degrees.
        float angle = (SystemClock.uptimeMillis() % ROTATION_PERIOD) * 360f / ROTATION_PERIOD;
        canvas.drawArc(arcRect, angle, 270, false, progressPaint);
        // Requests the next frame. The loop stops once progressing is false, because onDraw then
        // returns before reaching this line.
        postInvalidateOnAnimation();
    }
}
