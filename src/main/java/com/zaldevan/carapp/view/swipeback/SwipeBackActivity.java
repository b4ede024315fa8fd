/*
 * Base activity that watches every touch in dispatchTouchEvent without consuming any. A gesture is
 * tracked only if it starts within 24 dp of the left edge. On ACTION_UP, the finger's travel and
 * its horizontal speed from a VelocityTracker decide whether to call finish(). The tracking fields
 * are shared between these events, and stopTracking releases the tracker on each path that ends a
 * gesture.
 */
package com.zaldevan.carapp.view.swipeback;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DisplayUtils2;

/**
 * 右滑返回的页面: a swipe that starts at the left edge and moves right far or fast enough
 * finishes the activity. On by default.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    private static final int EDGE_DP = 24;
    /**
     * The fling speed threshold, in dp per second. It is compared with the x velocity in pixels
     * per second.
     */
    private static final int MIN_FLING_DP_PER_SECOND = 1000;

    private boolean swipeBackEnabled = true;
    /**
     * True only between a down in the edge zone and the up or cancel that ends that gesture.
     */
    private boolean tracking;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
        if (!enable) {
            // Disabling in the middle of a gesture drops it and releases the tracker.
            stopTracking();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            // Only observes the event. It is always passed on to super, so views still receive the
            // full gesture.
            trackSwipe(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches starting farther from the left edge than EDGE_DP, converted by
                // DisplayUtils2.dpToPx, are ignored for the whole gesture.
                tracking = ev.getX() <= DisplayUtils2.dpToPx(EDGE_DP);
                if (tracking) {
                    downX = ev.getX();
                    downY = ev.getY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    int width = getWindow().getDecorView().getWidth();
                    // The move must go right, more sideways than vertical, and beyond touch slop,
                    // so a tap or a mostly vertical scroll near the edge does not close the page.
                    boolean horizontal = dx > dy
                            && dx > ViewConfiguration.get(this).getScaledTouchSlop();
                    // Integer division: on a 1080 px wide window, the finger must travel more than
                    // 360 px.
                    boolean farEnough = dx > width / 3;
                    boolean fastEnough = velocityTracker.getXVelocity()
                            > DisplayUtils2.dpToPx(MIN_FLING_DP_PER_SECOND);
                    // The tracker is released before finish(), so it is freed on both outcomes.
                    stopTracking();
                    if (horizontal && (farEnough || fastEnough)) {
                        finish();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // On cancel, the gesture ends without finishing the activity.
                stopTracking();
                break;
            default:
                break;
        }
    }

    private void stopTracking() {
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
