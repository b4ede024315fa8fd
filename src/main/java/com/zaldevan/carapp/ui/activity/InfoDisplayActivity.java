/*
 * Shows the user's scan records in a swipe-to-delete list and delegates data work to a
 * ScanRecordDisplay presenter, which supplies the loader started in onCreate and the data adapter
 * and handles deletes, clicks and clearing. NoticeAdapterWrapper wraps that adapter, and
 * toWrappedPosition maps list rows to data positions, where a negative result means no data row.
 * Pull-to-refresh and the network-error retry call loadFirstPage; scrolling to the last data row
 * sets the footer to Loading, whose listener calls loadMore. Each response sets the footer to Idle
 * when a full page arrived and to Fail otherwise.
 */
package com.zaldevan.carapp.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.httpdataCtrl.ScanRecordCtrl;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.library.swipemenulistview.MenuCreator;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenu;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuItem;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuListView;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.InfoDisplayAdapter;
import com.zaldevan.carapp.ui.ScanRecordDisplay;
import com.zaldevan.carapp.ui.carlist.NoticeAdapterWrapper;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.ListViewUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.adapter.ListDataAdapter;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.carapp.view.refresh.RefreshHeaderHelper;

import java.util.List;

public class InfoDisplayActivity<T> extends BaseActivity implements ScanRecordDisplay.ScanRecordCallback {

    public static final String TAG = "InfoDisplayActivity";
    /**
     * Loader id passed to initLoader in onCreate.
     */
    private final int REQUEST_ID = 2015040101;

    private SwipeMenuListView listView;
    private CommonEmptyPage emptyPage;
    private PtrFrameLayout refreshLayout;

    /**
     * Only loadFirstPage uses it, and always sets it to 0; loadMore starts from the adapter's item
     * count instead.
     */
    private int pageIndex = 0;
    /**
     * Records requested per call; a response with at least this many leaves the footer Idle, while
     * fewer set it to Fail.
     */
    private final int pageSize = 20;

