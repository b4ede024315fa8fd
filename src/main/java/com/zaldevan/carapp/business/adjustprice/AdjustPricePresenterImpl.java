/*
 * Owns one in-memory list of AdjustPriceItem that every operation reads or changes, and rebuilds
 * the display rows from that whole list after each change. loadCache and loadData clear the list
 * and fill it from the cache or the first page. refresh appends the next page, using the current
 * size as the offset. deleteItem and clearInvalidItems call the server first and remove local
 * items only when it succeeds. detachView saves the list under a fixed cache key. Results reach
 * the view only while it is attached.
 */
package com.zaldevan.carapp.business.adjustprice;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.data.adjustprice.AdjustPriceApi;
import com.zaldevan.carapp.data.adjustprice.AdjustPriceResponse;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.common.ListFooter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

class AdjustPricePresenterImpl implements AdjustPriceContracts.AdjustPricePresenter {
    /**
     * Null whenever no view is attached, so every callback checks it before updating the UI.
     */
    @Nullable
    private AdjustPriceContracts.AdjustPriceView view;
    /**
     * Shared by fetching, cache loading, deleting and clearing; it is also what gets saved to the
     * cache on detach.
     */
    @NonNull
    private final List<AdjustPriceItem> items = new ArrayList<>();
    private final AdjustPriceApi api = AdjustPriceApi.getInstance();
    /**
     * A page with at least this many entries is taken to mean more pages may exist.
     */
    private static final int PAGE_SIZE = 6;


    @Override
    public void loadData() {
        // 重新加载第一页。
        items.clear();
        // Because the list was just cleared, the fetch below uses offset 0.
        fetchPrices();
    }

