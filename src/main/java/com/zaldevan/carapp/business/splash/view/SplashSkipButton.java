/*
 * A TextView that counts down whole seconds on its own message queue. setDuration fixes the start
 * value, startCountDown resets to it and posts tick after one second, and tick decrements and
 * re-posts itself while time remains. Detaching from the window removes any pending tick.
 */
package com.zaldevan.carapp.business.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 闪屏的跳过按钮: 显示剩余秒数, 每秒减一, 到 0 为止
 */
public class SplashSkipButton extends TextView {

    private static final String SKIP_FORMAT = "跳过 %d";
    private static final long ONE_SECOND = 1000;

    private int duration;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            updateText();
            if (remaining > 0) {
                postDelayed(this, ONE_SECOND);
            }
        }
    };

    public SplashSkipButton(Context context) {
        super(context);
    }

    public SplashSkipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param seconds 倒计时的秒数
     */
    public void setDuration(int seconds) {
        // Negative input is clamped, e.g. setDuration(-3) shows 跳过 0, and startCountDown then
        // posts nothing.
        this.duration = Math.max(0, seconds);
        this.remaining = duration;
        updateText();
    }

    public void startCountDown() {
        // Drops any tick already queued, so a second call restarts the count instead of running
        // two ticks per second.
        removeCallbacks(tick);
        remaining = duration;
        updateText();
        if (remaining > 0) {
            postDelayed(tick, ONE_SECOND);
        }
    }

    private void updateText() {
        setText(String.format(Locale.CHINESE, SKIP_FORMAT, Math.max(0, remaining)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
