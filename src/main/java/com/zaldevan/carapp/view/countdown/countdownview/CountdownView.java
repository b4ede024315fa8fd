/*
 * Turns a remaining time in milliseconds into text segments (a number plus its separator) and
 * draws them in a row, each number optionally on a rounded box. start creates a timer whose ticks
 * call updateShow, which stores the time and requests a new layout only when the text width
 * changes. onMeasure and onDraw both use buildSegments and measureContent, so measured and drawn
 * widths follow the same rules. applyConfig changes what buildSegments produces and restarts a
 * running timer.
 */
package com.zaldevan.carapp.view.countdown.countdownview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 倒计时控件: 按 CountdownConfig 显示 天/时/分/秒/毫秒(十分之一秒), 数字画在圆角底色块中。
 * start(millis) 开始倒数, 到 0 时回调 OnCountdownEndListener。
 */
public class CountdownView extends View {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    /**
     * Digits default to white; separators default to black.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    private static final int DEFAULT_SUFFIX_COLOR = 0xff000000;

    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint suffixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Pixels per dp, used for the gaps, box padding and corner radius.
     */
    private final float density;

    /**
     * Non-null only while a countdown runs; applyConfig reads this to decide whether to restart.
     */
    private CountdownTimer timer;
    private OnCountdownEndListener onCountdownEndListener;
    /**
     * The time last shown, never negative.
     */
    private long remainTime;

    private boolean showDay = false;
    private boolean showHour = true;
    private boolean showMinute = true;
    private boolean showSecond = true;
    private boolean showMillisecond = false;
    private boolean convertDaysToHours = false;
    private boolean suffixGone = false;
    private boolean hasBackground = false;
    private String prefixText;
    private String suffixDay = ":";
    private String suffixHour = ":";
    private String suffixMinute = ":";
    private String suffixSecond = ":";
    private String suffixMillisecond = "";

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        timePaint.setTextSize(textSize);
        timePaint.setColor(DEFAULT_TEXT_COLOR);
        timePaint.setTextAlign(Paint.Align.CENTER);
        suffixPaint.setTextSize(textSize);
        suffixPaint.setColor(DEFAULT_SUFFIX_COLOR);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /**
     * 应用显示配置, 未设置的项保持原样
     */
    public void applyConfig(CountdownConfig config) {
        if (config == null) {
            return;
        }
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        // The size is given in sp and applies to both digits and separators.
        if (config.getTextSize() != null) {
            timePaint.setTextSize(config.getTextSize() * scaled);
            suffixPaint.setTextSize(config.getTextSize() * scaled);
        }
        if (config.getTimeTextColor() != null) {
            timePaint.setColor(config.getTimeTextColor());
        }
        if (config.getBackgroundColor() != null) {
            // A background colour also turns on the boxes and their 3 dp padding; once set, the
            // boxes stay on for this view.
            hasBackground = true;
            backgroundPaint.setColor(config.getBackgroundColor());
        }
        CountdownConfig.SpanConfig span = config.getSpanConfig();
        if (span != null && span.getSpanColor() != null) {
            suffixPaint.setColor(span.getSpanColor());
        }
        if (config.getShowDay() != null) {
            showDay = config.getShowDay();
        }
        if (config.getShowHour() != null) {
            showHour = config.getShowHour();
        }
        if (config.getShowMinute() != null) {
            showMinute = config.getShowMinute();
        }
        if (config.getShowSecond() != null) {
            showSecond = config.getShowSecond();
        }
        if (config.getShowMillisecond() != null) {
            showMillisecond = config.getShowMillisecond();
        }
        if (config.getConvertDaysToHours() != null) {
            convertDaysToHours = config.getConvertDaysToHours();
        }
        if (config.getSuffixGone() != null) {
            suffixGone = config.getSuffixGone();
        }
        if (config.getPrefixText() != null) {
            prefixText = config.getPrefixText();
        }
        if (config.getSuffixDay() != null) {
            suffixDay = config.getSuffixDay();
        }
        if (config.getSuffixHour() != null) {
            suffixHour = config.getSuffixHour();
        }
        if (config.getSuffixMinute() != null) {
            suffixMinute = config.getSuffixMinute();
        }
        if (config.getSuffixSecond() != null) {
            suffixSecond = config.getSuffixSecond();
        }
        if (config.getSuffixMillisecond() != null) {
            suffixMillisecond = config.getSuffixMillisecond();
        }
        boolean running = timer != null;
        if (running) {
            // 毫秒显示与否决定刷新间隔, 需要按剩余时间重启
            start(remainTime);
        }
        requestLayout();
        invalidate();
    }

