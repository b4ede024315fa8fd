/*
 * Task that stores any object in the file cache. On execute it wraps the object's JSON in a new
 * DataRecord stamped with the current time and the key's params. It then hands the record to
 * FileDataSource.write, which tags it FILE and persists it under the same key.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.datacache.DataRecord;
import com.zaldevan.carapp.business.datasource.file.FileDataSource;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * 保存缓存数据任务的工作类
 *
 */
public class SaveObjectTask extends DataTask {

    @Nullable
    private Object value;

    public SaveObjectTask(@NonNull String name,
                          @Nullable Map<String, String> params,
                          @Nullable Object value) {
        super(name, params);
        this.type = TaskType.SAVE;
        this.value = value;
    }


    @Override
    public void execute() {
        DataRecord dataRecord = new DataRecord();
        dataRecord.date = System.currentTimeMillis();
        // The value is serialized here, on the executor thread, not when the task is created, so
        // changes made to the object after enqueue but before execution are what get saved.
        dataRecord.content = JsonUtil.toJson(this.value);
        // Copying the key's params into the record keeps them available to whoever reads the
        // record back.
        dataRecord.additionalParams = key.getParams();

        LogUtil.logValue("ZaldevanLog_data", "Put object: " + dataRecord.content);
        FileDataSource.getInstance().write(key, dataRecord);
    }
}
