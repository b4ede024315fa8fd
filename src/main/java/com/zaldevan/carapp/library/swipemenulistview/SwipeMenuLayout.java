/*
 * One list row that lays the content view at full width and the menu view just past its right
 * edge. Revealing the menu is done purely by scrolling this group left by up to the menu's
 * measured width. SwipeMenuListView drives it: swipe() follows the finger, settle() snaps open or
 * closed on release, and closeMenu() resets a recycled row. Smooth moves run a Scroller that
 * computeScroll advances on each redraw. Open state is read straight from scrollX, with no
 * separate flag.
 */
package com.zaldevan.carapp.library.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

/**
 * 列表的一行: 内容在左, 菜单排在内容右侧, 向左滑动时露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length in milliseconds of every smooth open or close animation.
     */
    private static final int ANIMATION_DURATION = 250;

    private final View contentView;
    private final View menuView;
    private final Scroller scroller;
    /**
     * Adapter position of the row, mirrored into the menu view when it is a CommonSwipeMenuView.
     */
    private int position;

    public SwipeMenuLayout(View contentView, View menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.scroller = new Scroller(getContext());
        // AbsListView.LayoutParams are used because the row is handed to a ListView by an adapter;
        // the width fills the list and the height follows the content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView);
        addView(menuView);
        // Lets a custom menu view reach back to its row.
        if (menuView instanceof CommonSwipeMenuView) {
            ((CommonSwipeMenuView) menuView).setLayout(this);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View getMenuView() {
        return menuView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        if (menuView instanceof CommonSwipeMenuView) {
            ((CommonSwipeMenuView) menuView).setPosition(position);
        }
    }

    /**
     * Only meaningful after measure: it is 0 before the first measure, and SwipeMenuListView won't
     * start a horizontal swipe while it is 0.
     */
    public int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    public boolean isOpen() {
        // Any positive offset counts as open, including a row that is only partly dragged.
        return getScrollX() > 0;
    }

    /**
     * 跟随手指移动, distance 为向左滑动的距离
     */
    public void swipe(int distance) {
        // Stops a running animation so it can't overwrite the finger position on the next frame.
        scroller.forceFinished(true);
        // Clamps to the range 0 to menu width. With a 200 px menu, distance 260 gives 200 and
        // distance -30 gives 0.
        int x = Math.max(0, Math.min(distance, getMenuWidth()));
        scrollTo(x, 0);
    }

    /**
     * 松手后根据滑动距离打开或关闭
     */
    public void settle() {
        // Halfway rule: with a 200 px menu, scrollX 100 opens the menu and 99 closes it.
        if (getScrollX() >= getMenuWidth() / 2) {
            smoothOpenMenu();
        } else {
            smoothCloseMenu();
        }
    }

    public void smoothOpenMenu() {
        smoothScrollTo(getMenuWidth());
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    public void closeMenu() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        // Animates from the current offset by the remaining distance. For example, going from 60
        // to 200 scrolls by 140 over 250 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
        // Schedules a redraw so that computeScroll starts taking positions from the scroller.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // While the scroller is running, this applies its current x and asks for another frame;
        // once the scroller finishes, the chain stops.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams contentParams = contentView.getLayoutParams();
        // Content keeps an explicit pixel height if it has one; otherwise it measures freely and
        // the row takes whatever height it reports.
        int contentHeightSpec = contentParams != null && contentParams.height > 0
                ? MeasureSpec.makeMeasureSpec(contentParams.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Content always gets exactly the list's width.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
        int height = contentView.getMeasuredHeight();
        LayoutParams menuParams = menuView.getLayoutParams();
        // The menu uses its fixed width if one is set, otherwise as much width as it needs up to
        // the row width. Its height is forced to the content height so that it fills the row.
        int menuWidthSpec = menuParams != null && menuParams.width > 0
                ? MeasureSpec.makeMeasureSpec(menuParams.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        menuView.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu starts at x = width, off-screen to the right, until scrollX brings it into
        // view.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }
}
