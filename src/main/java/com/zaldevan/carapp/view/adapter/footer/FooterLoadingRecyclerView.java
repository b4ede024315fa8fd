/*
 * A RecyclerView that wraps any adapter it is given in a FooterLoadingAdapter. When a linear list
 * comes to rest on its last row, it moves the footer into the Loading state. The footer view can
 * be set before or after the adapter; whichever is set second hands the footer to the wrapper.
 * Touch interception can be handed to an InterceptTouchEventListener, whose answer decides whether
 * an event is taken, let through or left to RecyclerView's own logic.
 */
package com.zaldevan.carapp.view.adapter.footer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaldevan.carapp.view.common.LoadableFooter;

public class FooterLoadingRecyclerView extends RecyclerView {

    @Nullable
    private FooterLoadingView footerView;

    @Nullable
    private FooterLoadingAdapter footerAdapter;

    @Nullable
    private InterceptTouchEventListener interceptTouchEventListener;

    public FooterLoadingRecyclerView(Context context) {
        super(context);
    }

    public FooterLoadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterLoadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setAdapter 时，将原始的Adapter包装在{@link #footerAdapter}内, 再设置到 RecyclerView 中去
     * 然后添加滚动监听，滚动停止且到达最后一个 Item 时，将 footer 设置为 Loading 状态
     *
     * @param adapter RecyclerView Adapter
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter also drops the wrapper, so a later setFooterLoadingView has nothing to
        // forward to.
        if (adapter == null) {
            footerAdapter = null;
            super.setAdapter(null);
            return;
        }
        footerAdapter = new FooterLoadingAdapter(adapter);
        super.setAdapter(footerAdapter);
        // Passes on the footer stored earlier, if any; with none, the wrapper adds no row.
        footerAdapter.setFooterView(footerView);
        // 添加scroll 监听
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断是否竖直滑动到最后一个 Item，不做水平的判断
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Holds the last visible position. Example: 20 wrapped items plus a visible
                    // footer give an item count of 21, so the check passes once position 20, the
                    // footer, is on screen and scrolling has stopped; with the footer hidden,
                    // reaching item 19 is enough.
                    int firstVisibileItem = layoutManager.findLastVisibleItemPosition();
                    // cnt is the number of attached child views; zero means nothing is laid out
                    // yet.
                    int cnt = layoutManager.getChildCount();
                    int lastVisiblePos = layoutManager.getItemCount() - 1;
                    if (cnt > 0 && newState == SCROLL_STATE_IDLE && firstVisibileItem >= lastVisiblePos) {
                        // This goes through setState, so a footer still in None ignores it and no
                        // load is requested.
                        setLoadingState(LoadableFooter.FooterState.Loading);
                    }
                }
            }
        });
    }

    public void setLoadingState(LoadableFooter.FooterState state) {
        // Does nothing until a footer view has been set.
        if (footerView != null) {
            footerView.setState(state);
        }
    }

    public void setFooterLoadingView(@Nullable FooterLoadingView footerView) {
        this.footerView = footerView;
        // Without an adapter the footer is only stored; setAdapter hands it to the wrapper later.
        if (footerAdapter != null) {
            footerAdapter.setFooterView(this.footerView);
        }
    }

    public interface InterceptTouchEventListener {
        /**
         * INTERCEPT makes onInterceptTouchEvent return true, PASS_THROUGH makes it return false,
         * and DELEGATE falls back to RecyclerView's own decision.
         */
        int INTERCEPT = 0;//拦截事件
        int PASS_THROUGH = 1;//不拦截事件
        int DELEGATE = 2;//交由 super.onInterceptTouchEvent 处理

        @INTERCEPT_RETURN
        int interceptTouchEvent(MotionEvent ev);

        @interface INTERCEPT_RETURN {
        }
    }

    public void setInterceptTouchEventListener(@Nullable InterceptTouchEventListener listener) {
        this.interceptTouchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEventListener != null) {
            int ret = interceptTouchEventListener.interceptTouchEvent(ev);
            // Any value other than DELEGATE is final; every value except INTERCEPT, unknown ones
            // included, yields false.
            if (ret != InterceptTouchEventListener.DELEGATE) {
                return ret == InterceptTouchEventListener.INTERCEPT;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
