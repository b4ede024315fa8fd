/*
 * An image button whose on/off state is the view's selected flag. toggle shrinks it to 80% over
 * 150 ms, flips the state at the smallest size, then grows it back.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 两态切换按钮: 状态为 true 时处于 selected 状态, 图片用带 state_selected 的 selector;
 * toggle 以一个短暂的缩放动画切换。
 */
public class WheelSwitch extends ImageView {

    private static final int ANIMATION_DURATION = 150;

    private boolean mPending;
    private boolean mPendingTarget;

    public WheelSwitch(Context context) {
        super(context);
    }

    public WheelSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setState(boolean state) {
        setSelected(state);
    }

    public void toggle() {
        // While a toggle is still animating, the next one counts from its pending target. Two
        // quick taps starting from off therefore end at off, instead of both setting on.
        final boolean target = !(mPending ? mPendingTarget : isSelected());
        mPendingTarget = target;
        mPending = true;
        animate().cancel();
        animate().scaleX(0.8f).scaleY(0.8f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPending = false;
                setSelected(target);
                animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).withEndAction(null).start();
            }
        }).start();
    }
}
