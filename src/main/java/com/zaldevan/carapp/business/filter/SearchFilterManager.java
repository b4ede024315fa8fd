/*
 * Persists the last committed filter selections as one record under a fixed DataManager key,
 * restores it into FilterManager, and fetches how many cars match it. loadFromStore reads the
 * record, keeps only file-sourced entries and strips blank FilterInfos. It passes a non-empty
 * result to applyRecord and deletes the key on any error in the chain. applyRecord copies the
 * record into savedRecord only while none is held, applies it unless suppressed, then asks
 * CarNumCtrl for the count of cars published between the record time and now.
 * FilterManager.commitFilters passes its composite to saveFilters, which rewrites savedRecord and
 * the store.
 */
package com.zaldevan.carapp.business.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.business.filter.Filter.FilterType;
import com.zaldevan.carapp.carlistpage.event.ChangedEvent;
import com.zaldevan.carapp.data.httpdataCtrl.CarNumCtrl;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 已选筛选以及服务器端值缓存.
 * <p>
 * 该类可以保存已选筛选，并将其添加至缓存和存储文件中.<p>
 * 该类可以对缓存和存储文件中保存的已选筛选进行加载<p>
 * 该类可以获得满足已选筛选条件的车辆数量.
 */
public class SearchFilterManager {

    /**
     * One key serves reading, writing and deleting the record.
     */
    private static final String RECORD_KEY = "filter_record";

    /**
     * Read back through a Gson TypeToken. time is epoch milliseconds taken from
     * System.currentTimeMillis; suppressed marks a record that applyRecord must not push into
     * FilterManager.
     */
    private static class SavedFilterRecord {
        @Nullable
        List<FilterInfo> filters;
        long time;
        boolean suppressed;
    }

    /**
     * Query parameter name and window format; with two second counts the format yields
     * "start-end".
     */
    private String publishTimeKey = "publish_time";
    private String timeRangeFormat = "%1$s-%2$s";

    @NonNull
    private final SavedFilterRecord savedRecord = new SavedFilterRecord();
    /**
     * Last fetched match count; reset to 0 on every non-empty save and set only by the fetch
     * callback.
     */
    private int listCarNum = 0;

