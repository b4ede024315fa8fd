/*
 * ListView that wraps each adapter row in a SwipeMenuLayout and turns horizontal drags into
 * scrolling that row to reveal its menu. setAdapter swaps in the inner MenuAdapter, which builds
 * menu views from a SwipeMenuCreator or from a MenuCreator-filled SwipeMenu and forwards every
 * other query. Touch handling is a small state machine shared by onInterceptTouchEvent and
 * onTouchEvent. The down event records the row, the first move past the touch slop picks
 * horizontal or vertical, and release settles the row. openView tracks the single open row, and a
 * touch anywhere else first closes it and swallows that gesture.
 */
package com.zaldevan.carapp.library.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持左滑露出菜单的 ListView。菜单由 SwipeMenuCreator 提供的视图或 MenuCreator 填充的菜单项生成,
 * 回调中的 position 都是适配器中的位置(不含 header)。
 */
public class SwipeMenuListView extends ListView {

    /**
     * 用自定义视图作为菜单
     */
    public interface SwipeMenuCreator {

        /**
         * Called only when a row is first wrapped. Returning null leaves that row without a menu
         * and without swiping.
         */
        CommonSwipeMenuView createMenuView(int position, SwipeMenuListView parent);

        /**
         * Called on every getView, for new and recycled rows alike, to fill the menu view for the
         * given position.
         */
        void bindMenuView(int position, View menuView, ViewGroup parent);
    }

    /**
     * Receives clicks on items of MenuCreator-built menus; index is the item's place in the
     * SwipeMenu.
     */
    public interface OnMenuItemClickListener {

        /**
         * @return true 时菜单保持打开
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {

        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        /**
         * Asked once a horizontal drag passes the slop; false makes the rest of the gesture count
         * as vertical.
         */
        boolean canSwipe(int position);
    }

    /**
     * touchState is NONE before the direction is decided, X while a row is being dragged, and Y
     * once the gesture belongs to the list.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_X = 1;
    private static final int STATE_Y = 2;
    /** 本次手势只用来收起已打开的菜单 */
    private static final int STATE_CLOSING = 3;