    /**
     * Created with this activity, which implements ScanRecordDisplay.ScanRecordCallback and so
     * receives setHasRecords and refreshList.
     */
    private InfoDisplayAdapter presenter = new ScanRecordDisplay(this);
    private View loadingView;
    private NoticeAdapterWrapper listAdapter;
    private ListFooter loadMoreFooter;
    private TitleBar titleBar;
    private String titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_record);
        // titleText later titles the confirm dialog for clearing records.
        titleText = getLabel(R.string.clear_scan_record_dialog_title);
        loadingView = findViewById(R.id.mine_loading);
        // The loading view stays up until hideLoading runs after the first response, or at once
        // when the user is logged out.
        presenter.showProgressView(loadingView);

        initTitleBar();
        initListAndRefresh();

        // Runs after initListAndRefresh, so the list view, empty page and footer are already bound
        // to the presenter.
        getLoaderManager().initLoader(REQUEST_ID, null, presenter.createLoader(this));
    }

    /**
     * Asks for confirmation under titleText and clears all records through the presenter only when
     * the user confirms.
     */
    private void checkNetwork() {
        DialogUtil.showConfirmDialog(this, new DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm() {
                clearRecords();
            }
        }, titleText);
    }

    private void clearRecords() {
        presenter.clearRecords();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDisplayActivity.this.finish();
            }
        });
        titleBar.setTitle(presenter.getTitle());
        // The extend title action opens that confirmation; setHasRecords makes it visible only
        // while records exist.
        titleBar.setExtendTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetwork();
            }
        });
    }

    @Override
    public void setHasRecords(boolean hasRecords) {
        titleBar.setExtendTitleVisible(hasRecords);
    }

    private void setupSwipeMenu(SwipeMenuListView listView) {
        listView.setMenuCreator(new MenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.delete_scan_record_menu_bg)));
                deleteItem.setWidth(getResources().getDimensionPixelOffset(
                        R.dimen.delete_scan_record_menu_width));
                deleteItem.setTitle(getResources().getString(R.string.delete_scan_record));
                deleteItem.setTitleSize(getResources().getInteger(
                        R.integer.delete_scan_record_title_size));
                deleteItem.setTitleColor(getResources()
                        .getColor(R.color.delete_scan_record_title_color));
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Menu positions count list rows, so they are mapped to data positions first; an
                // invalid row returns false without deleting anything.
                int realPos = listAdapter.toWrappedPosition(position);
                if (!ListViewUtil.isItemPositionValid(InfoDisplayActivity.this.listView, realPos)) {
                    return false;
                }
                // Index 0 is the only menu item, the delete button built in create above.
                switch (index) {
                case 0:
                    if (realPos >= 0) {
                        presenter.deleteItem(realPos);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    private void initListAndRefresh() {

        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_info_refresh);
        RefreshHeaderHelper.init(this, refreshLayout);

        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 如果用户没有登录, 不能下拉刷新
                if (!UserRepository.getInstance().isLoggedIn()) {
                    return false;
                }
                // Because && binds tighter than ||, getChildAt(0) is read only when the list has
                // children, so it is never null. Refresh is then allowed only at the very top, for
                // example with first position 0 and the first child's top equal to the padding.
                if (listView != null) {
                    return listView.getChildCount() <= 0
                            || listView.getFirstVisiblePosition() <= 0
                            && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
                } else {
                    return true;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFirstPage();
            }
        });

        // The presenter is bound to the list and to the empty page before the adapter is set.
        listView = (SwipeMenuListView) findViewById(R.id.scan_scan_record_listV);
        presenter.bindListView(listView);
        emptyPage = (CommonEmptyPage) findViewById(R.id.list_empty_view);
        emptyPage.setType(EmptyPageType.SCANHISTORY);
        emptyPage.setListener(emptyRetryListener);
        presenter.setEmptyView(emptyPage);

        // add item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                int realPos = listAdapter.toWrappedPosition(pos);
                if (realPos >= 0) {
                    presenter.onItemClick(view, realPos, id, InfoDisplayActivity.this);
                }
            }
        });

        // add more view
        loadMoreFooter = new ListFooter(this);
        // The footer's LoadingListener is the only caller of loadMore.
        loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
        loadMoreFooter.setLoadingListener(new ListFooter.LoadingListener() {

            @Override
            public void onLoading() {
                loadMore();
            }
        });
        // The footer row takes the 48dp header height at full width.
        int headerViewHeight = getResources().getDimensionPixelSize(R.dimen.header_height_48dp);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = headerViewHeight;
        loadMoreFooter.getView().setLayoutParams(params);

        presenter.addFooterView(loadMoreFooter.getView());

        // setup list adapter
        ListDataAdapter datasource = presenter.createAdapter(this);
        listAdapter = new NoticeAdapterWrapper(this, datasource);

        // With no cached records the first page is fetched while the spinner stays up. With cached
        // records they are shown at once and the spinner is hidden, then after 100 ms an automatic
        // refresh with a 1200 ms duration reaches loadFirstPage through onRefreshBegin.
        List records = presenter.getRecords();
        if (records == null || records.size() <= 0) {
            loadFirstPage();
        } else {
            hideLoading();
            datasource.setItems(records);
            refreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.autoRefresh(false, 1200);
                }
            }, 100);
        }

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }

            @Override
            public boolean canSwipe(int position) {
                // Rows whose wrapped position is negative map to no data item and cannot be swiped
                // open.
                return listAdapter.toWrappedPosition(position) >= 0;
            }
        });
        listView.setAdapter(listAdapter);
        setupSwipeMenu(listView);

        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

            // Number of data rows shown down to the bottom of the screen, updated on every scroll.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView parent, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }

                // Acts only when scrolling stops with the last data row visible; a footer already
                // Loading is left as it is, so repeated idle states do not set it again.
                if (lastVisibleItem == listAdapter.getCount()) {
                    // try loading more scan record
                    if (loadMoreFooter.getState() != ListFooter.ListFooterState.Loading) {
                        loadMoreFooter.setState(ListFooter.ListFooterState.Loading);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView parent, int firstVisibleItem, int visibleItemCount,
                    int totalItems) {
                // Headers and footers are subtracted so the result can be compared with the
                // adapter count. For example, first item 15 with 7 visible, one footer and no
                // header gives 21, which equals an adapter of 21 rows when the last one is on
                // screen.
                lastVisibleItem = firstVisibleItem + visibleItemCount - listView.getFooterViewsCount()
                        - listView.getHeaderViewsCount();
            }
        };

        listView.setOnScrollListener(listener);
    }

    private void loadFirstPage() {
        // Logged-out users get no request; only the loading indicators are hidden.
        if (!UserSession.getInstance().isLogin()) {
            hideLoading();
            return;
        }
        pageIndex = 0;
        // Restarts from index 0 with pageSize and passes true, where loadMore passes false.
        presenter.loadPage(pageIndex, pageSize, true,
                new ResponseCallback<ScanRecordCtrl.ScanRecordsResponse>() {
                    @Override
                    public void onResult(@Nullable ScanRecordCtrl.ScanRecordsResponse record) {
                        // A success puts the empty page back into scan-history mode in case an
                        // earlier failure switched it to network-error mode, and hides the notice
                        // row.
                        emptyPage.setType(EmptyPageType.SCANHISTORY);
                        emptyPage.setListener(emptyRetryListener);
                        hideLoading();
                        if (listAdapter != null) {
                            listAdapter.setShowNotice(false);
                        }
                        // For example, 20 records leave the footer Idle, while 7 records, a null
                        // response or an unsuccessful one set it to Fail.
                        if (record != null && record.isSuccess()
                                && (record.scanrecord != null && record.scanrecord.size() >= pageSize)) {
                            loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
                        } else {
                            loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable String errorMessage) {
                        // A failure switches the empty page to the network-error type, whose
                        // button retries loadFirstPage, and shows the wrapper's notice; the footer
                        // state is left unchanged.
                        emptyPage.setType(EmptyPageType.NETWORKERROR);
                        emptyPage.setListener(emptyNetworkErrorListener);
                        hideLoading();
                        if (listAdapter != null) {
                            listAdapter.setShowNotice(true);
                        }
                    }
                });
    }

    private void hideLoading() {
        // The checks allow repeated calls and calls before the views exist; the pull-to-refresh is
        // completed only if one is running.
        if (loadingView != null && (loadingView.getVisibility() == View.VISIBLE)) {
            loadingView.setVisibility(View.GONE);
        }

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    private void loadMore() {
        // The start index is the item count of the adapter returned by createAdapter; with 40
        // items the next request starts at 40 and asks for up to 20 more.
        ListDataAdapter datasource = presenter.createAdapter(this);
        int index = datasource.getCount();
        presenter.loadPage(index, pageSize, false,
                new ResponseCallback<ScanRecordCtrl.ScanRecordsResponse>() {
                    @Override
                    public void onResult(@Nullable ScanRecordCtrl.ScanRecordsResponse record) {
                        emptyPage.setType(EmptyPageType.SCANHISTORY);
                        emptyPage.setListener(emptyRetryListener);
                        if (record != null && record.isSuccess()
                                && (record.scanrecord != null && record.scanrecord.size() >= pageSize)) {
                            loadMoreFooter.setState(ListFooter.ListFooterState.Idle);
                        } else {
                            loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable String errorMessage) {
                        // A failed load-more also sets Fail but, unlike loadFirstPage, leaves the
                        // loading view and the notice untouched.
                        emptyPage.setType(EmptyPageType.NETWORKERROR);
                        emptyPage.setListener(emptyNetworkErrorListener);
                        loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
                    }
                });
    }

    private CommonEmptyPage.ActionListener emptyRetryListener = new CommonEmptyPage.ActionListener() {
        @Override
        public void onButtonClick() {
            if (presenter == null) {
                finish();
            } else {
                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
                finish();
            }
        }
    };

    /**
     * Button of the network-error empty page, which retries the first page.
     */
    private CommonEmptyPage.ActionListener emptyNetworkErrorListener = new CommonEmptyPage.ActionListener() {
        @Override
        public void onButtonClick() {
            loadFirstPage();
        }
    };

    public void onCustomBackClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public void refreshList() {
       loadMoreFooter.setState(ListFooter.ListFooterState.Fail);
    }

    @Override
    protected String[] getExtraPageNames() {
        // Falls back to an empty array when there is no presenter.
        return presenter == null ? new String[] {} : presenter.getTrackingNames();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SCAN_RECORD;
    }

}
