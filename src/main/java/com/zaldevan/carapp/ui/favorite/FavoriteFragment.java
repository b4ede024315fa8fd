/*
 * Shows the favorites screen by wiring a presenter, which loads cached and remote favorites, into
 * the content adapter. Row taps, long-presses and the adapter's buttons become car-page
 * navigation, deletion, booking, counter-offer and price-alert requests. The presenter and
 * dispatchers are set up in onViewCreated and released in onDestroy. Deleting and clearing reach
 * the presenter only for a logged-in user, and a refresh without login just hides the loading
 * indicator. Row types are plain integers that the presenter assigns when it builds the items.
 */
package com.zaldevan.carapp.ui.favorite;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.bargain.BargainView;
import com.zaldevan.carapp.business.booking.AppointPresenter;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.view.click.ClickTimeChecker;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import java.util.List;
import java.util.Map;

/**
 * 显示收藏列表，包括已收藏和为你推荐
 */
public class FavoriteFragment extends BaseFavoriteFragment<FavoriteItem> implements
        FavoriteAdapter.ClearListener {
    /**
     * Lives as long as the fragment, but it can only update the screen between attachView in
     * onViewCreated and detachView in onDestroy.
     */
    @NonNull
    private final FavoritePresenter presenter = new FavoritePresenterImpl();
    /**
     * Created in onViewCreated; onDestroy calls into this and bargainManager without null checks,
     * so it relies on that setup having run.
     */
    private AppointDispatcher appointManager;
    private BargainView bargainManager;
    private String deleteNotice;

    @Override
    protected BaseFavoriteAdapter<FavoriteItem> createAdapter() {
        // One listener serves all three buttons, and its single ClickTimeChecker throttles them
        // together, so a tap on one button can block a quick tap on another.
        FavoriteAdapter.FavoriteActionListener actionListener = new FavoriteAdapter.FavoriteActionListener() {
            @NonNull
            ClickTimeChecker clickChecker = new ClickTimeChecker();

            @Override
            public void onAppointClick(String carId, String fromName) {
                if (clickChecker.isAllowed()) {
                    // 立即预约
                    AppointRequest request = new AppointRequest(carId, fromName,
                            null, AppointConstants.AppointType.DETAIL);
                    appointManager.dispatch(request);
                }
            }

            @Override
            public void onBargainClick(String carId, float currentPrice, String fromName) {
                if (clickChecker.isAllowed()) {
                    // 立即还价
                    BargainInfo bargainInfo = BargainHelper.createBargainInfo(carId, currentPrice,
                            currentPrice, -1000000f, UserSession.getInstance().getLoginPhoneNum(),
                            fromName, BargainInfo.BargainMode.SHOW_BARGAIN_DIALOG);
                    bargainManager.bindBargainInfo(bargainInfo);
                }
            }

            @Override
            public void onAdjustPriceClick(String carId, float safePrice, String fromName) {
                if (clickChecker.isAllowed()) {
                    // 调价提醒
                    PriceAppointInfo priceAppointInfo = new PriceAppointInfo(carId, fromName,
                            null, AppointConstants.AppointType.PRICE_REMIND,
                            safePrice, safePrice);
                    priceAppointInfo.setSuggestText("  ");
                    appointManager.dispatch(priceAppointInfo);
                }
            }
        };
        // The fragment itself is the adapter's clear listener, so the adapter's clear-invalid
        // action arrives in onClearInvalid.
        return new FavoriteAdapter(this, actionListener);
    }

    @Override
    protected void loadData() {
        // The first load reads only the cache; fresh server data comes through onRefresh and
        // onLoadMore.
        presenter.loadCache();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching also registers the presenter's event subscriber, which applies deletion
        // results and shows their toasts.
        presenter.attachView(this);
        appointManager = new AppointDispatcher(getActivity());
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        bargainManager = new AppointPresenter((BaseActivity) getActivity());
        // Read once, then reused by every delete confirmation dialog.
        deleteNotice = DisplayUtils.getString(R.string.favorite_delete_dialog_notice);
    }

    @Override
    protected AdapterView.OnItemLongClickListener createItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int listPosition,
                                           long id) {
                // Like the click, swipe and menu handlers, skips the notice row first.
                final int position = adapter.toWrappedPosition(listPosition);
                // Only rows that canDelete accepts open the dialog and consume the long press
                // (true). Other rows return false, so normal long-press handling still applies.
                if (canDelete(position)) {
                    DialogUtil.showConfirmDialog(getActivity(), new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Runs only after the user confirms; onDelete repeats the bounds check
                            // before reading the row.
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
        // The range check comes before getItemAt, and section rows built with a null car are then
        // ignored, so only car rows navigate.
        if (null != contentAdapter && contentAdapter.getCount() > position && position >= 0) {
            FavoriteItem favoriteItem = contentAdapter.getItemAt(position);
            if (null != favoriteItem && null != favoriteItem.getCar()) {
                FavoriteCarDetail car = favoriteItem.getCar();
                // Statistics are reported before navigating, with an extra event for discounted
                // cars.
                reportBookmarkEvent(favoriteItem.getType(), car.getTypeDesc());
                if (car.getDiscount() > 0) {
                    StatisticUtils.logEvent("mine_bookmark_discount_car");
                }
                String carId = car.getCarID();
                Map<String, String> statParams = new ArrayMap<>();
                // The car page receives the source "bookmark" and the numeric row type as tracking
                // parameters.
                statParams.put("fh", "bookmark");
                statParams.put("favorite_item_type", String.valueOf(favoriteItem.getType()));
                RouteNavigator.openCarPage(carId, statParams);
            }
        }
    }

    @Override
    protected EmptyPageType getEmptyType() {
        return EmptyPageType.FAVORITE;
    }

    /**
     * 点击车源上报事件
     *
     * @param type     子类型
     * @param typeDesc 标注
     */
    private void reportBookmarkEvent(int type, String typeDesc) {
        Map<String, String> params = new ArrayMap<>();
        params.put("type", typeDesc);
        // Row types 0 and 2 log the sold event, 7 the small-item event, 6 the recommend event and
        // 8 the notice event; any other type logs nothing.
        switch (type) {
            case 0:
            case 2:
                StatisticUtils.logEventWithParams("mine_bookmark_item_sold", params);
                break;
            case 7:
                StatisticUtils.logEventWithParams("mine_bookmark_small_item", params);
                break;
            case 6:
                StatisticUtils.logEventWithParams("mine_bookmark_item_recommend", params);
                break;
            case 8:
                StatisticUtils.logEventWithParams("mine_bookmark_item_notice", params);
                break;

        }
    }

    @Override
    public void onDestroy() {
        // The presenter is detached first, which unregisters its events and writes the current
        // favorites to the cache that loadData reads next time.
        presenter.detachView();
        appointManager.dismissAll();
        bargainManager.release();
        super.onDestroy();
    }

    @Override
    protected void onRefresh() {
        // Without login no request is sent; only the loading indicator is hidden.
        if (!UserSession.getInstance().isLogin()) {
            showLoading(false);
        } else {
            // true makes the presenter reset to the first page of favorites, dropping any
            // recommendation paging.
            presenter.refresh(true);
        }
    }

    @Override
    protected void onDelete(int position) {
        if (contentAdapter == null || position < 0 || position >= contentAdapter.getCount()) {
            return;
        }
        FavoriteItem item = contentAdapter.getItemAt(position);
        // Section rows carry no car, so deleting one sends nothing.
        FavoriteCarDetail car = item.getCar();
        if (car != null && UserSession.getInstance().isLogin()) {
            presenter.deleteCar(car.getCarID());
        }
    }

    @Override
    protected boolean canDelete(int position) {
        if (contentAdapter == null || position < 0 ||
                position >= contentAdapter.getCount()) {
            return false;
        }
        // Only favorite rows are deletable: 7 and 8 for active cars and 2 for sold ones. Section
        // rows and recommendations (6) are refused.
        int type = contentAdapter.getItemAt(position).getType();
        return type == 7 ||
                type == 2 ||
                type == 8;
    }

    @Override
    protected void onClearAll() {
        // Offline, the fail toast is shown and no request is sent; online but logged out, nothing
        // happens.
        if (!ImageUrlUtil.isNetworkAvailable()) {
            ToastUtil.showFailToast(R.string.common_clear_fail);
        } else if (UserSession.getInstance().isLogin()) {
            presenter.clearAllCars();
        }
    }

    @Override
    protected void onLoadMore() {
        LogUtil.logValue("FavoriteActivity", "load next page execute");
        // false continues from the current list size, paging either favorites or recommendations
        // depending on the presenter's state.
        presenter.refresh(false);
    }

    @Override
    public void showItems(List<FavoriteItem> items) {
        contentAdapter.setItems(items);
    }

    @Override
    public void onClearInvalid() {
        // Unlike onClearAll, no network or login check is made before the presenter is asked to
        // clear sold cars.
        presenter.clearSoldCars();
    }

    @Override
    public String[] getTrackingArgs() {
        // Page title and key used for page tracking, which shouldTrackPage enables.
        return new String[]{"收藏列表页", "favorite"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.BOOKMARK;
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }
}
