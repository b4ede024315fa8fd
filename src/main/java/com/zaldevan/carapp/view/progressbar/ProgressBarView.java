/*
 * Full-size overlay with a centered ProgressBar. It is created hidden. attachTo places it over a
 * container, and show and hide toggle it. While visible, its clickable layer takes the touches
 * meant for views below it.
 */
package com.zaldevan.carapp.view.progressbar;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 覆盖在页面上的居中加载圈, 显示时拦截下面的点击
 */
public class ProgressBarView extends FrameLayout {

    public ProgressBarView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A clickable view consumes the touches that land on it, so nothing below the overlay
        // reacts.
        setClickable(true);
        // Starts hidden, so attaching it does not show the spinner.
        setVisibility(GONE);
    }

    /**
     * 加到容器中并铺满
     */
    public void attachTo(ViewGroup parent) {
        // A view can have only one parent. Adding it while still attached elsewhere throws, so it
        // is removed from the old parent first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        setVisibility(VISIBLE);
        // Moves the overlay to the top of the parent's child order, so views added after attachTo
        // do not cover it.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
