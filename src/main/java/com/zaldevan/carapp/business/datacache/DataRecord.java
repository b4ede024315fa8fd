/*
 * Raw stored form of a cached item: its content as a JSON string, plus a timestamp, extra params
 * and the source it came from. DataManager.get parses the content into a DataEntry. Unlike
 * DataEntry.toString, this toString includes the content.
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
public class DataRecord {
    public long date;
    @Nullable
    public Map<String, String> additionalParams;
    @Nullable
    public String content; // 数据内容
    /**
     * Starts as DEFAULT, so it has a value even when a source does not set it.
     */
    @NonNull
    public DataSourceType source = DataSourceType.DEFAULT; // 数据来源

    @Override
    public String toString() {
        return "date: " + date + " additionalParams: " + JsonUtil.toJson(additionalParams)
                + " content: " + content + " source: " + source;
    }
}
