/*
 * Classifies a touch gesture as horizontal by summing the absolute x and y movement of the MOVE
 * events since the last DOWN. Once the horizontal sum exceeds the vertical sum, the gesture is let
 * through, and later MOVEs keep being let through without a new check. Every other outcome defers
 * to RecyclerView's default interception.
 */
package com.zaldevan.carapp.view.adapter.footer;

import android.view.MotionEvent;

/**
 * 在一次手势中累计水平和竖直方向的移动距离，
 * 当水平方向的移动距离大于竖直方向的移动距离时判定为水平滑动，返回 PASS_THROUGH，不拦截事件
 * 其余情况返回 DELEGATE
 */
public class ScrollTouchInterceptor implements FooterLoadingRecyclerView.InterceptTouchEventListener {
    /**
     * 本次手势累计的位移
     */
    private float totalDx;
    private float totalDy;
    /**
     * 上个事件的 x， y轴 坐标
     */
    private float lastX;
    private float lastY;
    /**
     * 上个事件 Action
     */
    private int lastAction = MotionEvent.INVALID_POINTER_ID;
    /**
     * 当前手势是否已判定为水平滑动
     */
    private boolean isScrolling = false;
    private boolean enabled = true;

    /**
     * 在 {@link MotionEvent#ACTION_DOWN} 重置累计的位移
     * 在 {@link MotionEvent#ACTION_MOVE} 累计移动距离，水平移动距离大于竖直移动距离时返回 PASS_THROUGH
     */
    @Override
    @INTERCEPT_RETURN
    public int interceptTouchEvent(MotionEvent event) {
        @INTERCEPT_RETURN
        int ret = DELEGATE;
        // A disabled interceptor always defers.
        if (!enabled) {
            return ret;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0f;
                lastX = event.getX();
                lastY = event.getY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Absolute steps are summed, so back-and-forth motion adds up: x moves of +5 then
                // -5 give totalDx 10, not 0.
                final float x = event.getX();
                final float y = event.getY();
                // 计算当前手势下水平和竖直方向移动的距离
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;

                // 当前已经判定为水平移动时，不拦截事件
                if (isScrolling && lastAction == MotionEvent.ACTION_MOVE) {
                    // Once a gesture is horizontal it stays so for every following MOVE, even if
                    // vertical motion later catches up.
                    return PASS_THROUGH;
                }

                // 水平移动距离大于竖直移动距离时，判定为水平滑动
                if (totalDx > totalDy) {
                    // Example: DOWN at (0,0) then MOVE to (10,3) gives 10 > 3, so PASS_THROUGH; a
                    // MOVE to (2,8) instead gives DELEGATE, and a later MOVE can still flip it.
                    isScrolling = true;
                    lastAction = MotionEvent.ACTION_MOVE;
                    return PASS_THROUGH;
                }
            }
            break;
        }
        // Reached by DOWN, UP, CANCEL and undecided MOVEs; clearing isScrolling here ends a
        // horizontal run at the first non-MOVE event.
        lastAction = event.getAction();
        isScrolling = false;
        return ret;
    }

    /**
     * 设置是否启用手势判定
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
