/*
 * A FrameLayout that fires Listener.onShow at most once: the first time it has a listener, is
 * attached and is visible. setListener, attaching and visibility changes all funnel into
 * checkShown, so the order in which these happen does not matter.
 */
package com.zaldevan.carapp.business.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 推送闪屏的根布局: 第一次显示在窗口中时回调 Listener.onShow
 */
public class SplashUI extends FrameLayout {

    public interface Listener {
        void onShow();
    }

    private Listener listener;
    private boolean shown;

    public SplashUI(Context context) {
        super(context);
    }

    public SplashUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        checkShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkShown();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkShown();
    }

    private void checkShown() {
        if (shown || listener == null || !isAttachedToWindow() || !isShown()) {
            return;
        }
        // Set before posting, so repeated checks in the same frame don't queue a second callback.
        shown = true;
        // 等到布局完成后再通知
        post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs, so a listener replaced after posting
                // is the one that gets the call.
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
    }
}