    /**
     * 从 millis 开始倒数
     */
    public void start(long millis) {
        // Cancels any earlier timer so only one drives the view.
        stop();
        // Zero or negative time just shows zeros; the end listener is not called in this case.
        if (millis <= 0) {
            updateShow(0);
            return;
        }
        // Tenths of a second need frequent ticks; otherwise one tick per second is enough.
        long interval = showMillisecond ? 10 : 1000;
        timer = new CountdownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so the view counts as stopped both in the
                // listener and in later applyConfig checks.
                timer = null;
                updateShow(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 停止并清零
     */
    public void reset() {
        stop();
        updateShow(0);
    }

    public void updateShow(long millis) {
        // Both widths are computed before remainTime changes: the old one from the stored time,
        // the new one from millis. E.g. hours going from 100 to 99 shrink the text and request a
        // layout, while most ticks only redraw.
        boolean widthChanged = measureContent(buildSegments(millis)) != measureContent(buildSegments(remainTime));
        remainTime = Math.max(0, millis);
        if (widthChanged) {
            requestLayout();
        }
        invalidate();
    }

    private List<String[]> buildSegments(long millis) {
        millis = Math.max(0, millis);
        // A day is a whole 86,400,000 ms unit; each smaller unit is taken modulo the next larger
        // one.
        long day = millis / 86400000L;
        long hour = millis % 86400000L / 3600000L;
        if (convertDaysToHours || !showDay) {
            // When days are not shown on their own, they fold into the hours: 90,061,000 ms (1 day
            // 1 h 1 min 1 s) gives hour 25 and shows 25:01:01.
            hour += day * 24;
        }
        // Only days fold; with hours hidden, minutes still range 0..59.
        long minute = millis % 3600000L / 60000L;
        long second = millis % 60000L / 1000L;
        // One digit of tenths, e.g. 1,234 ms gives 2.
        long tenth = millis % 1000L / 100L;
        List<String[]> segments = new ArrayList<>();
        if (showDay && !convertDaysToHours) {
            segments.add(new String[]{String.valueOf(day), suffixDay});
        }
        if (showHour) {
            // At least two digits; hours above 99 take three or more.
            segments.add(new String[]{String.format(Locale.US, "%02d", hour), suffixHour});
        }
        if (showMinute) {
            segments.add(new String[]{String.format(Locale.US, "%02d", minute), suffixMinute});
        }
        if (showSecond) {
            segments.add(new String[]{String.format(Locale.US, "%02d", second), suffixSecond});
        }
        if (showMillisecond) {
            segments.add(new String[]{String.valueOf(tenth), suffixMillisecond});
        }
        if (!segments.isEmpty() && !showMillisecond) {
            // 最后一段后面没有分隔符
            segments.get(segments.size() - 1)[1] = "";
        }
        return segments;
    }

    private float boxPadding() {
        // Inner padding around each number, applied only when boxes are drawn.
        return hasBackground ? density * 3 : 0;
    }

    /**
     * Must match onDraw step by step: the prefix, then for each segment its box and either a
     * separator with a 2 dp gap on both sides or a single gap.
     */
    private float measureContent(List<String[]> segments) {
        float width = prefixText == null ? 0 : suffixPaint.measureText(prefixText);
        float gap = density * 2;
        for (String[] segment : segments) {
            width += timePaint.measureText(segment[0]) + boxPadding() * 2;
            if (!suffixGone && segment[1].length() > 0) {
                width += suffixPaint.measureText(segment[1]) + gap * 2;
            } else {
                width += gap;
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = timePaint.getFontMetrics();
        int width = (int) Math.ceil(measureContent(buildSegments(remainTime))) + getPaddingLeft() + getPaddingRight();
        // One line of digits plus box padding above and below.
        int height = (int) Math.ceil(fm.bottom - fm.top + boxPadding() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<String[]> segments = buildSegments(remainTime);
        Paint.FontMetrics fm = timePaint.getFontMetrics();
        float top = getPaddingTop();
        float boxHeight = fm.bottom - fm.top + boxPadding() * 2;
        // fm.top is negative, so this puts the top of the tallest glyph at the box's inner top
        // edge.
        float baseline = top + boxPadding() - fm.top;
        float gap = density * 2;
        float x = getPaddingLeft();
        if (prefixText != null) {
            // The prefix uses the separator paint and has no gap after it.
            canvas.drawText(prefixText, x, baseline, suffixPaint);
            x += suffixPaint.measureText(prefixText);
        }
        for (String[] segment : segments) {
            float boxWidth = timePaint.measureText(segment[0]) + boxPadding() * 2;
            if (hasBackground) {
                rect.set(x, top, x + boxWidth, top + boxHeight);
                canvas.drawRoundRect(rect, density * 2, density * 2, backgroundPaint);
            }
            // Digits are centre-aligned, so x is the middle of the box.
            canvas.drawText(segment[0], x + boxWidth / 2f, baseline, timePaint);
            x += boxWidth;
            if (!suffixGone && segment[1].length() > 0) {
                x += gap;
                canvas.drawText(segment[1], x, baseline, suffixPaint);
                x += suffixPaint.measureText(segment[1]) + gap;
            } else {
                // Even without a separator, the next segment starts one gap later.
                x += gap;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer when the view leaves the window, so ticks stop updating it.
        stop();
    }
}
