/*
 * Lets a pull-to-refresh start only when the content view can no longer scroll toward its top.
 */
package com.in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * 默认的下拉判断: 内容到达顶部时才可下拉
 */
public class PtrDefaultHandler {

    private static boolean canChildScrollUp(View view) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            // An empty list counts as at the top; otherwise the list is scrolled if a row other
            // than the first is at the top, or if the first row's top sits above the top padding.
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        }
        // Any other view is asked directly; -1 asks about scrolling upward.
        return view.canScrollVertically(-1);
    }

    /**
     * 内容不能再向上滚动时可以下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // Null content always allows the pull; the frame and header arguments are not consulted.
        return content == null || !canChildScrollUp(content);
    }
}