    /**
     * 从file存储中获取历史筛选，去除无效的筛选项后应用读取到的记录；出错时删除该记录.
     */
    void loadFromStore() {
        DataManager.getInstance().<SavedFilterRecord>get(RECORD_KEY,
                new TypeToken<SavedFilterRecord>() {
                }.getType())
                .filter(new Func1<DataEntry<SavedFilterRecord>, Boolean>() {
                    @Override
                    public Boolean call(DataEntry<SavedFilterRecord> entry) {

                        // Entries from sources other than FILE are dropped before any further
                        // step.
                        return entry.source == DataSourceType.FILE;
                    }
                })
                .map(new Func1<DataEntry<SavedFilterRecord>, SavedFilterRecord>() {
                    @Override
                    public SavedFilterRecord call(
                            DataEntry<SavedFilterRecord> savedFilterRecordDataEntry) {
                        return savedFilterRecordDataEntry.content;
                    }
                })
                .filter(new Func1<SavedFilterRecord, Boolean>() {
                    @Override
                    public Boolean call(SavedFilterRecord savedFilterRecord) {
                        return savedFilterRecord != null && !CollectionUtils.isEmpty(
                                savedFilterRecord.filters);
                    }
                })
                .doOnNext(new Action1<SavedFilterRecord>() {
                    @Override
                    public void call(SavedFilterRecord savedFilterRecord) {
                        // Removes null entries and entries without a type or value from the
                        // deserialised list in place, so applyRecord never sees them.
                        Iterator<FilterInfo> it = savedFilterRecord.filters.iterator();
                        while (it.hasNext()) {
                            FilterInfo info = it.next();
                            if (info == null || TextUtils.isEmpty(info.filterType)
                                    || TextUtils.isEmpty(info.filterValue)) {
                                it.remove();
                            }
                        }
                    }
                })
                .filter(new Func1<SavedFilterRecord, Boolean>() {
                    @Override
                    public Boolean call(SavedFilterRecord savedFilterRecord) {
                        // A record whose entries were all invalid stops here.
                        return !CollectionUtils.isEmpty(savedFilterRecord.filters);
                    }
                })
                .subscribe(new Subscriber<SavedFilterRecord>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the chain deletes the stored record, so a broken entry is
                        // not read again.
                        DataManager.getInstance().remove(RECORD_KEY);
                    }

                    @Override
                    public void onNext(SavedFilterRecord savedFilterRecord) {
                        applyRecord(savedFilterRecord);
                    }
                });
    }

    /**
     * 保存读取到的历史筛选记录，未被抑制时将其应用于 {@link FilterManager}，
     * 随后查询满足该记录条件的车辆数量.
     *
     * @param record 历史筛选记录
     */

    private void applyRecord(@NonNull SavedFilterRecord record) {
        // save the record if necessary
        if (!CollectionUtils.isEmpty(record.filters) && savedRecord.filters == null) {
            // Runs only while savedRecord.filters is null, so once a record is held, including
            // after any non-empty saveFilters, later loads change nothing.
            savedRecord.filters = record.filters;
            savedRecord.time = record.time;
            savedRecord.suppressed = record.suppressed;
            //transmit the saved value to the filter engine.
            Filter filter = new FilterComposer();
            for (FilterInfo info : record.filters) {
                if (info != null) {
                    FilterType type = FilterParser.typeOf(info.filterType);
                    // ignore city type
                    if (type != FilterType.FILTER_CITY) {
                        // City entries are skipped; commitFilters rebuilds cities from
                        // LocationUtil through updateCityFilter.
                        filter.addValue(type, info.filterValue, info);
                    }
                }
            }
            // suppressed records are not applied
            if (!record.suppressed) {
                // commitFilters calls back into saveFilters, which replaces savedRecord.filters
                // with a list rebuilt from this composite, sets time to now and resets listCarNum.
                FilterManager.getInstance().setFilter(filter);
                FilterManager.getInstance().commitFilters();
            }

            // query parameters: filter values, city and publish time range
            Map<String, String> paramsMap = new ArrayMap<>();
            paramsMap.putAll(filter.getValueMap());

            // The value map may lack a city because city entries were skipped above, so the
            // located city or its default is filled in.
            if (TextUtils.isEmpty(paramsMap.get("city"))) {
                paramsMap.put("city", LocationUtil.getCityOrDefault());
            }
            // Example: a record time of 1700000000123 ms becomes "1700000000-" followed by the
            // current time in seconds, so the window starts when the record was saved.
            paramsMap.put(publishTimeKey,
                    String.format(timeRangeFormat, Long.toString(record.time / 1000),
                            Long.toString(System.currentTimeMillis() / 1000))
            );

            // fetch the number of cars matching the record
            CarNumCtrl.fetchCarNumFound(paramsMap, new ResponseCallback<Integer>() {
                @Override
                public void onResult(@Nullable Integer data) {
                    // A response is kept only if savedRecord.filters still equals this record's
                    // list under List.equals; otherwise it is treated as stale and discarded.
                    if (data != null
                            && record.filters.equals(savedRecord.filters)) {
                        listCarNum = data;
                        EventDispatcher.post(new ChangedEvent(true));
                    }
                }

                @Override
                public void onFailure(@Nullable String msg) {
                    // On failure the error is only logged, and listCarNum keeps its previous
                    // value.
                    LogUtil.logValue(RECORD_KEY, "SearchFilterManager.getListCarNum fail");
                }
            });
        }
    }

    /**
     * 保存已选筛选.
     * <p>
     * 从给定筛选中取出除城市外的已选筛选，将其保存至缓存和存储文件中，
     * 有已选筛选时发送记录变化事件.
     * @param filter 当前的筛选.
     */
    void saveFilters(Filter filter) {

        if (filter != null) {
            List<FilterInfo> filters = new ArrayList<>();

            // Only types in ALL_TYPES are collected, in that order; the city type is skipped.
            for (FilterType type : FilterManager.ALL_TYPES) {
                if (type != FilterType.FILTER_CITY) {
                    Map<String, FilterInfo> infos = filter.getInfoMap(type);
                    if (infos != null) {
                        for (FilterInfo value : infos.values()) {
                            LogUtil.logValue(FilterParser.LOG_TAG, "Add new filter: " + value.toString());
                            filters.add(value);
                        }
                    }
                }
            }

            if (filters.isEmpty()) {

                // An empty selection keeps the previous filters and time but marks them
                // suppressed, so a later applyRecord will not push them into FilterManager; no
                // event is posted.
                savedRecord.suppressed = true;
                DataManager.getInstance().put(RECORD_KEY, savedRecord);
            } else {
                // True when no filters were held before this save.
                boolean notifyOnly = CollectionUtils.isEmpty(savedRecord.filters);

                savedRecord.filters = filters;
                savedRecord.time = System.currentTimeMillis();
                savedRecord.suppressed = false;

                // The old count belongs to the previous selection, so it is reset before listeners
                // hear of the change.
                listCarNum = 0;
                EventDispatcher.post(new ChangedEvent(notifyOnly));

                DataManager.getInstance().put(RECORD_KEY, savedRecord);
            }
        }
    }

    boolean hasSavedFilters() {
        return !CollectionUtils.isEmpty(savedRecord.filters);
    }

    @Nullable
    List<FilterInfo> getSavedFilters() {
        // Returns the live list, which may be null.
        return savedRecord.filters;
    }

    int getListCarNum() {
        return listCarNum;
    }

}
