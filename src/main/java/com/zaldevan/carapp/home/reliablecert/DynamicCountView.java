/*
 * Shows a non-negative count as a row of digits, and each changed digit rolls like an odometer
 * wheel. setCount compares the new number with the last one digit by digit from the right, makes
 * one ValueAnimator per changed digit and starts them one after another. Each animation frame
 * invalidates the view. onDraw then draws still digits as plain text and rolling digits as two
 * stacked glyphs shifted up by the fractional part. While any digit is rolling, new counts are
 * held and retried later.
 */
package com.zaldevan.carapp.home.reliablecert;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldevan.carapp.R;

public class DynamicCountView extends View {
    private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * While lastCount is 0, a rising digit up to this value rolls through an extra full turn;
     * above it, the digit rolls straight.
     */
    private static final int CARRY_THRESHOLD = 5;

    private static final int STEP_DELAY_MS = 70;

    private static final int DURATION_PER_DIGIT_MS = 160;

    private int lastCount = 0;

    private Paint paint;

    private int baseline;

    private float digitWidth;

    private int digitSpacing;

    private int digitHeight;

    /**
     * Digits shown, most significant first. animators has the same length, and a non-null entry
     * marks a digit that is still rolling.
     */
    private char[] currentDigits = new char[] { '0' };

    @NonNull
    private ValueAnimator[] animators = new ValueAnimator[1];

    private final CountSetter updateTask = new CountSetter();

    public DynamicCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DynamicCountView(Context context) {
        this(context, null);
    }

    public DynamicCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        Resources resources = getResources();
        digitSpacing = resources.getDimensionPixelSize(R.dimen.common_3dp);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.home_filter_record_count_color));
        paint.setTextSize(resources.getDimensionPixelSize(R.dimen.tv_34_sp));

        final Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline and digit height come from the font metrics. digitWidth, measured from "8",
        // is the fixed cell width of every digit.
        baseline = (int) Math.abs(fm.ascent + fm.descent / 4);

        digitWidth = paint.measureText("8");
        digitHeight = (int) Math.abs(fm.ascent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int spaceWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int spaceHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Unless sizes are exact, width is one cell per digit and height is the font ascent, so a
        // change in digit count needs a new layout.
        final int width = widthMode == MeasureSpec.EXACTLY
                ? spaceWidth : (int) (digitWidth * currentDigits.length);
        final int height = heightMode == MeasureSpec.EXACTLY
                ? spaceHeight : digitHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // solid counts the still digits not yet drawn. They are drawn together as one text run
        // when a rolling digit or the end of the row is reached.
        int i = 0;
        int solid = 0;
        for (; i < currentDigits.length; i++) {
            if (animators[i] == null) {
                solid++;
                continue;
            }

            canvas.save();
            if (solid > 0) {
                canvas.drawText(currentDigits,
                        i - solid, solid, (i - solid) * digitWidth, baseline, paint);
                solid = 0;
            }

            // E.g. an animated value of 12.4 gives index 12. Digit 2 is drawn with 3 one row
            // below, both shifted up by 0.4 of a row, where a row is digitHeight plus
            // digitSpacing.
            float digit = (float) animators[i].getAnimatedValue();
            int index = (int) digit;
            int remainder = (int) (digit % 1 * (digitHeight + digitSpacing));
            canvas.translate(i * digitWidth, -remainder);
            canvas.drawText(String.valueOf(DIGITS[index % 10]), 0, baseline, paint);
            canvas.drawText(String.valueOf(DIGITS[(index + 1) % 10]), 0,
                    baseline + digitHeight + digitSpacing, paint);
            canvas.restore();
        }
        if (solid > 0) {
            canvas.drawText(currentDigits, i - solid, solid, (i - solid) * digitWidth, baseline, paint);
        }
    }

    public void setCount(int count) {
        // Negative counts are ignored. A repeat of the current count also drops any pending count.
        if (count < 0 || count == lastCount) {
            if (count == lastCount) {
                removeCallbacks(updateTask);
            }
            return;
        }

        // While any digit is rolling, the count is stored in updateTask and retried 480 ms later;
        // a newer call replaces the pending one.
        for (int i = 0; i < animators.length; ++i) {
            if (animators[i] != null) {
                removeCallbacks(updateTask);
                updateTask.count = count;
                postDelayed(updateTask, 480);
                return;
            }
        }


        String toStr = Integer.toString(count);
        char[] oldCurrentDigits = currentDigits;
        char[] newCurrentDigits = toStr.toCharArray();

        if (oldCurrentDigits.length != newCurrentDigits.length) {
            requestLayout();
        }

        animators = new ValueAnimator[newCurrentDigits.length];

        // i counts positions from the right, so digits line up by place value; a position the old
        // number lacks starts at 0.
        for (int i = 1; i <= newCurrentDigits.length; ++i) {
            int oldValue = i <= oldCurrentDigits.length
                    ? oldCurrentDigits[oldCurrentDigits.length - i] - '0' : 0;
            int newValue = newCurrentDigits[newCurrentDigits.length - i] - '0';
            if (oldValue == newValue) {
                continue;
            } else if (newValue >= oldValue && (lastCount != 0 || newValue > CARRY_THRESHOLD)){
                animators[newCurrentDigits.length - i] = ValueAnimator.ofFloat(oldValue, newValue);
                animators[newCurrentDigits.length - i]
                        .setDuration((newValue - oldValue) * DURATION_PER_DIGIT_MS);
            } else {
                animators[newCurrentDigits.length - i] = ValueAnimator.ofFloat(oldValue, newValue + 10);
                animators[newCurrentDigits.length - i]
                        .setDuration((newValue + 10 - oldValue) * DURATION_PER_DIGIT_MS);
            }
        }

        // Animated digits start one after another, counted only over the animated ones
        int delayStep = 1;
        for (int i = 0; i < animators.length; ++i) {
            if (animators[i] != null) {
                // Seeks to the start value so a digit waiting for its delay shows its old value.
                animators[i].setCurrentPlayTime(0);
                animators[i].addUpdateListener(frameListener);
                animators[i].addListener(new DigitAnimationListener(i));
                // E.g. with three rolling digits, they start after 70, 140 and 210 ms, leftmost
                // first.
                postDelayed(new DigitStarter(i), STEP_DELAY_MS * delayStep);
                delayStep++;
            }
        }

        // Recorded before any animation runs, so a repeat of this count during the roll returns at
        // once.
        lastCount = count;
        currentDigits = newCurrentDigits;
    }

    private class DigitStarter implements Runnable {
        private int index;

        public DigitStarter(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            // Skips a slot that is out of range or already empty by the time the delay runs.
            if (index < 0 || animators.length <= index || animators[index] == null) {
                return;
            }
            animators[index].start();
        }
    }

    private class DigitAnimationListener implements Animator.AnimatorListener {
        private int index;

        public DigitAnimationListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Clearing the slot marks the digit as still again, so onDraw folds it back into plain
         * text, and setCount can proceed once every slot is empty.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (index < 0 || animators.length <= index) {
                return;
            }
            animators[index] = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private class CountSetter implements Runnable {
        private int count;

        @Override
        public void run() {
            setCount(count);
        }
    }

    private ValueAnimator.AnimatorUpdateListener frameListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };
}
