/*
 * Counts down to a deadline on the elapsed-realtime clock by posting tick messages to its own
 * Handler. Each tick calls onTick with the time left, and onFinish runs once the deadline has
 * passed. pause saves the time left and removes the messages, and resume starts a new countdown
 * from that amount. Every public method and the message handling lock the timer, so state changes
 * and callbacks do not interleave.
 */
package com.zaldevan.carapp.view.countdown.countdownview;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时计时器，支持暂停与恢复
 */
public abstract class CountdownTimer {

    private static final int MSG_TICK = 1;

    private final long millisInFuture;
    private final long countDownInterval;

    private long stopTimeInMillis;
    private long remainingMillis;
    private boolean cancelled = false;
    private boolean paused = false;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        // Intervals above one second add 15 ms to the total; for example 10000 with a 2000
        // interval becomes 10015, while a 1000 interval leaves it at 10000.
        if (countDownInterval > 1000) {
            millisInFuture += 15;
        }
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private synchronized CountdownTimer startTimer(long millisInFuture) {
        cancelled = false;
        // A zero or negative amount calls onFinish at once on the calling thread, with no ticks.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            stopTimeInMillis = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
        return this;
    }

    public final synchronized void start() {
        startTimer(millisInFuture);
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized void pause() {
        if (cancelled || paused) {
            return;
        }

        paused = true;
        // Saved so that resume can build a new deadline from it through startTimer.
        remainingMillis = stopTimeInMillis - SystemClock.elapsedRealtime();
        handler.removeMessages(MSG_TICK);
    }

    public final synchronized void resume() {
        if (cancelled) {
            return;
        }
        if (paused) {
            paused = false;
            startTimer(remainingMillis);
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();


    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * constructs the timer.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                if (cancelled || paused) {
                    return;
                }

                final long millisLeft = stopTimeInMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;
                    // Caps the wait at the time remaining. For example, with a 1000 interval and
                    // an onTick that takes 2300 ms, the loop gives 700; with only 400 ms left, the
                    // wait becomes 400.
                    delay = Math.min(delay, stopTimeInMillis - SystemClock.elapsedRealtime());

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }

    };
}
