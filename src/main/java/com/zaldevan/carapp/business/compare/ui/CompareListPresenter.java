/*
 * Wires a SwipeMenuListView to a CompareListAdapter. It adds a spacer header and a retry footer,
 * sets up swipe-to-delete menus, and maps list clicks to adapter positions. The constructor does
 * all setup before attaching the adapter. setListener must then be called for any callback to
 * reach the host, because every callback checks the listener for null first. The host pushes rows
 * with setItems, footer state with setLoadingState, and selection changes with setCarSelected,
 * which also refreshes the checkmark on a visible row.
 */
package com.zaldevan.carapp.business.compare.ui;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Space;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.library.swipemenulistview.CommonSwipeMenuView;
import com.zaldevan.carapp.library.swipemenulistview.MenuCreator;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenu;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuItem;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuListView;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.common.ListFooter;

import java.util.List;

/**
 * 对比列表控制器类。
 */
public class CompareListPresenter {
    private SwipeMenuListView listView;
    private CompareListAdapter adapter;
    private ListFooter footer;
    @Nullable
    private CompareListListener listener;

    public CompareListPresenter(SwipeMenuListView listView) {
        this.listView = listView;
        this.adapter = new CompareListAdapter();
        initViews();
    }

    private void initViews() {
        // Header and footer views are added before setAdapter, because ListView before API 19
        // rejects addHeaderView once an adapter is set.
        addHeaderSpacer();
        setupListeners();
        setupFooter();
        listView.setAdapter(adapter);
    }

