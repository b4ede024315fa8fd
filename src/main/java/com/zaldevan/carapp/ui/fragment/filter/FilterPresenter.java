/*
 * Keeps a working Filter that the "more" filter screen edits, and requests a new car count after
 * every change. Nothing reaches FilterManager until apply, which sets and commits the working
 * filter and posts FILTER_NONE to close the tab. attachView stores the view, registers for
 * FilterChangedEvent and pushes the options grouped from SearchFilterCache; detachView reverses
 * this. The view should be attached before onFilterLoaded so that showFilter and the count reach
 * it.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.buylist.filter.FilterModelMapper;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterComposer;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.data.httpdataCtrl.CarNumCtrl;
import com.zaldevan.carapp.data.list.FilterChangedEvent;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.util.EventDispatcher;

import java.util.List;
import java.util.Map;

/**
 * FilterPresenter 内部使用 {@link Filter} 管理筛选条件
 *
 */
public class FilterPresenter implements FilterMoreCallback {
    /**
     * Stays null until onFilterLoaded, and while it is null the add, remove and clear calls do
     * nothing and no count is requested.
     */
    @Nullable
    private Filter filter;
    @Nullable
    private FilterView listener;
    @Nullable
    private FilterModelMapper buyList = new FilterModelMapper();
    /**
     * Numbers the count requests so that only the latest one may update the view.
     */
    private int countRequestSeq;

    @Override
    public boolean isFilterValueSelected(@NonNull Filter.FilterType type, @NonNull String value) {
        return filter != null && filter.hasValue(type, value);
    }

    @Override
    public void onFilterInfoSet(@NonNull Filter.FilterType type, @NonNull String value, @NonNull FilterInfo info) {
        // Adds only a value that is not present yet, so a duplicate add sends no new count
        // request.
        if (filter != null && !filter.hasValue(type, value)) {
            filter.addValue(type, value, info);
            refreshResults();
        }
    }

    @Override
    public void onFilterValueSelected(@NonNull Filter.FilterType type, @NonNull String value) {
        // Removes the value if it is present; a value that is not present causes no change and no
        // request.
        if (filter != null && filter.hasValue(type, value)) {
            filter.removeValue(type, value);
            refreshResults();
        }
    }

    @Override
    public void onFilterCleared(@NonNull Filter.FilterType type) {
        if (filter != null && filter.hasType(type)) {
            filter.removeType(type);
            refreshResults();
        }
    }

    @Override
    public void onFilterLoaded(@NonNull Filter filter) {
        // Replaces any earlier working filter, so edits not yet applied are dropped.
        this.filter = filter;
        if (listener != null) {
            listener.showFilter(filter);
        }
        refreshResults();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void apply() {
        // With nothing loaded, a new FilterComposer is set and committed instead.
        if (filter == null) {
            filter = new FilterComposer();
        }
        FilterManager.getInstance().setFilter(filter);
        FilterManager.getInstance().commitFilters();
        // Tab界面的滑动隐藏 fragment
        EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_NONE));
    }

    @Override
    public void attachView(FilterView listener) {
        this.listener = listener;
        EventDispatcher.register(this);
        updateView();
    }

    private void updateView() {
        if (listener != null) {
            // Groups the cached search filters by filter type and hands the whole map to the view.
            Map<Filter.FilterType, List<ColorFilter>> options = buyList
                    .groupByFilterType(SearchFilterCache.getInstance().getFilters());
            listener.showOptions(options);
        }
    }

    /**
     * Called through EventDispatcher while registered, so cached filter changes redraw the options
     * without reloading the working filter.
     */
    public void onEventMainThread(FilterChangedEvent event) {
        updateView();
    }

    @Override
    public void detachView() {
        listener = null;
        EventDispatcher.unregister(this);
    }

    private void refreshResults() {
        if (filter != null) {
            // Each change sends a new count request. The result goes to the view attached when it
            // arrives, and is dropped if none is attached or a newer request was sent.
            CarNumCtrl.fetchCarNumFound(filter.getValueMap(), new CountCallback(++countRequestSeq));
        }
    }

    interface FilterView {
        void showOptions(@NonNull Map<Filter.FilterType, List<ColorFilter>> options);

        void showFilter(@NonNull Filter filter);

        void updateCount(int count);
    }

    /**
     * Each callback keeps the number of its own request. A null result or a failure is shown as 0.
     * If requests 1 and 2 are in flight and 1 answers after 2 was sent, seq 1 differs from
     * countRequestSeq 2 and the result is dropped.
     */
    private class CountCallback implements ResponseCallback<Integer> {
        private final int seq;

        CountCallback(int seq) {
            this.seq = seq;
        }

        @Override
        public void onResult(@Nullable Integer response) {
            notifyCount(response == null ? 0 : response);
        }

        @Override
        public void onFailure(@Nullable String errorMessage) {
            notifyCount(0);
        }

        private void notifyCount(int total) {
            if (seq == countRequestSeq && listener != null) {
                listener.updateCount(total);
            }
        }
    }
}
