/*
 * Loads buy-list cars together with series ranking data through CarListPager and turns them into a
 * flat list of typed BuyListItem rows. loadData resets paging and similar-series state, builds
 * request params from the current filters and subscribes. Its result handler stores rank and
 * similar-series data, updates hasMore and then rebuilds rows with refreshItems. buildListItems
 * starts with city, related and nearby cars and then inserts compare, similar-series,
 * similar-entry, rank and footer rows at fixed positions. loadMore follows the same path with
 * LoadMoreSubscriber. EventSubscriber is registered only while a view is attached and rebuilds
 * rows on setting, network or sell-guide changes.
 */
package com.zaldevan.carapp.carlistpage.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buylist.BuyListItem;
import com.zaldevan.carapp.business.buylist.holder.CarSeriesRankItem;
import com.zaldevan.carapp.business.buylist.model.SimilarSeriesInfo;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.sellguide.SellGuideChangedEvent;
import com.zaldevan.carapp.business.sellguide.SellGuideManager;
import com.zaldevan.carapp.data.list.CarListPager;
import com.zaldevan.carapp.data.list.CarRankResult;
import com.zaldevan.carapp.data.list.ListEntry;
import com.zaldevan.carapp.data.list.PageResult;
import com.zaldevan.carapp.event.NetworkEvent;
import com.zaldevan.carapp.model.response.CarRankResponse;
import com.zaldevan.carapp.settings.SettingChangedEvent;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.ui.presenter.CarListView;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.view.common.LoadableFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * CarInfo数据
 */
public class CarInfoPresenter extends BasePresenter {
    private static final String TAG = "CarInfoPresenter";
    /**
     * Row index for the compare row when there are at least this many city cars.
     */
    private static final int PRICE_ITEM_THRESHOLD = 10;
    /**
     * Similar-series rows go after every 15 city cars, with the 30th the last fixed slot.
     */
    private static final int SIMILAR_SERIES_STEP = 15;
    private static final int SIMILAR_SERIES_MAX = 2 * SIMILAR_SERIES_STEP;
    private static final int SERIES_RANK_INDEX = 6;
    private final EventSubscriber eventSubscriber = new EventSubscriber();
    @NonNull
    private final CarListPager carListModel;
    private final CarInfoController controller;
    @Nullable
    private SimilarSeriesInfo similarSeriesInfo;
    @NonNull
    private List<BuyListItem> listItems = new ArrayList<>();
    /**
     * Set from each loadData result; addSeriesRankItem adds a rank row only when this holds
     * entries.
     */
    @Nullable
    private List<ListEntry> carRankItems;
    /**
     * Set only by updateHasMore and reset by loadData. It decides whether the compare row, the
     * trailing similar row, the trailing rank row and the footer row (type 8) are added.
     */
    private boolean hasMore = false;

    public CarInfoPresenter(@NonNull CarInfoController controller) {
        this.carListModel = new CarListPager();
        this.controller = controller;
    }

