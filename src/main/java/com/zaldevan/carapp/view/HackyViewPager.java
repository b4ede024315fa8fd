/*
 * Wraps both touch entry points of the pager so that an IllegalArgumentException from the parent
 * class reports the event as unhandled instead of crashing.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 内含可缩放图片的 ViewPager: 多点触控时 ViewPager 可能抛出 IllegalArgumentException, 这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false does not intercept, so the child view keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Only the failing event is dropped; later events reach the pager as usual.
            return false;
        }
    }
}