    private void fetchPrices() {
        // The number of items already held is passed as the page argument. For example, after two
        // full pages it is 12.
        api.fetchAdjustPricesPage(items.size())
                .subscribe(new Subscriber<AdjustPriceResponse>() {
                    @Override
                    public void onNext(@Nullable AdjustPriceResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {
                        // Loading is hidden both when the fetch completes and when it fails.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onFetchFailed();
                        hideLoading();
                    }

                    // A null or unsuccessful response goes to the failure path and leaves the
                    // current list untouched. On success, the new entries are appended to the
                    // existing list.
                    public void handleResponse(@Nullable AdjustPriceResponse response) {
                        boolean hasMore = false;
                        if (response == null || !response.isSuccess()) {
                            onFetchFailed();
                        } else {
                            if (response.getBody() != null) {
                                List<AdjustPriceResponse.Body.Discount> discountList = response.getBody().getDiscountList();
                                if (!CollectionUtils.isEmpty(discountList)) {
                                    // For example, 6 entries set hasMore to true and the footer to
                                    // Idle. Four entries set hasMore to false and the footer to
                                    // Fail, the same state used for errors.
                                    hasMore = discountList.size() >= PAGE_SIZE;

                                    for (AdjustPriceResponse.Body.Discount discount : discountList) {
                                        AdjustPriceItem item = new AdjustPriceItem();
                                        item.setImageUrl(discount.getSearchImageUrl());
                                        item.setTitle(discount.getTitle());
                                        item.setFormatLicensedDate(discount.getLicensedDate());
                                        // Mileage of 0 or below leaves formatMileage null, so the
                                        // adapter shows only the date for that car.
                                        if (discount.getMileage() > 0.0) {
                                            item.setFormatMileage(String.format(ResourceStrings.getInstance().getString(R.string.mileage_unit_template), String.valueOf(discount.getMileage())));
                                        }
                                        item.setPrice(discount.getPrice());
                                        item.setSold(discount.isSold());
                                        item.setDiscountPrice(discount.getNoticeTitle());
                                        item.setCarId(discount.getId());
                                        item.setSoldPrice(discount.getSoldPrice());
                                        items.add(item);
                                    }
                                }
                            }
                            ListFooter.ListFooterState state = hasMore ? ListFooter.ListFooterState.Idle : ListFooter.ListFooterState.Fail;
                            setViewState(state);
                            if (view != null) {
                                // Success passes true here, while onFetchFailed passes false.
                                view.setEmptyMode(true);
                            }
                            // The rows are rebuilt from the whole accumulated list, not only from
                            // the page just received.
                            notifyItems();
                        }
                    }
                });
    }

    /**
     * Both the empty mode and the footer state are updated only while a view is attached.
     */
    private void onFetchFailed() {
        if (view != null) {
            view.setEmptyMode(false);
            setViewState(ListFooter.ListFooterState.Fail);
        }
    }

    private void setViewState(ListFooter.ListFooterState state) {
        if (view != null) {
            view.showError(state);
        }
    }

    private void notifyItems() {
        List<AdjustPriceRow> flipItems = buildItems();
        if (view != null) {
            view.setData(flipItems);
        }
    }

    /**
     * Keeps the order within each group. For example, the list [A normal, B sold, C normal]
     * becomes [3, A(0), 3, C(0), 2, 4, B(1)]. The header (2) is added only when at least one sold
     * car exists.
     */
    private List<AdjustPriceRow> buildItems() {
        List<AdjustPriceRow> flipItems = new ArrayList<>();
        List<AdjustPriceRow> soldItems = new ArrayList<>();
        for (AdjustPriceItem adjustPriceItem : items) {
            if (adjustPriceItem.isSold()) {
                // 4: 已售车辆的分割线，1: 已售车辆
                soldItems.add(new AdjustPriceRow(4, null));
                soldItems.add(new AdjustPriceRow(1, adjustPriceItem));
            } else {
                // 3: 普通车辆的分割线，0: 普通车辆
                flipItems.add(new AdjustPriceRow(3, null));
                flipItems.add(new AdjustPriceRow(0, adjustPriceItem));
            }
        }
        if (!CollectionUtils.isEmpty(soldItems)) {
            // 2: 已售车辆的标题
            flipItems.add(new AdjustPriceRow(2, null));
            flipItems.addAll(soldItems);
        }
        return flipItems;
    }

    @Override
    public void refresh() {
        // Unlike loadData, this keeps the list, so each call appends one more page.
        fetchPrices();
    }

    @Override
    public void loadCache() {
        // The clear runs at subscription, before any cached entries arrive. The rows are built
        // once, on completion, and sent through view.showItems rather than setData.
        readCache()
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        items.clear();
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleCache((DataEntry<List<AdjustPriceItem>>) o);
                    }

                    @Override
                    public void onCompleted() {
                        List<AdjustPriceRow> items2 = buildItems();
                        showItems(items2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a cache read error, null is passed to the view instead of a list.
                        showItems(null);
                    }

                    public void handleCache(DataEntry<List<AdjustPriceItem>> result) {
                        // An entry with empty content adds nothing, leaving the list empty when
                        // nothing was cached.
                        if (!CollectionUtils.isEmpty(result.content)) {
                            items.addAll(result.content);
                        }
                    }
                });
    }

    private void showItems(List<AdjustPriceRow> flipItems) {
        if (view != null) {
            view.showItems(flipItems);
        }
    }

    @Override
    public void deleteItem(final String id) {
        // The local list is changed only after the server reports success. On an error or a failed
        // result, the delete-failed toast is shown.
        api.fetchAdjustPriceStatus(id)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDeleteResult((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showFailToast(R.string.delete_fail);
                    }

                    public void handleDeleteResult(BaseResponse result) {
                        if (result != null && result.isSuccess()) {
                            for (AdjustPriceItem adjustPriceItem : items) {
                                // Only the first item with a matching car id is removed.
                                if (TextUtils.equals(adjustPriceItem.getCarId(), id)) {
                                    items.remove(adjustPriceItem);
                                    notifyItems();
                                    // Leaving the loop right after the removal is required,
                                    // because continuing a for-each over a modified ArrayList
                                    // would throw ConcurrentModificationException.
                                    break;
                                }
                            }
                        } else {
                            ToastUtil.showFailToast(R.string.delete_fail);
                        }
                    }

                });
    }

    @Override
    public void clearInvalidItems() {
        // Asks the server to clear all sold cars. On success, every sold item is removed locally
        // and the success toast is shown even when none were present.
        api.fetchAllAdjustPriceStatus()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleClearResult((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showFailToast(R.string.common_clear_fail);
                    }

                    public void handleClearResult(BaseResponse result) {
                        if (result != null && result.isSuccess()) {
                            // 清除所有的卖了的车
                            List<AdjustPriceItem> soldItems = new ArrayList<>();
                            for (AdjustPriceItem adjustPriceItem : items) {
                                if (adjustPriceItem.isSold()) {
                                    soldItems.add(adjustPriceItem);
                                }
                            }
                            if (!CollectionUtils.isEmpty(soldItems)) {
                                items.removeAll(soldItems);
                            }
                            ToastUtil.showSuccessToast(R.string.common_clear_success);
                            notifyItems();
                        } else {
                            ToastUtil.showFailToast(R.string.common_clear_fail);
                        }
                    }

                });
    }

    @Override
    public void attachView(AdjustPriceContracts.AdjustPriceView view) {
        // Only one view is kept at a time; attaching a new view replaces the previous one.
        this.view = view;
    }

    @Override
    public void detachView(AdjustPriceContracts.AdjustPriceView view) {
        // The argument is ignored, and the field is cleared even if a different view is attached.
        this.view = null;
        // 用户一旦离开，即刻保存当前内容到缓存里面。
        saveCache();
    }

    private void hideLoading() {
        if (view != null) {
            view.showLoading(false);
        }
    }

    /**
     * The same key is used for saving and reading, so both refer to the same cached list.
     */
    private static final String CACHE_KEY = "adjust_price_cache_key";

    private <T> void saveCache() {
        // Writes the current item list, including every page loaded so far, under CACHE_KEY.
        DataManager.getInstance().put(CACHE_KEY, items);
    }

    private rx.Observable<DataEntry<List<AdjustPriceItem>>> readCache() {
        // The TypeToken supplies the full generic type List<AdjustPriceItem>, so the cache can
        // rebuild items of this class instead of untyped objects.
        return DataManager.getInstance().get(CACHE_KEY, new com.google.gson.reflect.TypeToken<List<AdjustPriceItem>>() {
        }.getType());
    }
}