    //完成数据加载，并完成页面状态设置
    void loadData() {
        // The start filter is removed before params are built, so it is never sent with a fresh
        // load.
        FilterManager.getInstance().removeFilterType(Filter.FilterType.FILTER_START);

        // Cleared up front so a failed request does not leave the previous query's similar series
        // or paging flag in place.
        similarSeriesInfo = null;
        hasMore = false;

        final Map<String, String> params = buildParams();
        carListModel.loadCarsWithRank(params)
                .doOnTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        showContent();
                    }
                })
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object obj) {
                        // The pager's stream is expected to emit CarRankResult; any other type
                        // throws here.
                        handleRankResult((CarRankResult) obj);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        resetLoadState();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached()) {
                            // onStart fires before any request result arrives.
                            view.onRetry();
                        }
                    }

                    public void handleRankResult(CarRankResult carRankResult) {
                        // If the view has detached, the result is dropped completely, including
                        // the rank data.
                        if (view == null) {
                            return;
                        }
                        CarRankResponse rankResponse = carRankResult.getRankResponse();
                        RankDataMapper dataMapper = new RankDataMapper();
                        // Rank items and similar series are stored before the page check below, so
                        // they are kept even when the page result fails.
                        carRankItems = dataMapper.toRankItems(rankResponse);
                        similarSeriesInfo = new SimilarSeriesInfo(
                                params.get("car_series"),
                                new RankDataMapper().toSimilarSeries(rankResponse));

                        PageResult pageResult = carRankResult.getPageResult();
                        // A missing or failed page result resets the footer and leaves the
                        // existing rows unchanged.
                        if (pageResult == null || !pageResult.getSuccess()) {
                            resetLoadState();
                            return;
                        }
                        // 更新更多标识
                        updateHasMore(pageResult);

                        // The progress indicator is hidden only when the pager holds city or
                        // nearby cars.
                        if (!carListModel.getCityCars().isEmpty() || !carListModel.getNearbyCars().isEmpty()) {
                            view.hideProgress();
                        }
                        refreshItems();

                        view.onNetworkError();
                    }
                });
    }

    void loadMore() {
        //拼装参数
        Map<String, String> params = buildParams();
        //加载更多
        carListModel.loadMore(params)
                .subscribe(new LoadMoreSubscriber());
    }

    private void showContent() {
        if (isViewAttached()) {
            view.onCancel();
        }
    }

    //Build search params from the current filters
    private Map<String, String> buildParams() {
        // The filter map is copied first, so adding the default city below changes only the
        // request params.
        Map<String, String> map = new HashMap<>();
        map.putAll(FilterManager.getInstance().getValueMap());

        //没有城市时使用默认城市
        if (TextUtils.isEmpty(map.get("city"))) {
            // A missing or empty city value is replaced with the default city name.
            map.put("city", LocationUtil.DEFAULT_CITY_NAME);
        }

        return map;
    }

    private void resetLoadState() {
        if (!isViewAttached()) {
            return;
        }
        view.setItemChecked(R.string.common_loading_fail, false);
        // A failed first load sets the footer to None; a failed load-more sets it to Fail in
        // showLoadFailure.
        view.setOnSelectListener(LoadableFooter.FooterState.None);
    }

    private void showLoadFailure() {
        if (!isViewAttached()) {
            return;
        }
        //加载失败，显示提示
        view.setItemChecked(R.string.common_loading_fail, false);
        view.setOnSelectListener(LoadableFooter.FooterState.Fail);
    }

    public void refreshCompareState() {
        final SellGuideManager sellGuideManager = SellGuideManager.getInstance();
        // Refreshing compare state here only hides the sell guide's extra entry; rows are not
        // rebuilt.
        sellGuideManager.hideExtraEntry();
    }

    @NonNull
    private List<BuyListItem> buildListItems() {
        // Example with 20 city cars, no related or nearby cars, compare enabled, valid similar
        // series and hasMore true. There are 20 car rows, and the compare row goes in at index 10,
        // making 21. With offset 1 the similar row goes in at 16, making 22; 20 is below 45, so no
        // end row is added. The footer is then appended. Insert indexes count rows already in
        // result, and city cars come first.
        List<BuyListItem> result = new ArrayList<>();
        List<CarItem> cityCars = carListModel.getCityCars();
        List<CarItem> nearbyCars = carListModel.getNearbyCars();
        List<CarItem> relatedCars = carListModel.getRelatedCars();
        boolean isSmallImagePattern = isSmallImageMode();
        // Type 0 is the small-image car row and 1 the large one, used for both city and nearby
        // cars.
        int type = isSmallImagePattern ? 0 : 1;
        for (CarItem car : cityCars) {
            result.add(new BuyListItem(type, car));
        }

        if (!CollectionUtils.isEmpty(relatedCars)) {
            // The related section gets a header row (12 small, 10 large) followed by car rows of
            // type 11 or 9.
            result.add(new BuyListItem(isSmallImagePattern ? 12 : 10, null));
            int relatedType = isSmallImagePattern ? 11 : 9;
            for (CarItem car : carListModel.getRelatedCars()) {
                result.add(new BuyListItem(relatedType, car));
            }
        }

        //周边车源
        if (!nearbyCars.isEmpty()) {
            // Type 2 is the header row placed before nearby cars.
            result.add(new BuyListItem(2, null));
            for (CarItem car : nearbyCars) {
                result.add(new BuyListItem(type, car));
            }
        }

        boolean showCompare = isCompareEnabled();
        if (showCompare) {
            if (cityCars.size() >= PRICE_ITEM_THRESHOLD) { // 长度足够的情况下，放在第10位
                // The compare row (type 6) carries the image-mode flag as its data.
                result.add(PRICE_ITEM_THRESHOLD, new BuyListItem(6, isSmallImagePattern));
            } else if (hasMore && !cityCars.isEmpty()) { // 长度不够，添加到最后面
                result.add(new BuyListItem(6, isSmallImagePattern));
            }
        }

        // The compare row sits at index 10, before slots 15 and 30, so those slots move down by
        // one when it is present.
        int offset = showCompare ? 1 : 0;
        if (similarSeriesInfo != null && similarSeriesInfo.checkModelDataVaild()) {
            int size = cityCars.size();
            if (size < SIMILAR_SERIES_STEP) {
                // With fewer than 15 city cars, the one similar row is appended after every
                // section, including related and nearby cars.
                result.add(new BuyListItem(5, similarSeriesInfo.withPosition("position_end")));
            } else {
                if (size >= SIMILAR_SERIES_MAX) {
                    // The 30 slot is filled before the 15 slot, so both land after the right
                    // number of cars. Example with 30 cars and offset 0: a row is inserted at 30,
                    // then one at 15, which pushes the first to 31. Each similar row then follows
                    // 15 and 30 cars respectively.
                    result.add(SIMILAR_SERIES_MAX + offset,
                            new BuyListItem(5, similarSeriesInfo.withPosition("position_30")));
                }
                result.add(SIMILAR_SERIES_STEP + offset,
                        new BuyListItem(5, similarSeriesInfo.withPosition("position_15")));
                // A third similar row at the tail is added only with hasMore true and at least 45
                // city cars.
                if (hasMore && size >= SIMILAR_SERIES_MAX + SIMILAR_SERIES_STEP) { // 更多，并且长度足够，那么放在数据尾巴
                    result.add(new BuyListItem(5, similarSeriesInfo.withPosition("position_end")));
                }
            }
        }

        if (shouldShowSimilarEntry()) {
            if (cityCars.size() > 6) {
                // The similar entry row (3 small, 4 large) goes in at index 6 only when there are
                // more than 6 city cars. It runs after the other insertions, so the rows before it
                // are always cars.
                result.add(6, new BuyListItem(isSmallImagePattern ? 3 : 4, null));
            }
        }
        // The rank row is added after all index inserts, so putting it at index 0 does not move
        // the other fixed positions.
        addSeriesRankItem(result);

        if (hasMore) {
            // The footer row carries the number of city cars.
            result.add(new BuyListItem(8, cityCars.size()));
        }
        return result;
    }

    private void addSeriesRankItem(@NonNull List<BuyListItem> listItems) {
        if (CollectionUtils.isEmpty(carRankItems)) {
            // 没有排行数据，直接返回
            return;
        }

        List<Filter.FilterType> filterTypes = new ArrayList<>();
        filterTypes.add(Filter.FilterType.FILTER_PRICE);
        filterTypes.add(Filter.FilterType.FILTER_CITY);
        FilterManager filterManager = FilterManager.getInstance();
        // With both price and city filters set, the rank row (type 7, variant 0) goes at the top.
        // Otherwise it is appended (variant 1) only when hasMore is true.
        if (filterManager.isAllTypesMatched(filterTypes)) { //价格和城市都设定过
            listItems.add(0, new BuyListItem(7, new CarSeriesRankItem(0, carRankItems)));
        } else if (hasMore) {
            listItems.add(new BuyListItem(7, new CarSeriesRankItem(1, carRankItems)));
        }
    }

    private boolean isCompareEnabled() {
        final SellGuideManager sellGuideManager = SellGuideManager.getInstance();
        // Compare rows appear unless the sell guide has disabled its extra entry.
        return !sellGuideManager.isExtraEntryDisabled();
    }

    private boolean shouldShowSimilarEntry() {
        // The similar entry shows only when no subscription matches the filters and the filters
        // amount to more than the default city.
        return !controller.hasMatchingFilter() && hasValidCityFilter();
    }

    private boolean hasValidCityFilter() {
        final FilterManager filterManager = FilterManager.getInstance();
        // 有筛选条件，且不只是默认城市
        return filterManager.getTotalCount() > 0
                && (filterManager.getTotalCount() != 1
                || !filterManager.hasFilterValue(Filter.FilterType.FILTER_CITY, LocationUtil.getCityOrDefault()));
    }

    void refreshItems() {
        if (isViewAttached()) {
            // A fresh list replaces listItems, so index-based edits in onCompareStateChanged work
            // on what the view last showed.
            listItems = buildListItems();
            view.showBuyList(listItems);
        }
    }

    void onCompareStateChanged() {

        // With a matching filter, rows are edited in place and each change is reported by index
        // instead of rebuilding. After a removal, i is decremented so the row that moved into slot
        // i is checked next. Example: two removable rows at 0 and 1 are both removed, and both are
        // reported as index 0.
        if (controller.hasMatchingFilter()) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).isRemovable()) {
                    listItems.remove(i);
                    if (isViewAttached()) {
                        view.showMessageRes(i);
                    }
                    i--;
                } else if (listItems.get(i).isShowToast() && isViewAttached()) {
                    // Rows flagged for a toast stay in the list; only their index is reported.
                    view.showToastRes(i);
                }
            }
        } else {
            refreshItems();
        }
    }

    @Override
    public void attachView(CarListView view) {
        super.attachView(view);
        // Events arrive only between attachView and detachView.
        EventDispatcher.register(eventSubscriber);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventDispatcher.unregister(eventSubscriber);
    }

    boolean isSmallImageMode() {
        return SettingsManager.getInstance().isSmallImagePattern();
    }

    private void updateHasMore(@NonNull PageResult pageResult) {
        // A failed page or a detached view leaves hasMore and the footer unchanged.
        if (!pageResult.getSuccess() || !isViewAttached()) {
            return;
        }
        //是否已到最后一页(hasMore 存的是 reachedEnd)
        hasMore = pageResult.getReachedEnd();
        // True gives footer None; false gives footer Idle.
        view.setOnSelectListener(hasMore ? LoadableFooter.FooterState.None : LoadableFooter.FooterState.Idle);
    }

    private boolean isViewAttached() {
        return view != null;
    }

    private class EventSubscriber {
        public void onEventMainThread(SettingChangedEvent event) {
            // 如果是切换小图和大图模式，那么重新生成列表
            if (TextUtils.equals(event.key, "small_image_patten")) {
                refreshItems();
            }
        }

        public void onEventMainThread(NetworkEvent event) {
            refreshItems();
        }

        public void onEventMainThread(SellGuideChangedEvent event) {
            refreshItems();
        }
    }

    private class LoadMoreSubscriber extends Subscriber {

        @Override
        public void onNext(Object obj) {
            // Load-more emissions are expected to be PageResult.
            handleMoreResult((PageResult) obj);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            showLoadFailure();
        }

        public void handleMoreResult(PageResult pageResult) {
            if (!pageResult.getSuccess()) {
                // A failed page shows the Fail footer and keeps the current rows.
                showLoadFailure();
                return;
            }
            //更新是不是还有更多
            updateHasMore(pageResult);
            refreshItems();
        }
    }
}
