/*
 * Places a main view at the top padding and a panel whose top is derived from slideOffset (0
 * collapsed, 0.5 anchored, 1 expanded), and moves the panel with a ViewDragHelper, either under
 * the finger or in settling animations stepped by computeScroll. Touch interception claims a
 * vertical move only when it starts on the panel, heads toward collapsing and nothing under the
 * finger can still scroll that way. Each position change goes through onPanelDragged, which
 * updates slideOffset and the dimming drawn over the main view; at rest updateStateFromOffset
 * fixes the state and fires callbacks. Before the first layout setPanelState only records the
 * state; afterwards it animates.
 */
package com.zaldevan.carapp.library.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 两个子 view 的容器: 第一个是主内容, 第二个是可拖动的面板。面板默认从底部滑出,
 * android:gravity="top" 时从顶部滑出; 展开时主内容上盖一层渐暗遮罩, 点击遮罩回调 fadeOnClickListener。
 * 收起状态下面板完全移出可见区域。
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Its alpha is the dimming reached at offset 1; dispatchDraw scales it by slideOffset.
     */
    private static final int DEFAULT_FADE_COLOR = 0x99000000;

    /**
     * HIDDEN maps to offset 0 like COLLAPSED; DRAGGING is set internally while the panel moves and
     * is rejected by setPanelState.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /**
     * 面板滑动和状态变化的回调
     */
    public interface PanelSlideListener {

        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * Created in the constructor with DragHelperCallback, which limits capture to the panel and
     * clamps it between its two ends.
     */
    private final ViewDragHelper dragHelper;
    private final Paint fadePaint = new Paint();
    private final boolean isSlidingUp;
    private View mainView;
    private View slideableView;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * Fraction of slideRange the panel is pulled out, from 0 to 1; it decides both the panel's top
     * and the fade alpha.
     */
    private float slideOffset;
    /**
     * Equal to the panel's measured height, so at offset 0 the panel lies fully outside the padded
     * area.
     */
    private int slideRange;
    private PanelSlideListener panelSlideListener;
    private View.OnClickListener fadeOnClickListener;
    /**
     * Set until the first onLayout and again on attach, so a state given before then is applied by
     * layout rather than by animation.
     */
    private boolean firstLayout = true;
    private float downX;
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int gravity = attrs == null ? Gravity.BOTTOM
                : attrs.getAttributeIntValue(ANDROID_NS, "gravity", Gravity.BOTTOM);
        // Anything but a TOP vertical gravity, including none, counts as sliding up; only the
        // vertical bits are compared, so "top|left" still slides down from the top.
        isSlidingUp = (gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP;
        fadePaint.setColor(DEFAULT_FADE_COLOR);
        setWillNotDraw(false);
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public void setFadeOnClickListener(View.OnClickListener listener) {
        this.fadeOnClickListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        // With no layout yet, or no panel, there is nothing to animate: state and offset are
        // stored and the next layout places the panel directly.
        if (firstLayout || slideableView == null) {
            panelState = state;
            slideOffset = offsetForState(state);
            requestLayout();
            return;
        }
        // Checked only after layout; an equal state does nothing, while during DRAGGING any
        // requested state starts a new slide.
        if (state == panelState) {
            return;
        }
        smoothSlideTo(offsetForState(state));
    }

    /**
     * COLLAPSED and HIDDEN both give 0.
     */
    private float offsetForState(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return 0.5f;
            default:
                return 0f;
        }
    }

    /**
     * Sliding up, the top is the inner bottom minus the shown part: with height 1000, bottom
     * padding 0 and slideRange 400, offset 0 gives 1000, 0.5 gives 800 and 1 gives 600. Sliding
     * down, the panel starts one panel height above the top padding and moves down by offset times
     * the range; the product is truncated to int.
     */
    private int computePanelTop(float offset) {
        int height = slideableView == null ? 0 : slideableView.getMeasuredHeight();
        if (isSlidingUp) {
            return getMeasuredHeight() - getPaddingBottom() - (int) (offset * slideRange);
        }
        return getPaddingTop() - height + (int) (offset * slideRange);
    }

    /**
     * Inverse of computePanelTop: with the numbers above, a top of 800 gives (1000 - 800) / 400 =
     * 0.5. A zero range gives 0 instead of dividing by zero.
     */
    private float computeSlideOffset(int top) {
        if (slideRange == 0) {
            return 0f;
        }
        if (isSlidingUp) {
            return (float) (getMeasuredHeight() - getPaddingBottom() - top) / slideRange;
        }
        return (float) (top - getPaddingTop() + slideableView.getMeasuredHeight()) / slideRange;
    }

    /**
     * smoothSlideViewTo returns true when the panel has to move; computeScroll then steps the
     * animation and onViewDragStateChanged fixes the state at rest. When the panel is already
     * there, the offset and state are applied at once.
     */
    private void smoothSlideTo(float offset) {
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), computePanelTop(offset))) {
            panelState = PanelState.DRAGGING;
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            onPanelDragged(computePanelTop(offset));
            updateStateFromOffset();
        }
    }

    /**
     * Only an inflated layout with at least two children sets the two views; otherwise both stay
     * null and touches go to the default ViewGroup handling.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mainView = getChildAt(0);
            slideableView = getChildAt(1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms firstLayout so the next layout re-places the panel from panelState instead of an
        // old offset.
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode, then measures each child at the full
        // inner width with its height kept within the inner height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                // A fixed height larger than the inner height is cut down to it, e.g. 2000 in a
                // 1500 inner height becomes exactly 1500.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, innerHeight), MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
        // Read after the children are measured, because the range is the panel's new height.
        slideRange = slideableView == null ? 0 : slideableView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first layout derives the offset from the state; later layouts keep the current
        // offset, so a relayout during a drag leaves the panel where it is.
        if (firstLayout) {
            slideOffset = offsetForState(panelState);
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child other than the panel is placed at the top padding.
            int top = child == slideableView ? computePanelTop(slideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        firstLayout = false;
    }

    /**
     * Draws the main view first, then the dim layer over the whole canvas, then every other child,
     * so the panel and any further children are drawn above the dimming whatever the child order.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mainView != null) {
            drawChild(canvas, mainView, getDrawingTime());
        }
        if (slideOffset > 0 && Color.alpha(fadePaint.getColor()) > 0) {
            // Scales the fade colour's alpha by the offset and keeps its RGB: an alpha of 200 at
            // offset 0.5 becomes 100.
            int alpha = (int) (Color.alpha(fadePaint.getColor()) * slideOffset);
            int color = (alpha << 24) | (fadePaint.getColor() & 0xffffff);
            canvas.drawColor(color);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainView) {
                drawChild(canvas, child, getDrawingTime());
            }
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; continueSettling moves the panel one step, and posting another
        // invalidate keeps the steps going until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Hit test in this layout's coordinates, using the panel's current bounds with right and
     * bottom excluded.
     */
    private boolean isInPanel(float x, float y) {
        return slideableView != null && x >= slideableView.getLeft() && x < slideableView.getRight()
                && y >= slideableView.getTop() && y < slideableView.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideableView == null || !isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The down event is also fed to the helper so it tracks the pointer that a later
                // captureChildView uses.
                dragHelper.shouldInterceptTouchEvent(ev);
                // 展开时点击遮罩区域由本控件处理
                return slideOffset > 0 && !isInPanel(downX, downY);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = dragHelper.getTouchSlop();
                // A move is ignored until it passes the touch slop vertically, is more vertical
                // than horizontal and began on the panel; dx and dy are measured from the down
                // point, not from the previous move.
                if (Math.abs(dy) <= slop || Math.abs(dy) <= Math.abs(dx) || !isInPanel(downX, downY)) {
                    return false;
                }
                // 只在收起方向、且手指下的内容不能再滚动时拖动面板, 其余交给面板里的内容
                int direction = isSlidingUp ? -1 : 1;
                boolean closing = isSlidingUp ? dy > 0 : dy < 0;
                // Sliding up, a downward drag closes the panel, and direction -1 asks whether the
                // content under the down point can still scroll toward its start; if it can, the
                // drag scrolls that content instead of moving the panel.
                if (closing && !canScrollUnder(slideableView, downX - slideableView.getLeft(),
                        downY - slideableView.getTop(), direction)) {
                    // Captures the panel with the first pointer; from here the gesture goes to
                    // onTouchEvent and the helper.
                    dragHelper.captureChildView(slideableView, ev.getPointerId(0));
                    return true;
                }
                return false;
            default:
                // Up, cancel and any other action end a gesture that was not intercepted, so the
                // helper's tracking is reset.
                dragHelper.cancel();
                return false;
        }
    }

    /**
     * A view counts if it can scroll in the direction itself; otherwise each visible child
     * containing the point, topmost first, is checked recursively, with the point shifted by the
     * group's scroll and then into the child's coordinates.
     */
    private static boolean canScrollUnder(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float scrolledX = x + group.getScrollX();
            float scrolledY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && scrolledX >= child.getLeft() && scrolledX < child.getRight()
                        && scrolledY >= child.getTop() && scrolledY < child.getBottom()
                        && canScrollUnder(child, scrolledX - child.getLeft(), scrolledY - child.getTop(), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideableView == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        // Every event goes to the helper so a captured panel follows the finger; returning true
        // below keeps the rest of the gesture coming here.
        dragHelper.processTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            int slop = dragHelper.getTouchSlop();
            // A tap is a release within the slop of the down point recorded in
            // onInterceptTouchEvent, outside the panel while the dimming shows; only then does the
            // fade listener get called with this layout.
            if (dx * dx + dy * dy < slop * slop && slideOffset > 0
                    && !isInPanel(ev.getX(), ev.getY()) && fadeOnClickListener != null) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                fadeOnClickListener.onClick(this);
            }
        }
        return true;
    }

    /**
     * Each position change, from the finger or from settling, sets DRAGGING, recomputes the offset
     * and repaints so the dimming follows.
     */
    private void onPanelDragged(int newTop) {
        panelState = PanelState.DRAGGING;
        slideOffset = computeSlideOffset(newTop);
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(slideableView, slideOffset);
        }
        invalidate();
    }

    /**
     * Any offset strictly between 0 and 1 counts as ANCHORED, not only 0.5. Callbacks fire only
     * when the state changes; since motion sets DRAGGING first, arriving at rest normally fires
     * the matching callback.
     */
    private void updateStateFromOffset() {
        PanelState old = panelState;
        if (slideOffset >= 1f) {
            panelState = PanelState.EXPANDED;
        } else if (slideOffset <= 0f) {
            panelState = PanelState.COLLAPSED;
        } else {
            panelState = PanelState.ANCHORED;
        }
        if (old == panelState || panelSlideListener == null) {
            return;
        }
        switch (panelState) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(slideableView);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(slideableView);
                break;
            default:
                panelSlideListener.onPanelAnchored(slideableView);
                break;
        }
    }

    /**
     * Couples the drag helper to this layout: only the panel can be captured, its moves go to
     * onPanelDragged, and releases settle at one end.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == slideableView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // At rest the offset is taken from the panel's actual top rather than the last drag
            // value, then the state is fixed.
            if (state == ViewDragHelper.STATE_IDLE && slideableView != null) {
                slideOffset = computeSlideOffset(slideableView.getTop());
                updateStateFromOffset();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelDragged(top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The velocity sign is flipped so positive means toward expanded; a fling picks its
            // end, and a release without velocity goes to the nearer end, e.g. offset 0.6 expands.
            // A release settles only at 0 or 1.
            float velocity = isSlidingUp ? -yvel : yvel;
            float target;
            if (velocity > 0) {
                target = 1f;
            } else if (velocity < 0) {
                target = 0f;
            } else {
                target = slideOffset >= 0.5f ? 1f : 0f;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper treat the panel as draggable vertically.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Orders the two ends, since which one is lower depends on direction, then keeps the
            // top between them; with ends 1000 and 600, a top of 550 becomes 600.
            int collapsedTop = computePanelTop(0f);
            int expandedTop = computePanelTop(1f);
            return Math.max(Math.min(collapsedTop, expandedTop), Math.min(top, Math.max(collapsedTop, expandedTop)));
        }
    }
}
