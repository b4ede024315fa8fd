/*
 * Forwards every scroll position change to up to three listeners held in fields. The general
 * listener is called first, then the search-bar listener, both with the raw positions. The third
 * listener is told when the scroll reaches the top or the bottom. Each setter replaces the
 * previous listener, and null turns that notification off.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动的 ScrollView: 滚动位置变化、滚到顶部和底部时回调
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * 搜索栏随滚动变化用的监听, 与 OnScrollListener 同时生效
     */
    public interface OnScrollSearchBarListener {
        void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public interface OnScrollTopBottomListener {
        void onScrollTop(ObservableScrollView view);

        void onScrollBottom(ObservableScrollView view);
    }

    private OnScrollListener onScrollListener;
    private OnScrollSearchBarListener onScrollSearchBarListener;
    private OnScrollTopBottomListener onScrollTopBottomListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnScrollSearchBarListener(OnScrollSearchBarListener listener) {
        this.onScrollSearchBarListener = listener;
    }

    public void setOnScrollTopBottomListener(OnScrollTopBottomListener listener) {
        this.onScrollTopBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        if (onScrollSearchBarListener != null) {
            onScrollSearchBarListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // The top and bottom checks run only when the vertical position actually changed.
        if (onScrollTopBottomListener != null && t != oldt) {
            View child = getChildAt(0);
            // At a position of 0 or less only the top is reported, even if the bottom condition
            // would also hold.
            if (t <= 0) {
                onScrollTopBottomListener.onScrollTop(this);
            } else if (child != null && t + getHeight() >= child.getHeight() + getPaddingBottom()) {
                onScrollTopBottomListener.onScrollBottom(this);
            }
        }
    }
}
