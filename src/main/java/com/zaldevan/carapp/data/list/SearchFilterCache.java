/*
 * Keeps the current search filters in memory. They start as the shared car-level filters and are
 * replaced by the non-hidden rows read from the database. The single instance reads the database
 * when it is created. refreshFiltersForCity asks the server for a city's filters and, once the
 * request completes, reads the database again. Each read that returns rows marks the cache loaded
 * and posts a FilterChangedEvent.
 */
package com.zaldevan.carapp.data.list;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.model.list.SearchFilterResponse;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 搜索筛选条件缓存类
 */
public class SearchFilterCache {

    private static final String REQUEST_TAG = "fetch_search_filter";

    private static final SearchFilterCache INSTANCE = new SearchFilterCache();

    private boolean loaded = false;
    @Nullable
    private String cityName;
    /**
     * Volatile, so a list assigned on the main thread is seen by any thread that calls getFilters.
     * Until a database read returns rows, this holds the shared level-filter list.
     */
    @NonNull
    private volatile List<SearchFilterModel> filters = CarLevelFilters.getLevelFilters();

    private SearchFilterCache() {
        // Creating the instance starts the first database read at once, so the first getInstance
        // call launches an AsyncTask.
        new LoadFiltersTask().execute();
    }

    public static SearchFilterCache getInstance() {
        return INSTANCE;
    }

    @UiThread
    public void refreshFiltersForCity(@NonNull final String cityName) {
        // The request is skipped only when the filters are loaded and this city was the last one
        // requested. For example, two calls for the same city before any rows are read send two
        // requests. cityName is recorded before the request finishes.
        if (!loaded || !TextUtils.equals(cityName, this.cityName)) {
            this.cityName = cityName;

            final Map<String, String> params = new HashMap<>();

            params.put("city", cityName);

            // Cancelling the tag first leaves only the newest city request running.
            ApiUrls.cancelRequests(REQUEST_TAG);
            ApiUrls.request(
                    ApiUrls.searchFilterUrl, params, REQUEST_TAG,
                    0, SearchFilterResponse.class)
                    .subscribe(new Subscriber<BaseResponse>() {

                        // The response is ignored, and an error clears the recorded city. The
                        // filters change only through LoadFiltersTask reading the database.
                        @Override
                        public void onNext(final BaseResponse response) {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            // The city is cleared only if no newer call has replaced it, so an old
                            // request that fails cannot undo a later one.
                            if (TextUtils.equals(cityName, SearchFilterCache.this.cityName)) {
                                SearchFilterCache.this.cityName = null;
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // 请求结束后重新从数据库读取筛选条件
                            new LoadFiltersTask().execute();
                        }

                    });
        }
    }

    @UiThread
    public void loadFiltersForCurrentCity() {
        refreshFiltersForCity(LocationUtil.getCityOrDefault());
    }

    /**
     * Once any database read has produced rows, this does nothing, even if the city has changed
     * since.
     */
    public void loadFiltersIfNeeded() {
        if (!loaded) {
            loadFiltersForCurrentCity();
        }
    }

    @NonNull
    public List<SearchFilterModel> getFilters() {
        return filters;
    }

    @SuppressWarnings("unchecked")
    @WorkerThread
    private List<SearchFilterModel> queryFilters() {
        // Reads every row whose hidden column is 0.
        return new Select().from(SearchFilterModel.class)
                .where("hidden = ?", String.valueOf(0))
                .execute();
    }

    @UiThread
    private void onFiltersLoaded(@Nullable final List<SearchFilterModel> filters) {
        // A null or empty result is ignored: the filters keep their previous value, loaded stays
        // as it was, and no event is posted.
        if (!CollectionUtils.isEmpty(filters)) {
            this.filters = filters;
            loaded = true;

            EventDispatcher.post(new FilterChangedEvent());
        }
    }

    /**
     * Runs queryFilters off the main thread and hands its rows to onFiltersLoaded on the main
     * thread, where filters and loaded are updated.
     */
    private class LoadFiltersTask extends AsyncTask<Void, Void, List<SearchFilterModel>> {

        @Override
        protected List<SearchFilterModel> doInBackground(final Void... params) {
            return queryFilters();
        }

        @Override
        protected void onPostExecute(final List<SearchFilterModel> filters) {
            super.onPostExecute(filters);

            onFiltersLoaded(filters);
        }

    }

}
