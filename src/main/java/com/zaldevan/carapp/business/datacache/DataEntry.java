/*
 * Typed result handed out by DataManager.get: the stored date and source, with the JSON content
 * already parsed into T. toString leaves the content out.
 */
package com.zaldevan.carapp.business.datacache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Map;

/**
 * 数据实体对象
 */
@NoProguard
public class DataEntry<T> {
    /**
     * Copied from DataRecord.date by DataManager.get.
     */
    public long date;
    @Nullable
    public Map<String, String> additionalParams;
    @Nullable
    public T content; // 数据内容
    @NonNull
    public DataSourceType source = DataSourceType.DEFAULT; // 数据来源

    @Override
    public String toString() {
        return "Date: " + date + " additionalParams: " + JsonUtil.toJson(additionalParams)
                + " source: " + source.toString();
    }
}
