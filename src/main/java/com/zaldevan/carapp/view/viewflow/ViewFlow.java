/*
 * Lays out every adapter item side by side, each as wide as the view, and shows one at a time by
 * scrolling horizontally. The data-set observer rebuilds all children whenever the adapter
 * changes. currentIndex is the page shown or being scrolled to. setSelection jumps there
 * instantly, while scrollToScreen animates with the Scroller, stepped in computeScroll. Touch
 * handling claims horizontal drags and scrolls with the finger. On release it picks the adjacent
 * page by fling velocity or the nearest page by position; a release without a drag becomes an item
 * click. Every scroll change is forwarded to the FlowIndicator.
 */
package com.zaldevan.carapp.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的 AdapterView: 每个条目占满一屏, 手指拖动或快速滑动翻到相邻一屏。
 * 翻页后回调 OnViewSwitchListener 和 FlowIndicator, 点击当前屏回调 OnItemClickListener。
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * 翻页回调
     */
    public interface OnViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Fling speed in pixels per second above which a release moves one page in the fling
     * direction.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private final int maximumVelocity;
    private Adapter adapter;
    /**
     * Any change or invalidation of the adapter's data recreates all pages.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };
    /**
     * Kept within [0, count-1], and 0 when the adapter is empty.
     */
    private int currentIndex;
    private OnViewSwitchListener viewSwitchListener;
    private FlowIndicator indicator;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Set by rebuild so the next layout snaps the scroll to currentIndex.
     */
    private boolean firstLayout = true;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Detaching first keeps changes in the old adapter from rebuilding this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at the first page.
        currentIndex = 0;
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each page is created anew with no convertView, so every child is rebuilt on each
            // data change.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout skips a layout request per child; one requestLayout follows after
            // the loop.
            addViewInLayout(child, -1, params, true);
        }
        // Keeps the page if it still exists and otherwise clamps it; shrinking from 5 pages to 3
        // while on page 4 moves to page 2.
        currentIndex = count == 0 ? 0 : Math.min(currentIndex, count - 1);
        // Stops any running animation so it cannot scroll toward a stale target.
        scroller.forceFinished(true);
        firstLayout = true;
        requestLayout();
        invalidate();
        if (indicator != null) {
            indicator.setViewFlow(this);
        }
        // Listeners hear of the current page after each rebuild, even when the index did not
        // change.
        if (count > 0) {
            notifySwitched();
        }
    }

    public void setOnViewSwitchListener(OnViewSwitchListener listener) {
        this.viewSwitchListener = listener;
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        this.indicator = flowIndicator;
        if (flowIndicator != null) {
            flowIndicator.setViewFlow(this);
        }
    }

    public int getViewsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Returns currentIndex, which during an animated scroll is already the target page.
     */
    public int getmCurrentAdapterIndex() {
        return currentIndex;
    }

    @Override
    public View getSelectedView() {
        // Child index equals adapter position because rebuild adds children in order.
        return getChildAt(currentIndex);
    }

    @Override
    public void setSelection(int position) {
        if (getViewsCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        currentIndex = Math.max(0, Math.min(position, getViewsCount() - 1));
        // Before the first layout getWidth is 0, but onLayout applies the offset later because
        // firstLayout is still set from rebuild.
        scrollTo(currentIndex * getWidth(), 0);
        // Listeners are notified even when the position is unchanged.
        notifySwitched();
    }

    /**
     * 动画滚到指定屏
     */
    public void scrollToScreen(int position) {
        if (getViewsCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, getViewsCount() - 1));
        boolean changed = position != currentIndex;
        currentIndex = position;
        int delta = position * getWidth() - getScrollX();
        // Duration is twice the distance plus 100 ms, capped at 600 ms: a 200 px move takes 500
        // ms, and a 360 px move takes 600 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2 + 100));
        // Starts the computeScroll frame loop.
        postInvalidateOnAnimation();
        // Unlike setSelection, listeners hear only of a real page change.
        if (changed) {
            notifySwitched();
        }
    }

    private void notifySwitched() {
        View current = getChildAt(currentIndex);
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(current, currentIndex);
        }
        if (indicator != null) {
            indicator.onSwitched(current, currentIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child is forced to exactly this view's width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Height follows the child's layout height; pages without params were given
            // MATCH_PARENT in rebuild.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height spec wins; otherwise the tallest child is used, within the spec's limit.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts at i times the width; with width 360, page 2 spans 720 to 1080.
            child.layout(i * width, 0, i * width + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Re-aligns the scroll after a rebuild or a size change, so a resized view still shows the
        // same page.
        if (firstLayout || changed) {
            scrollTo(currentIndex * width, 0);
            firstLayout = false;
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Every scroll, whether from a drag or an animation frame, reaches the indicator.
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current x and asks for another frame until the
        // animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // If a settle animation is still running, a new touch is claimed at once so the
                // user can catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Claims the gesture only when horizontal travel exceeds both the touch slop and
                // the vertical travel, which leaves vertical gestures to the parent. The parent is
                // then told not to intercept.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true diverts the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty flow consumes no touches.
        if (getViewsCount() == 0) {
            return false;
        }
        // One tracker per gesture, created lazily and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down stops any animation where it is.
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // When no child consumed the down, the gesture arrives here directly, and a drag
                // starts once horizontal travel passes the touch slop, with no vertical
                // comparison.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int maxScroll = (getViewsCount() - 1) * getWidth();
                    // The scroll moves opposite to the finger and is clamped to [0,
                    // (count-1)*width], so it cannot go past the first or last page.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    int target;
                    // Positive velocity means the finger moved right, toward the previous page; a
                    // velocity of 800 on page 2 targets page 1.
                    if (velocity > SNAP_VELOCITY && currentIndex > 0) {
                        target = currentIndex - 1;
                    } else if (velocity < -SNAP_VELOCITY && currentIndex < getViewsCount() - 1) {
                        target = currentIndex + 1;
                    } else {
                        // Otherwise the nearest page is chosen by the scroll midpoint: with width
                        // 360 and scroll 500, (500+180)/360 gives 1. Math.max avoids division by
                        // zero before layout.
                        target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                    }
                    scrollToScreen(target);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    View current = getChildAt(currentIndex);
                    if (current != null) {
                        // Routes to the OnItemClickListener inherited from AdapterView.
                        performItemClick(current, currentIndex, adapter.getItemId(currentIndex));
                    }
                }
                // Resets for the next gesture.
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
