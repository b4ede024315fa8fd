/*
 * Stores one followed search filter together with its newest matching cars, in the subscription
 * table keyed uniquely by action_id. The filter map and car list cannot be columns, so
 * addExtraInfo writes them as JSON into filterStr and latestCarStr before saving. getFilter and
 * getLatest_car decode those strings on first access and cache the result. setItemNotNew clears
 * both new-item counters.
 */
package com.zaldevan.carapp.model.mine;

import android.support.annotation.Nullable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 关注更新
 */
@NoProguard
@Table(name = "subscription", id = "_id")
public class Subscription extends AbstractModel implements ValidatableModel {

    private static final int NO_MORE = 0;
    private List<ScanRecord> latest_car;
    private Map<String, String> filter;


    // 说明下,增加这么几个字段的原因是因为 Map 这类数据无法入库,所以必须转一次数据
    @Column
    private String filterStr;
    @Column
    private String latestCarStr;

    @Column(unique = true)
    private int action_id;  //  用于做主键

    @Column
    private int new_car_count;
    @Column
    private int more;

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public void setFilter(Map<String, String> filter) {
        this.filter = filter;
    }

    public void setNew_car_count(int new_car_count) {
        this.new_car_count = new_car_count;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void setLatest_car(List<ScanRecord> latest_car) {
        this.latest_car = latest_car;
    }

    public int getAction_id() {
        return action_id;
    }

    @Nullable
    public Map<String, String> getFilter() {
        if (filter == null) {
            filter = JsonUtil.fromJson(filterStr, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return filter;
    }

    public int getNew_car_count() {
        return new_car_count;
    }

    public int getMore() {
        return more;
    }

    public List<ScanRecord> getLatest_car() {
        if (latest_car == null) {
            latest_car = JsonUtil.fromJson(latestCarStr, new TypeToken<List<ScanRecord>>() {
            }.getType());
        }
        return latest_car;
    }

    @Override
    public void addExtraInfo() {
        if (latest_car != null) {
            // Unlike OrderProcess, both JSON columns are overwritten on every call whenever the
            // object is non-null, so each string follows the latest list or map, even an empty
            // one.
            latestCarStr = JsonUtil.toJson(latest_car);
        }
        if (filter != null) {
            filterStr = JsonUtil.toJson(filter);
        }
    }

    @Override
    public boolean checkModelDataVaild() {
        // Only the in-memory filter is checked, not filterStr, so a record loaded from the table
        // reads as invalid until getFilter has decoded it.
        return filter != null && filter.size() > 0;
    }

    public String getFilterStr() {
        return filterStr;
    }

    public void setFilterStr(String filterStr) {
        this.filterStr = filterStr;
    }

    public String getLatestCarStr() {
        return latestCarStr;
    }

    public void setLatestCarStr(String latestCarStr) {
        this.latestCarStr = latestCarStr;
    }

    /**
     * Resets both counters to zero through the setters, more to NO_MORE and new_car_count to 0.
     */
    public void setItemNotNew() {
        setMore(NO_MORE);
        setNew_car_count(0);
    }
}
