/*
 * Base fragment for favorite-style lists: it inflates a swipe-to-delete list inside a
 * pull-to-refresh frame, wraps the subclass's adapter in a NoticeAdapterWrapper, and adds a
 * load-more footer driven by scrolling. Subclasses supply the adapter, data loading, refresh,
 * load-more, delete rules and empty-page type. The fragment converts list positions with
 * toWrappedPosition before passing them on, so subclasses get content indices, with -1 for the
 * notice row in canDelete. Results come back through setData, setEmptyMode, showError and
 * showLoading, which toggle the loading view, the empty page and the notice row.
 */
package com.zaldevan.carapp.ui.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.swipemenulistview.CommonSwipeMenuView;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenu;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuListView;
import com.zaldevan.carapp.ui.carlist.NoticeAdapterWrapper;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.adapter.TypedItem;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.carapp.view.refresh.RefreshHeaderHelper;
import com.zaldevan.style.view.CommonLoadingView;

import java.util.List;

/**
 * 收藏页面的基础Fragment；
 * <p>
 * 包含下拉刷新；
 * 为ListView添加滑动删除；
 * 添加加载更多的底部页面；
 * 支持空页面和loading
 */
public abstract class BaseFavoriteFragment<T extends TypedItem> extends RouteFragment
        implements FavoriteView<T> {

    /**
     * Outer adapter given to the ListView; its positions include the notice row, unlike
     * contentAdapter.
     */
    protected NoticeAdapterWrapper adapter;
    protected BaseFavoriteAdapter<T> contentAdapter;
    protected ListFooter loadMoreFooter;
    private SwipeMenuListView listView;
    private CommonEmptyPage emptyPage;
    private CommonLoadingView loadingView;
    private PtrFrameLayout refreshLayout;
    private String clearDialogTitle;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // loadingView and emptyPage are looked up before initViews because loadData, called inside
        // it, may already report back through setEmptyMode or showLoading.
        View rootView = inflater.inflate(R.layout.swipe_delete_list, container, false);
        loadingView = (CommonLoadingView) rootView.findViewById(R.id.mine_loading);
        clearDialogTitle = getLabel(R.string.clear_scan_record_dialog_title);
        emptyPage = (CommonEmptyPage) rootView.findViewById(R.id.list_empty_view);
        initViews(rootView);
        return rootView;
    }

    private void showClearConfirm() {
        DialogUtil.showConfirmDialog(getActivity(), new DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm() {
                onClearAll();
            }
        }, clearDialogTitle);
    }

    private void initViews(View rootView) {
        // 初始化下拉刷新
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_info_refresh);
        RefreshHeaderHelper.init(getActivity(), refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list counts as at the top when it is missing or empty, or when the first row
                // is visible and its top is not above the list's top padding.
                boolean listAtTop = listView == null || listView.getChildCount() <= 0
                        || (listView.getFirstVisiblePosition() <= 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop());

                // Pull-to-refresh is blocked while the network-error page is showing; that page's
                // own button starts the refresh instead.
                boolean isErrorPage = emptyPage.getVisibility() == View.VISIBLE
                        && emptyPage.getType() == EmptyPageType.NETWORKERROR;
                return listAtTop && !isErrorPage;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        // 初始化列表的footer
        listView = (SwipeMenuListView) rootView.findViewById(R.id.scan_scan_record_listV);
        // Order matters: the adapter is built before initFooter, whose scroll listener reads
        // adapter.getCount(). The footer is also added before setAdapter, which older ListView
        // versions require.
        contentAdapter = createAdapter();
        adapter = new NoticeAdapterWrapper(getActivity(), contentAdapter);
        initFooter();
        // loadData runs before the adapter is attached; setData only touches contentAdapter, which
        // already exists at this point.
        loadData();

        listView.setOnSwipeListener(createSwipeListener());
        listView.setAdapter(adapter);
        listView.setSwipeMenuCreater(new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public CommonSwipeMenuView createMenuView(int position, SwipeMenuListView menu) {
                return createSwipeMenu(menu);
            }

            @Override
            public void bindMenuView(final int position, View convertView, ViewGroup parent) {
                convertView.findViewById(R.id.delete_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The notice row maps to -1, so canDelete must handle -1; the >= 0
                                // check keeps onDelete from ever receiving it.
                                int adjustPosition = adapter.toWrappedPosition(position);
                                LogUtil.logValue("bindDelete",
                                        " position = " + adjustPosition);
                                if (canDelete(adjustPosition) && adjustPosition >= 0) {
                                    onDelete(adjustPosition);
                                }
                            }
                        });
            }
        });
        // 设置menu的选择事件
        bindMenuClicks(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the notice row (-1) are ignored; content rows are reported by their
                // index in contentAdapter.
                int adjustPosition = adapter.toWrappedPosition(position);
                if (adjustPosition >= 0) {
                    onContentItemClick(view, adjustPosition, id);
                }
            }
        });
        listView.setOnItemLongClickListener(createItemLongClickListener());
    }

    /**
     * 创建删除按钮，可以重写该函数
     *
     * @param menu {@code SwipeMenuListView} menu menu
     * @return {@code CommonSwipeMenuView}
     */
    protected CommonSwipeMenuView createSwipeMenu(SwipeMenuListView menu) {
        return (CommonSwipeMenuView) LayoutInflater.from(getActivity())
                .inflate(R.layout.favorite_delete_menu, menu, false);
    }

    protected abstract AdapterView.OnItemLongClickListener createItemLongClickListener();

    protected abstract void onContentItemClick(View view, int adjustPosition, long id);

    protected abstract void onDelete(int adjustPosition);

    protected abstract EmptyPageType getEmptyType();

    protected abstract boolean canDelete(int adjustPosition);

    protected abstract BaseFavoriteAdapter<T> createAdapter();

    protected abstract void loadData();

    protected abstract void onRefresh();

    protected abstract void onClearAll();

    protected abstract void onLoadMore();

    private void initFooter() {
        loadMoreFooter = new ListFooter(getActivity());
        loadMoreFooter.setLoadingListener(new ListFooter.LoadingListener() {
            @Override
            public void onLoading() {
                onLoadMore();
            }
        });
        int h = getResources().getDimensionPixelSize(R.dimen.header_height_48dp);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h
        );
        loadMoreFooter.getView().setLayoutParams(layoutParams);
        listView.addFooterView(loadMoreFooter.getView());
        // Starts Idle; the scroll listener below switches it to Loading, and the LoadingListener
        // set above is what calls onLoadMore.
        loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            private int lastPosition;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads more only when scrolling stops with the last adapter row (notice
                    // included) visible and no load in progress. Example: 10 adapter rows, first
                    // visible 3, 8 visible children including the footer, 1 footer and 0 headers
                    // gives 3+8-1-0 = 10, which equals getCount().
                    if (lastPosition == adapter.getCount()
                            && loadMoreFooter.getState()
                            != ListFooter.ListFooterState.Loading) {
                        loadMoreFooter.setState(ListFooter.ListFooterState.Loading);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // dynamically set lastPosition, for all cases.
                lastPosition = firstVisibleItem
                        + visibleItemCount
                        - listView.getFooterViewsCount()
                        - listView.getHeaderViewsCount();
            }
        };
        listView.setOnScrollListener(onScrollListener);
    }

    /**
     * 给Menu绑定删除事件
     *
     * @param listView the {@code SwipeMenuListView} to bind clicks
     */
    private void bindMenuClicks(SwipeMenuListView listView) {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Menu entry 0 is the delete action. As with the delete button, canDelete is
                // checked with the possibly -1 position before onDelete is guarded against it.
                int adjustPosition = adapter.toWrappedPosition(position);
                if (canDelete(adjustPosition)) {
                    switch (index) {
                        case 0:
                            if (adjustPosition >= 0) {
                                onDelete(adjustPosition);
                            }
                            return false;
                    }
                }
                return false;
            }
        });
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.show();

        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (refreshLayout != null) {
            // Also ends a running pull-to-refresh so both loading indicators stop together.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
    }

    protected void updateEmptyView(boolean empty) {
        // empty=false selects the network-error page rather than the subclass's no-data page.
        emptyPage.setType(empty ? getEmptyType() : EmptyPageType.NETWORKERROR);
        // The page's button shows the loading view and restarts the subclass refresh.
        emptyPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                showLoading(true);
                onRefresh();
            }
        });
        if (listView != null) {
            // ListView shows emptyPage only when the adapter reports zero rows, which
            // NoticeAdapterWrapper does whenever the content is empty, notice or not.
            listView.setEmptyView(emptyPage);
        }
    }

    @Override
    public void setData(List<T> data) {
        // Null and empty lists both go to the else branch, which shows loading and asks the
        // subclass to refresh.
        if (data != null && data.size() > 0) {
            hideLoading();
            contentAdapter.setItems(data);
            // After the given items are shown, an automatic pull-to-refresh is started on the
            // frame 100 ms later.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(false, 1200);
                }
            }, 100);

        } else {
            showLoading(true);
            onRefresh();
        }
    }

    @Override
    public void setEmptyMode(boolean empty) {
        updateEmptyView(empty);
        if (adapter != null) {
            // The notice row appears only outside empty mode; in empty mode the empty page is
            // shown instead.
            adapter.setShowNotice(!empty);
        }
    }

    @Override
    public void showError(ListFooter.ListFooterState state) {
        // The footer is null until initFooter has run during onCreateView.
        if (loadMoreFooter != null) {
            loadMoreFooter.setState(state);
        }
    }

    protected SwipeMenuListView.OnSwipeListener createSwipeListener() {
        return new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }

            @Override
            public boolean canSwipe(final int position) {
                // canSwipe also passes -1 for the notice row, so canDelete decides whether the
                // notice can be swiped.
                int adjustPosition = adapter.toWrappedPosition(position);
                return canDelete(adjustPosition);
            }
        };
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Returns the inner content adapter, whose positions exclude the notice row.
     */
    public BaseFavoriteAdapter<T> getAdapter() {
        return contentAdapter;
    }

}
