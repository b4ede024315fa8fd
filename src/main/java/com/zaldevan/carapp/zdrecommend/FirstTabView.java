/*
 * Builds the first tab of the recommend strip: a label, a selection indicator and a countdown
 * display, inflated from zd_recommend_firsttab and added at a fixed 88 dp width. refreshCountDown
 * reads the current server time from RecommendTimeHelper. It then either runs the countdown to the
 * recommend show time or clears it. applyCountDownStyle switches the display between two color
 * schemes. When the countdown reaches its end, the view switches itself to the disabled style and
 * then notifies the registered CountDownEndListener.
 */
package com.zaldevan.carapp.zdrecommend;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils2;
import com.zaldevan.carapp.view.countdown.countdownview.CountdownConfig;
import com.zaldevan.carapp.view.countdown.countdownview.CountdownView;

public class FirstTabView extends LinearLayout {
    Context context;
    TextView tabText;
    CountdownView countDownView;
    View indicatorView;
    public CountDownEndListener countDownEndListener;

    public FirstTabView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the root's own XML layout params are dropped and the
        // params built below are used instead.
        View root = LayoutInflater.from(context).inflate(R.layout.zd_recommend_firsttab, null);
        countDownView = (CountdownView) root.findViewById(R.id.hc_recommend_countdown);
        countDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // The style changes before the listener runs, so a listener that calls
                // refreshCountDown can still switch it back to enabled.
                applyCountDownStyle(FLAG_DISABLED);
                if (countDownEndListener != null) {
                    countDownEndListener.onCountDownEnd();
                }
            }
        });
        indicatorView = root.findViewById(R.id.tab_indicator);
        tabText = (TextView) root.findViewById(R.id.tab_text);
        // Fixed width of 88 dp, converted to pixels, at the full height of this view.
        LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils2.dpToPx(88.0F), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(root, params);
    }

    public void setCountDownEndListener(CountDownEndListener countDownEndListener) {
        this.countDownEndListener = countDownEndListener;
    }

    public void setIndiatorVisible(int visibility) {
        indicatorView.setVisibility(visibility);
    }

    public void setTabTextColor(int color) {
        tabText.setTextColor(color);
    }

    public boolean refreshCountDown() {
        boolean isRunning;
        // Passing false recomputes the time from the device clock plus the stored delta, and
        // refreshes the cache, instead of reading the last cached value.
        long serverTime = RecommendTimeHelper.getServerTime(false);
        if (RecommendTimeHelper.isInCountDown(serverTime)) {
            // Milliseconds until the show time. For example, a server time of 10:00:00 and a show
            // time of 10:00:30 give 30,000.
            long countDownTime = RecommendTimeHelper.getRemainingCountDown(serverTime);
            applyCountDownStyle(FLAG_ENABLED);
            // Stopped first so start restarts from the new remaining time.
            countDownView.stop();
            countDownView.start(countDownTime);
            isRunning = true;
        } else {
            applyCountDownStyle(FLAG_DISABLED);
            // The display is forced to zero before stopping, so the tab does not keep showing the
            // last running value.
            countDownView.updateShow(0);
            countDownView.stop();
            countDownView.reset();
            isRunning = false;
        }
        // True only when the server time lies inside the window from the countdown start to the
        // show time.
        return isRunning;
    }

    private static final boolean FLAG_DISABLED = false;
    private static final boolean FLAG_ENABLED = true;
    /**
     * Builds a fresh config on each call. The flag picks both the span color and the background
     * color. Minutes and suffixes are hidden while seconds and milliseconds are shown, so only the
     * colors differ between the two states.
     */
    public void applyCountDownStyle(boolean enabled) {
        CountdownConfig.CountdownBuilder builder = new CountdownConfig.CountdownBuilder();
        CountdownConfig.SpanConfig spanConfig = new CountdownConfig.SpanConfig();
        spanConfig.setSpanColor(enabled ? 0x99000000 : 0xFFFFA14D)
                .setSpanBold(false)
                .setSpanItalic(true)
                .setSpanOffset(0);
        builder.setBackgroundColor(enabled ? 0x99000000 : 0xFFFFA14D)
                .setTextSize(10.0F)
                .setSpanConfig(spanConfig)
                .setShowMinute(false)
                .setShowSecond(true)
                .setShowMillisecond(true)
                .setSuffixGone(true)
                .setConvertDaysToHours(false);
        countDownView.applyConfig(builder.build());
    }

    public void stopCountDown() {
        if (countDownView != null) {
            countDownView.stop();
        }
    }

    public void setTabText(String text) {
        if (tabText != null) {
            tabText.setText(text);
        }
    }

    /**
     * Called from the countdown's end callback, after the tab has already switched to the disabled
     * style.
     */
    public interface CountDownEndListener {
        void onCountDownEnd();
    }

}