    /**
     * 添加头部间隔。
     */
    private void addHeaderSpacer() {
        // Passing false for isSelectable keeps the spacer out of item clicks. It still shifts list
        // positions by one, which onItemClick corrects.
        Space headerSpacer = new Space(listView.getContext());
        int height = listView.getResources().getDimensionPixelOffset(R.dimen.common_10dp);
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height));
        listView.addHeaderView(headerSpacer, null, false);
    }

    /**
     * 设置监听器。
     */
    private void setupListeners() {
        // 侧滑监听
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }

            @Override
            public boolean canSwipe(int position) {
                // Only normal car rows (type 1) and sold rows (type 4) can be swiped open. Type 7
                // rows and every other type cannot.
                int viewType = adapter.getItemViewType(position);
                return viewType == 1
                        || viewType == 4;
            }
        });

        // 侧滑菜单视图创建
        listView.setSwipeMenuCreater(new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public CommonSwipeMenuView createMenuView(int position, SwipeMenuListView parent) {
                return (CommonSwipeMenuView) LayoutInflater.from(listView.getContext())
                        .inflate(R.layout.favorite_delete_menu, parent, false);
            }

            @Override
            public void bindMenuView(final int position, View menuView, ViewGroup parent) {
                // The delete button passes on only cars whose isLocalCar is true, while the
                // statistics event is logged on every tap.
                menuView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComparableCar car = (ComparableCar) adapter.getItem(position);
                        if (listener != null
                                && car != null
                                && car.isLocalCar()) {
                            listener.onRemoveCar(car);
                        }
                        StatisticUtils.logEvent("compare_list_item_delete_clicked");
                    }
                });
            }
        });

        // 侧滑菜单创建
        listView.setMenuCreator(new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Builds a single delete item whose background, width, title size and colors come
                // from resources.
                SwipeMenuItem deleteItem = new SwipeMenuItem(listView.getContext());
                deleteItem.setBackground(new ColorDrawable(listView.getResources()
                        .getColor(R.color.delete_scan_record_menu_bg)));
                deleteItem.setWidth(listView.getResources()
                        .getDimensionPixelOffset(R.dimen.delete_scan_record_menu_width));
                deleteItem.setTitle(R.string.delete_scan_record);
                deleteItem.setTitleSize(listView.getResources().getInteger(
                        R.integer.compare_list_item_delete_text_size));
                deleteItem.setTitleColor(listView.getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        });

        // 菜单点击事件
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Uses the same removal rule as the menu view's delete button and always returns
                // false to the swipe list view.
                ComparableCar car = (ComparableCar) adapter.getItem(position);
                if (listener != null && car != null && car.isLocalCar()) {
                    listener.onRemoveCar(car);
                }
                StatisticUtils.logEvent("compare_list_item_delete_clicked");
                return false;
            }
        });

        // 点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the spacer shifts every row by one:
                // list position 3 maps to adapter position 2. Clicks on the header, and on the
                // footer (a result at or past getCount), are dropped.
                int headerCount = listView.getHeaderViewsCount();
                if (position >= headerCount) {
                    position = position - headerCount;
                    if (position < adapter.getCount()) {
                        adapter.onItemClicked(position);
                    }
                }
            }
        });
    }

    /**
     * 设置底部加载提示。
     */
    private void setupFooter() {
        // Whenever the footer reports onLoading, the host's onRetry is called.
        footer = new ListFooter(listView.getContext());
        footer.setLoadingListener(new ListFooter.LoadingListener() {
            @Override
            public void onLoading() {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        int height = listView.getResources().getDimensionPixelOffset(R.dimen.common_48dp);
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        footer.getView().setLayoutParams(p);
        listView.addFooterView(footer.getView());
        // Starts Idle, and setLoadingState later switches it between Idle and Fail.
        footer.setState(ListFooter.ListFooterState.Idle);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Number of adapter rows up to the last visible one, excluding header and footer,
            // recomputed on every scroll.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last data row visible, the footer moves to Loading
                // unless it is already in that state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == adapter.getCount()) {
                    if (footer.getState() != ListFooter.ListFooterState.Loading) {
                        footer.setState(ListFooter.ListFooterState.Loading);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int
                    firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 0 and 7 visible views, with 1 header and 1 footer,
                // give 0 + 7 - 1 - 1 = 5. With 5 adapter rows this equals getCount and triggers
                // loading.
                lastVisibleItem = firstVisibleItem + visibleItemCount
                        - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setListener(CompareListListener listener) {
        // The adapter gets the same listener, so row clicks, clear-row clicks and swipe actions
        // all reach one host.
        this.listener = listener;
        adapter.setListener(listener);
    }

    /**
     * 更新数据源。
     *
     * @param items 新的数据源。
     */
    public void setItems(@NonNull List<ComparableCar> items) {
        // The adapter ignores a list equal to the one it already holds.
        adapter.setItems(items);
    }

    /**
     * 设置是否可以进行加载更多操作。
     */
    public void setLoadingState(boolean canCompare) {
        // Whatever the parameter name suggests, true puts the footer in Idle and false puts it in
        // Fail.
        if (canCompare) {
            footer.setState(ListFooter.ListFooterState.Idle);
        } else {
            footer.setState(ListFooter.ListFooterState.Fail);
        }
    }

    /**
     * 选中或取消选中指定的车辆。
     */
    public void setCarSelected(String carId, boolean selected) {
        // Empty or null IDs are ignored, so this path never adds an empty entry to the selection
        // set.
        if (!TextUtils.isEmpty(carId)) {
            View carView = findVisibleCarView(carId);
            adapter.setCarSelected(carView, carId, selected);
        }
    }

    /**
     * 寻找对应的车辆 view
     */
    @Nullable
    private View findVisibleCarView(@NonNull String carId) {
        // Scans only the on-screen range. getItemAtPosition counts the header, and header and
        // footer views return non-car items, which are skipped. The child index is the position
        // minus the first visible one: position 4 with first visible 2 gives child 2. Null is
        // returned when the car is off screen.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        View carView = null;
        for (int index = firstVisiblePosition; index <= lastVisiblePosition; ++index) {
            Object item = listView.getItemAtPosition(index);
            if (!(item instanceof ComparableCar)) {
                continue;
            }

            if (TextUtils.equals(((ComparableCar) item).getCarID(), carId)) {
                carView = listView.getChildAt(index - firstVisiblePosition);
                break;
            }
        }

        return carView;
    }
}
