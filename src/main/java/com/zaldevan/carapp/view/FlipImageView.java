/*
 * Shows one of two faces held as the activated state. setFlipped switches instantly, while flip()
 * turns the view edge-on about the Y axis, swaps the state, then turns it back from the other
 * side.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 有正反两面的按钮: 翻转后处于 activated 状态, 图片用带 state_activated 的 selector 区分两面。
 * flip() 以绕 Y 轴翻转的动画切换。
 */
public class FlipImageView extends ImageView {

    private static final int FLIP_DURATION = 300;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isFlipped() {
        return isActivated();
    }

    public void setFlipped(boolean flipped) {
        // Cancelling first stops a running flip, so its pending swap does not run later and undo
        // this state.
        animate().cancel();
        setRotationY(0f);
        setActivated(flipped);
    }

    public void flip() {
        final boolean target = !isFlipped();
        animate().cancel();
        animate().rotationY(90f).setDuration(FLIP_DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                setActivated(target);
                // Starting the second half at -90 degrees makes it turn from the far edge to
                // face-on, so the two 150 ms halves read as one turn.
                setRotationY(-90f);
                // A null end action means no further state swap runs when this half finishes.
                animate().rotationY(0f).setDuration(FLIP_DURATION / 2).withEndAction(null).start();
            }
        }).start();
    }
}
