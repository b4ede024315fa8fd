/*
 * Hosts the price-drop list screen by mapping the hooks of BaseFavoriteFragment onto the
 * presenter. The fragment attaches to the presenter when its view is created and detaches, which
 * saves the cache, in onDestroy. The first load reads the cache, pull-to-refresh reloads from the
 * first page, and load-more fetches the next page. Deletion is allowed only for car rows and asks
 * for confirmation before calling the server. Tapping a row that holds a car opens that car's
 * page.
 */
package com.zaldevan.carapp.business.adjustprice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.swipemenulistview.CommonSwipeMenuView;
import com.zaldevan.carapp.library.swipemenulistview.SwipeMenuListView;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.favorite.BaseFavoriteFragment;
import com.zaldevan.carapp.ui.favorite.BaseFavoriteAdapter;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.List;

/**
 * 降价通知列表
 */
public class AdjustPriceFragment extends BaseFavoriteFragment<AdjustPriceRow> implements AdjustPriceContracts.AdjustPriceView {
    /**
     * Created once per fragment and also handed to the adapter, so the header's clear button and
     * the fragment's own actions drive the same state.
     */
    @NonNull
    private final AdjustPriceContracts.AdjustPricePresenter presenter = new AdjustPricePresenterImpl();
    /**
     * Read in onViewCreated and shown as the message of the long-press delete confirmation.
     */
    private String deleteNotice;


    /**
     * Network results from the presenter replace the adapter's rows directly.
     */
    @Override
    public void setData(List<AdjustPriceRow> items) {
        getAdapter().setItems(items);
    }

    /**
     * Cached rows are sent through the base class's setData, and super is named explicitly to
     * bypass the override above.
     */
    @Override
    public void showItems(List<AdjustPriceRow> items) {
        // 缓存的内容: 有内容时展示并自动刷新, 没有时直接加载
        super.setData(items);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached after super.onViewCreated so the presenter only reports to a view whose layout
        // already exists.
        presenter.attachView(this);
        deleteNotice = DisplayUtils.getString(R.string.adjust_delete_car_dialog_notice);
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy also makes the presenter save the current list to the
        // cache.
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    protected AdapterView.OnItemLongClickListener createItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (canDelete(position)) {
                    DialogUtil.showConfirmDialog(getActivity(), new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The captured position is passed on as is. onDelete checks its bounds
                            // and the row again when the dialog is confirmed.
                            onDelete(position);
                        }
                    }, deleteNotice);
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    protected void onContentItemClick(View view, int position, long id) {
        // The bounds check guards against positions outside the adapter's rows. Header and divider
        // rows have a null item and are ignored below.
        if (contentAdapter != null && contentAdapter.getCount() > position && position >= 0) {
            AdjustPriceRow item = contentAdapter.getItemAt(position);
            if (item != null && item.getItem() != null) {
                // 0 为普通车辆，其余为已售车辆
                StatisticUtils.logEvent(item.getType() == 0 ? "adjust_price_normal_item_click" : "adjust_price_sold_item_click");
                RouteNavigator.openCarPage(item.getItem().getCarId(), null);
            }
        }
    }

    @Override
    protected EmptyPageType getEmptyType() {
        return EmptyPageType.ADJUSTPRICE;
    }

    @Override
    protected BaseFavoriteAdapter createAdapter() {
        return new AdjustPriceAdapter(presenter);
    }

    /**
     * The initial load reads the cached list rather than the network.
     */
    @Override
    protected void loadData() {
        presenter.loadCache();
    }

    @Override
    protected void onRefresh() {
        // loadData clears the presenter's list and fetches again from the first page.
        presenter.loadData();
    }

    /**
     * Re-checks the bounds and the row, because the list may have changed between the press and
     * the confirmation.
     */
    @Override
    protected void onDelete(int position) {
        if (contentAdapter != null) {
            if (position >= 0 && position < contentAdapter.getCount()) {
                AdjustPriceRow item = contentAdapter.getItemAt(position);
                if (item != null) {
                    AdjustPriceItem cardItem = item.getItem();
                    // The delete request is sent only for a logged-in user; otherwise nothing
                    // happens and no feedback is shown.
                    if (cardItem != null && UserSession.getInstance().isLogin()) {
                        ArrayMap<String, Object> map = new ArrayMap<>();
                        map.put("position", position);
                        map.put("car_id", cardItem.getCarId());
                        StatisticUtils.logEvent("adjust_price_delete_item_click");
                        // The server is asked to delete by car id. The row disappears only after
                        // the presenter gets a successful response.
                        presenter.deleteItem(cardItem.getCarId());
                    }
                }
            }
        }
    }

    /**
     * Only rows of type 0 (normal car) and type 1 (sold car) are deletable; the header and divider
     * rows are not.
     */
    @Override
    protected boolean canDelete(int position) {
        if (contentAdapter != null) {
            if (position >= 0 && position < contentAdapter.getCount()) {
                AdjustPriceRow item = getAdapter().getItemAt(position);
                if (item != null) {
                    int type = item.getType();
                    // 只有普通车辆和已售车辆可以删除
                    return type == 0 || type == 1;
                }
            }
        }
        return false;
    }

    @Override
    protected void onClearAll() {
        presenter.clearInvalidItems();
    }

    @Override
    protected void onLoadMore() {
        // refresh does not clear the list, so the next page is requested starting after the items
        // already loaded.
        presenter.refresh();
    }

    /**
     * The swipe menu is inflated from the shared favorite delete layout, attached to the list as
     * its parent.
     */
    @Override
    protected CommonSwipeMenuView createSwipeMenu(SwipeMenuListView parent) {
        return (CommonSwipeMenuView) LayoutInflater.from(getActivity())
                .inflate(R.layout.favorite_delete_menu, parent, false);
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"降价通知列表", "discount_record_list_page"};
    }
}
