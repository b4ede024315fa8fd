/*
 * A horizontally scrolling strip of recommend tabs, all held in one LinearLayout container. Tabs
 * are appended with addFirstTab or addOtherTab. A click on a tab clears every highlight,
 * highlights the clicked tab, centers it with a posted smooth scroll and reports its position to
 * the TabSelectCallBack. setCurrentItem applies the same highlight and scroll from code, but does
 * not call the callback.
 */
package com.zaldevan.carapp.zdrecommend;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TabPageIndicator extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#ff6b23");
    private static final int UNSELECTED_COLOR = Color.parseColor("#a3a3a3");

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTabContainer(context);
    }

    public void setOnTabSelectCallBack(TabSelectCallBack tabSelectCallBack) {
        this.tabSelectCallBack = tabSelectCallBack;
    }

    private void initTabContainer(Context context) {
        setHorizontalScrollBarEnabled(false);
        // The container fills the scroll view and grows sideways as tabs are added. It is the
        // single direct child that HorizontalScrollView allows.
        tabContainer = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(layoutParams);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
    }

    /**
     * position must equal the tab's index among the container's children, because scrollToTab
     * looks it up with getChildAt. Adding tabs in order with 0, 1, 2 keeps this true.
     */
    public void addFirstTab(final FirstTabView tab, final int position) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all tabs first leaves only the clicked tab highlighted.
                resetTabStates();
                tab.setIndiatorVisible(View.VISIBLE);
                tab.setTabTextColor(SELECTED_COLOR);
                scrollToTab(position);
                if (tabSelectCallBack != null) {
                    tabSelectCallBack.onTabSelected(position);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tabContainer.addView(tab, layoutParams);
    }

    public void addOtherTab(final OtherTabView tab, final int position) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabStates();
                tab.setIndiatorVisible(View.VISIBLE);
                tab.setTabTextColor(SELECTED_COLOR);
                scrollToTab(position);
                if (tabSelectCallBack != null) {
                    tabSelectCallBack.onTabSelected(position);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tabContainer.addView(tab, layoutParams);
    }

    /**
     * Only FirstTabView and OtherTabView children are restyled; other child types are left as they
     * are.
     */
    public void resetTabStates() {
        int tabCounts = tabContainer.getChildCount();
        for (int i = 0; i < tabCounts; i++) {
            View view = tabContainer.getChildAt(i);
            if (view instanceof FirstTabView) {
                FirstTabView firstTabView = (FirstTabView) view;
                firstTabView.setIndiatorVisible(View.INVISIBLE);
                firstTabView.setTabTextColor(UNSELECTED_COLOR);
            } else if (view instanceof OtherTabView) {
                OtherTabView other = (OtherTabView) view;
                other.setIndiatorVisible(View.INVISIBLE);
                other.setTabTextColor(UNSELECTED_COLOR);
            }
        }
    }

    /**
     * 滚动当前位置到中间
     */
    private void scrollToTab(int index) {
        // Returns null for an index outside the children. In that case any pending scroll is still
        // cancelled and nothing new is posted.
        final View tab = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            // Drops a scroll still waiting from an earlier selection, so only the latest one runs.
            removeCallbacks(scrollRunnable);
        }
        if (tab != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Centers the tab. With a 360 px strip and an 88 px tab, offset is 136, so a
                    // tab whose left edge is at 264 scrolls to 128.
                    int offset = (getWidth() - tab.getWidth()) / 2;
                    int left = tab.getLeft() - offset;
                    smoothScrollTo(left, 0);
                    // Cleared once done, so a later attach does not repost a finished scroll.
                    scrollRunnable = null;
                }
            };
            // Posted to the message queue instead of run now, so widths and positions are read on
            // a later pass rather than during the click or setCurrentItem call.
            post(scrollRunnable);
        }
    }

    private Runnable scrollRunnable;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            // A scroll that was removed at detach is reposted on reattach.
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Does not call tabSelectCallBack, so selecting a tab from code does not echo back to the
     * listener.
     */
    public void setCurrentItem(int currentItem) {
        View tab = tabContainer.getChildAt(currentItem);
        if (tab != null) {
            resetTabStates();
            if (tab instanceof FirstTabView) {
                FirstTabView firstTabView = (FirstTabView) tab;
                firstTabView.setIndiatorVisible(View.VISIBLE);
                firstTabView.setTabTextColor(SELECTED_COLOR);
                scrollToTab(currentItem);
            } else if (tab instanceof OtherTabView) {
                OtherTabView other = (OtherTabView) tab;
                other.setIndiatorVisible(View.VISIBLE);
                other.setTabTextColor(SELECTED_COLOR);
                scrollToTab(currentItem);
            }
        }
    }

    LinearLayout tabContainer;

    TabSelectCallBack tabSelectCallBack;
    public interface TabSelectCallBack {
        void onTabSelected(int index);
    }
}
