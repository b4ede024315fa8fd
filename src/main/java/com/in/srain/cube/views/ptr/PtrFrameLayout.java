/*
 * Moves a header and the content view down together as the finger pulls. It keeps a status that
 * runs INIT, PREPARE, LOADING, COMPLETE and then INIT again. dispatchTouchEvent feeds the pointer
 * to PtrIndicator, which keeps the offsets, and movePos then updatePos shift both children and
 * notify the UI handlers. On release, on autoRefresh and in completeTask, scrollToPos starts a
 * Scroller animation, and computeScroll replays it frame by frame through updatePos. Reaching
 * position 0 in PREPARE or COMPLETE resets the status to INIT, but LOADING only ends through
 * completeTask.
 */
package com.in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新容器: 第一个子 view 是内容, setHeaderView 设置的 header 放在内容上方
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values in the order a refresh cycle passes through them; only performRefresh sets
     * LOADING.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * Animation lengths in milliseconds; DURATION_TO_CLOSE is the default for onRelease, and the
     * other is used when collapsing after completion.
     */
    private static final int DURATION_TO_CLOSE = 200;
    private static final int DURATION_TO_CLOSE_HEADER = 1000;

    /**
     * Written only on the UI thread, by the touch, animation and completion paths.
     */
    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private PtrUIHandlerHolder uiHandlerHolder = PtrUIHandlerHolder.create();
    /**
     * Holds the current and last vertical offsets of the header, the thresholds, and the touch
     * state that decisions here are read from.
     */
    private final PtrIndicator indicator = new PtrIndicator();
    private final Scroller scroller;
    /**
     * Minimum travel before a move counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * True once this layout has taken the gesture from the children, which were sent a CANCEL at
     * that moment.
     */
    private boolean isDragging;
    /**
     * Start point for the slop test; it is moved to the hand-back point when the gesture is
     * returned to the content.
     */
    private float downX;
    private float downY;
    /**
     * Set by autoRefresh without atOnce; the refresh then begins when the header reaches the
     * loading offset, and onBackToTop clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * Length of the release animation; setDurationToClose changes it.
     */
    private int scrollDuration = DURATION_TO_CLOSE;

    /** 刷新完成后收起 header 的任务 */
    private final PtrTaskRunner completeTask = new PtrTaskRunner() {
        // Notifies the UI handlers, marks COMPLETE, and slides the header to 0 over 1000 ms; when
        // the position reaches 0, onBackToTop resets the status to INIT because it is COMPLETE.
        @Override
        public void run() {
            uiHandlerHolder.onUIRefreshComplete(PtrFrameLayout.this);
            status = PTR_STATUS_COMPLETE;
            scrollToPos(0, DURATION_TO_CLOSE_HEADER);
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Used only to interpolate Y offsets, never to scroll this view; each value is applied
        // through updatePos.
        scroller = new Scroller(context);
        // Scaled for screen density, so the slop is the same physical distance on every device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first child that is not the header, so the header may already have
        // been added when inflation finishes.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                break;
            }
        }
        // Moves the header to the end of the child order, so it is drawn over the content.
        if (headerView != null) {
            headerView.bringToFront();
        }
    }

    /**
     * Null or the same header is ignored, and a previous header is removed so that only one is
     * ever a child.
     */
    public void setHeaderView(View header) {
        if (header == null || header == headerView) {
            return;
        }
        if (headerView != null) {
            removeView(headerView);
        }
        // Gives full width and wrapped height when none are set, because onMeasure reads lp.width
        // and lp.height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = header;
        addView(header);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        PtrUIHandlerHolder.addHandler(uiHandlerHolder, handler);
    }

    public void setResistance(float resistance) {
        indicator.setResistance(resistance);
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        indicator.setRatioOfHeaderHeightToRefresh(ratio);
    }

    public void setDurationToClose(int duration) {
        scrollDuration = duration;
    }

    /**
     * PREPARE and COMPLETE both report false.
     */
    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /**
     * 自动刷新: header 在 duration 毫秒内滑出, atOnce 时立即开始刷新, 否则滑到位后开始
     */
    public void autoRefresh(boolean atOnce, int duration) {
        // Only an idle layout can auto-refresh; during a drag, a refresh or the collapse after it,
        // the call does nothing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        uiHandlerHolder.onUIRefreshPrepare(this);
        // With atOnce false, the refresh starts in updatePos, computeScroll or scrollToPos,
        // whichever first sees the header at the loading offset with no animation running.
        pendingRefresh = !atOnce;
        if (atOnce) {
            performRefresh();
        }
        // When atOnce is true, the status is already LOADING before the header starts sliding out.
        scrollToPos(indicator.getOffsetToKeepHeaderWhileLoading(), duration);
    }

    /**
     * 刷新完成, 收起 header
     */
    public void refreshComplete() {
        // Reset before start, so a repeated call restarts the collapse task instead of stacking
        // it.
        completeTask.reset();
        completeTask.start();
    }

    /**
     * The status becomes LOADING before any callback runs, so handlers already see isRefreshing()
     * return true.
     */
    private void performRefresh() {
        status = PTR_STATUS_LOADING;
        uiHandlerHolder.onUIRefreshBegin(this);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this view's spec minus its padding; margins are not taken
        // into account.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidth = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeight = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidth, childHeight);
        }
        // The header height is stored on every pass, so the indicator's offsets follow the
        // header's current size.
        if (headerView != null) {
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header bottom sits at the content top. For example, with no padding, a 120 px header
        // and offset 0, the header spans -120 to 0 (hidden); at offset 50 it spans -70 to 50 and
        // the content starts at 50. Laying out from the indicator keeps the drag offset across
        // relayouts.
        int offset = indicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            int headerTop = top + offset - headerView.getMeasuredHeight();
            headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(),
                    headerTop + headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            contentView.layout(left, top + offset, left + contentView.getMeasuredWidth(),
                    top + offset + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a header or content, or when disabled, touches pass through untouched.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running animation so the finger takes over at the current position.
                scroller.forceFinished(true);
                isDragging = false;
                downX = ev.getX();
                downY = ev.getY();
                indicator.onPressDown(ev.getX(), ev.getY());
                // The children still see the DOWN, but true is returned so this layout keeps
                // getting the rest of the gesture even if no child takes it.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // offsetY is the indicator's reading for this move, and movePos uses it as a
                // delta.
                indicator.onMove(ev.getX(), ev.getY());
                float offsetY = indicator.getOffsetY();
                if (!isDragging) {
                    float dy = ev.getY() - downY;
                    // The move is vertical once it is past the slop and steeper than it is wide;
                    // for example, with a slop of 8, a dy of 20 and a dx of 5 count as vertical.
                    boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX);
                    // A downward pull needs the handler's consent, and a null handler always
                    // consents; an upward push is taken only while the header is still out, so it
                    // can be pushed back.
                    boolean canPullDown = dy > 0 && (ptrHandler == null
                            || ptrHandler.checkCanDoRefresh(this, contentView, headerView));
                    if (vertical && (canPullDown || (dy < 0 && indicator.hasLeftStartPosition()))) {
                        isDragging = true;
                        // The children get a CANCEL so they drop their own press or scroll state
                        // once the header starts moving.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (isDragging) {
                    // The header is fully back at the start while moving up, so the gesture goes
                    // back to the content with a fresh DOWN, letting the content scroll from here.
                    if (offsetY < 0 && !indicator.hasLeftStartPosition()) {
                        // header 已收起, 把后续手势交还给内容
                        isDragging = false;
                        // The start point is reset so that a later pull is measured from the
                        // hand-back point.
                        downX = ev.getX();
                        downY = ev.getY();
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                        return true;
                    }
                    // Pulling past the top is clamped to 0 in movePos.
                    movePos((int) offsetY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL are treated the same way.
                indicator.onRelease();
                // A release also snaps the header when it was left out without a drag, for example
                // by a tap during loading.
                if (isDragging || indicator.hasLeftStartPosition()) {
                    isDragging = false;
                    onRelease();
                    // If the finger moved, the children get a CANCEL instead of the UP, so no
                    // click fires; a motionless tap still reaches them as UP.
                    if (indicator.hasMovedAfterPressedDown()) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onRelease() {
        // A pull released past the refresh offset starts the refresh here, so the next check
        // already sees LOADING.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        // While loading, the header goes back to the keep offset only when released beyond it;
        // released short of it, it stays put. For example, with a keep offset of 100, a release at
        // 160 animates to 100, while a release at 60 stays at 60.
        if (status == PTR_STATUS_LOADING && indicator.isOverOffsetToKeepHeaderWhileLoading()) {
            scrollToPos(indicator.getOffsetToKeepHeaderWhileLoading(), scrollDuration);
        } else if (status != PTR_STATUS_LOADING) {
            scrollToPos(0, scrollDuration);
        }
    }

    private void movePos(int deltaY) {
        // For example, a current position of 30 and a delta of -50 clamp to 0.
        int to = Math.max(0, indicator.getCurrentPosY() + deltaY);
        updatePos(to);
    }

    private void updatePos(int to) {
        if (to == indicator.getCurrentPosY()) {
            return;
        }
        // The new position must be stored first; the leave and return checks below and getLastPosY
        // all read from it.
        indicator.setCurrentPos(to);
        // The first move away from 0 while idle enters PREPARE and tells the UI handlers.
        if (indicator.hasJustLeftStartPosition() && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            uiHandlerHolder.onUIRefreshPrepare(this);
        }
        // Both children are shifted by the change since the last position rather than laid out
        // again.
        int change = to - indicator.getLastPosY();
        if (headerView != null) {
            headerView.offsetTopAndBottom(change);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        uiHandlerHolder.onUIPositionChange(this, indicator.isUnderTouch(), status, indicator);
        // Requiring a finished scroller makes an autoRefresh slide start the refresh only on its
        // last frame, not while the header is still passing the offset.
        if (pendingRefresh && status == PTR_STATUS_PREPARE
                && to >= indicator.getOffsetToKeepHeaderWhileLoading() && scroller.isFinished()) {
            pendingRefresh = false;
            performRefresh();
        }
        // Checked last, so a return to 0 resets the status only after the handlers have seen the
        // final position.
        if (indicator.hasJustBackToStartPosition()) {
            onBackToTop();
        }
    }

    private void onBackToTop() {
        // LOADING is not reset at 0, so a refresh stays active even if the header was pushed fully
        // away.
        if (status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) {
            status = PTR_STATUS_INIT;
            pendingRefresh = false;
            uiHandlerHolder.onUIReset(this);
        }
    }

    private void scrollToPos(int to, int duration) {
        // Any running animation is dropped, so the newest target wins.
        int from = indicator.getCurrentPosY();
        scroller.forceFinished(true);
        // With nothing to animate, computeScroll would never run, so the pending refresh and the
        // reset at 0 are handled here directly.
        if (from == to) {
            if (pendingRefresh && status == PTR_STATUS_PREPARE) {
                pendingRefresh = false;
                performRefresh();
            }
            if (to == 0) {
                onBackToTop();
            }
            return;
        }
        // The scroller's Y carries the header offset; postInvalidateOnAnimation leads to
        // computeScroll on the next frame.
        scroller.startScroll(0, from, 0, to - from, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Frames keep being posted only while computeScrollOffset reports that the animation is
        // still running.
        if (scroller.computeScrollOffset()) {
            // Read before updatePos: on the final frame, the pending refresh starts here if
            // updatePos did not already start it.
            boolean finished = scroller.isFinished();
            updatePos(scroller.getCurrY());
            if (finished && pendingRefresh && status == PTR_STATUS_PREPARE) {
                pendingRefresh = false;
                performRefresh();
            }
            // Requests the next frame so the animation keeps advancing.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so that no further frames move the children after the view is
        // detached.
        scroller.forceFinished(true);
    }
}
