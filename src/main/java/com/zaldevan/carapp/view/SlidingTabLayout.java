/*
 * A tab bar for a ViewPager. setViewPager builds one tab per adapter page inside the TabStrip
 * child and registers an internal page listener. That listener moves the strip's indicator,
 * scrolls the bar to follow the swipe and updates each tab's selected state. It then passes every
 * event on to the listener given to setOnPageChangeListener. Tabs are built only in setViewPager,
 * so setCustomTabView must come before it.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个标签(可用自定义布局), 选中标签下方画指示线并随滑动移动
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_COLOR = 0xffff6b23;

    /**
     * The scroll view's only child; it holds the tab views and draws the indicator.
     */
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    /**
     * Receives every page event after the bar has handled it. It is called by the internal
     * listener and is not registered on the pager itself.
     */
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * A single instance, so it can be removed from the previous pager when another one is set.
     */
    private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least the bar's width, so the weighted tabs share
        // the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 标签使用的布局和其中显示标题的 TextView id
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // A layout id of 0 keeps the default bold, centred TextView tabs.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed and the old pager is detached first, so switching pagers leaves no
        // stale tabs or duplicate listeners.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageChangeListener);
            populateTabStrip();
            // Places the indicator under the current page at once, without waiting for a scroll
            // event.
            tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the bar stays empty. Tabs are not rebuilt unless setViewPager is called
        // again, and the same holds when the adapter's page count changes.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // If the custom layout lacks that id, titleView is null and the tab gets no title,
                // but it is still added and clickable.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                int padding = (int) (getResources().getDisplayMetrics().density * 16);
                titleView.setPadding(padding, padding / 2, padding, padding / 2);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            tabStrip.addView(tabView, params);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selected = tabStrip.getChildAt(tabIndex);
        if (selected != null) {
            scrollTo(selected.getLeft() + positionOffset, 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selected = tabStrip.getChildAt(position);
            // The scroll follows the swipe. With a 200px tab and an offset of 0.25, the bar
            // scrolls to the tab's left edge plus 50px.
            scrollToTab(position, selected == null ? 0 : (int) (positionOffset * selected.getWidth()));
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Only the page's own tab is selected, so selectors on the tab views can highlight
                // it.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // Sets the indicator to the selected tab with no offset; later onPageScrolled calls
            // during settling still move it.
            tabStrip.onViewPagerPageChanged(position, 0f);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * 放标签的横向容器, 负责画选中指示线
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and clearing this flag lets the indicator be
            // drawn.
            setWillNotDraw(false);
            indicatorPaint.setColor(INDICATOR_COLOR);
            indicatorHeight = (int) (getResources().getDisplayMetrics().density * 2);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            // Between pages, the indicator blends the current and next tab edges. With an offset
            // of 0.5 and tabs at 0-100 and 100-250, it spans 50 to 175.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            // The indicator is a 2dp bar along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