    /**
     * Distance in pixels a finger must move before a gesture is classed as horizontal or vertical.
     */
    private final int touchSlop;
    private MenuCreator menuCreator;
    private SwipeMenuCreator swipeMenuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    /**
     * Row under the latest down event, or null if the touch isn't on a wrapped row.
     */
    private SwipeMenuLayout touchView;
    /**
     * Row taken as open. It is cleared when that row is closed through this list, when it is
     * recycled, or when the data changes.
     */
    private SwipeMenuLayout openView;
    private int touchPosition = -1;
    private int touchState = STATE_NONE;
    private float downX;
    private float downY;
    /**
     * The row's scrollX at the down event, so dragging an already open row continues from its open
     * offset.
     */
    private int startScrollX;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    /**
     * Takes precedence over a MenuCreator when both are set; see MenuAdapter.createMenuView.
     */
    public void setSwipeMenuCreater(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row then passes through MenuAdapter.getView, so the list holds the wrapper rather
        // than the adapter passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 收起当前打开的菜单
     */
    public void smoothCloseMenu() {
        // Starts the closing animation and forgets the row at once; does nothing when no row is
        // open.
        if (openView != null) {
            openView.smoothCloseMenu();
            openView = null;
        }
    }

    private SwipeMenuLayout findRow(float x, float y) {
        // pointToPosition returns a list position that includes headers; subtracting the first
        // visible position turns it into a child index.
        int listPosition = pointToPosition((int) x, (int) y);
        if (listPosition == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(listPosition - getFirstVisiblePosition());
        // Headers, footers and unwrapped rows give null, so they can't be swiped.
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every down event resets tracking, so each gesture starts fresh.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            // This also holds when the touch lands outside any row (touchView is null) while a
            // menu is open.
            if (openView != null && openView != touchView) {
                // 点到其他行时先收起已打开的菜单, 这次手势不再传给列表
                smoothCloseMenu();
                touchState = STATE_CLOSING;
                // Returning true takes the gesture away from the children; onTouchEvent then
                // consumes it until up or cancel.
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchView != null
                && touchState == STATE_NONE && checkSwipeStart(ev)) {
            // The list intercepts only once a horizontal swipe is confirmed, so children still get
            // taps and the list still gets vertical drags.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = STATE_NONE;
        touchView = findRow(downX, downY);
        // Reads the position stored by getView, which is the adapter position without headers.
        touchPosition = touchView == null ? -1 : touchView.getPosition();
        startScrollX = touchView == null ? 0 : touchView.getScrollX();
    }

    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Vertical wins when it passes the slop and exceeds the horizontal delta. With a slop of
        // 16, dx 12 and dy 20 give STATE_Y, while dx 20 and dy 10 give a horizontal candidate.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            touchState = STATE_Y;
        } else if (Math.abs(dx) > touchSlop) {
            boolean allowed = onSwipeListener == null || onSwipeListener.canSwipe(touchPosition);
            // A refused row, or one whose menu width is still 0, falls through to STATE_Y, and the
            // list scrolls instead.
            if (allowed && touchView.getMenuWidth() > 0) {
                touchState = STATE_X;
                // Stops ancestors from taking the horizontal drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeStart(touchPosition);
                }
                return true;
            }
            touchState = STATE_Y;
        }
        // Also returns false while neither delta has passed the slop; touchState stays NONE, so
        // the next move tries again.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event of a closing gesture is swallowed so the list neither scrolls nor clicks;
        // the state resets on up or cancel.
        if (touchState == STATE_CLOSING) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchState = STATE_NONE;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts here only if no row was recorded yet; an existing start point
                // from onInterceptTouchEvent is kept.
                if (touchView == null) {
                    startTouch(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that reach the list itself decide the direction here instead of in
                // onInterceptTouchEvent.
                if (touchView != null && touchState == STATE_NONE) {
                    checkSwipeStart(ev);
                }
                if (touchState == STATE_X) {
                    // The offset is the starting scroll plus leftward travel. A row open at 200 px
                    // and dragged right by 50 px asks for 150, and swipe() clamps the result.
                    touchView.swipe(startScrollX + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == STATE_X) {
                    // settle() only starts the animation and scrollX still holds the release
                    // offset, so the same half-width test predicts whether the row ends up open.
                    touchView.settle();
                    if (touchView.getScrollX() >= touchView.getMenuWidth() / 2) {
                        openView = touchView;
                    } else if (openView == touchView) {
                        openView = null;
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    touchState = STATE_NONE;
                    // The list saw the earlier down and possibly some moves; a cancel clears its
                    // pressed and scrolling state without firing an item click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // A release that isn't a swipe resets the state and lets ListView handle the click
                // or fling.
                touchState = STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 把原适配器的每一行包进 SwipeMenuLayout
     */
    private class MenuAdapter extends BaseAdapter implements SwipeMenuView.OnSwipeItemClickListener {

        /**
         * The caller's adapter; every query except getView and observer registration is passed
         * straight through.
         */
        private final ListAdapter adapter;
        /**
         * Number of observers on this wrapper. The inner observer is attached to the caller's
         * adapter with the first one and removed after the last.
         */
        private int observerCount;
        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Positions may shift after a data change, so the open row is forgotten; getView
                // closes rows as they are rebound.
                openView = null;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                openView = null;
                notifyDataSetInvalidated();
            }
        };

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(innerObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(innerObserver);
            }
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a previous wrapper is unwrapped; any other convertView is passed through
            // unchanged.
            SwipeMenuLayout recycled = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position,
                    recycled != null ? recycled.getContentView() : convertView, parent);
            SwipeMenuLayout layout;
            // The wrapper is reused only if the caller's adapter returned the same content view;
            // if it built a new view, a fresh wrapper is made.
            if (recycled != null && recycled.getContentView() == content) {
                layout = recycled;
                // Recycled rows always come back closed, so an open menu never shows up on a
                // different item.
                layout.closeMenu();
                if (openView == layout) {
                    openView = null;
                }
            } else {
                View menuView = createMenuView(position);
                // With no creator set, or a SwipeMenuCreator that returned null, the row is shown
                // unwrapped and can't be swiped.
                if (menuView == null) {
                    return content;
                }
                layout = new SwipeMenuLayout(content, menuView);
            }
            layout.setPosition(position);
            if (swipeMenuCreator != null) {
                // Binding runs on reuse too, so a recycled custom menu is refreshed for its new
                // position.
                swipeMenuCreator.bindMenuView(position, layout.getMenuView(), layout);
            }
            return layout;
        }

        private View createMenuView(int position) {
            // The SwipeMenuCreator is checked first and wins when both creators are set.
            if (swipeMenuCreator != null) {
                return swipeMenuCreator.createMenuView(position, SwipeMenuListView.this);
            }
            if (menuCreator != null) {
                // Each row gets its own new SwipeMenu; the MenuCreator is not told the row's
                // position.
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                SwipeMenuView menuView = new SwipeMenuView(menu, SwipeMenuListView.this);
                // Item clicks come back to this adapter's onItemClick.
                menuView.setOnSwipeItemClickListener(this);
                return menuView;
            }
            return null;
        }

        @Override
        public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
            // With no listener, the menu always closes after a click.
            boolean keepOpen = onMenuItemClickListener != null
                    && onMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
            if (!keepOpen) {
                smoothCloseMenu();
            }
        }
    }
}
