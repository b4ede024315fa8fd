/*
 * Task that deletes the entry for its key from the FileDataSource cache when run; construction
 * only records the key and the REMOVE type.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.datasource.file.FileDataSource;

import java.util.Map;

/**
 * 清除缓存任务的工作类
 */
public class RemoveCacheTask extends DataTask {
    public RemoveCacheTask(@NonNull String name,
                           @Nullable Map<String, String> params) {
        super(name, params);
        this.type = TaskType.REMOVE;
    }

    @Override
    public void execute() {
        // Runs on the queue's executor thread, so the cache delete stays off the thread that
        // enqueued it.
        FileDataSource.getInstance().delete(key);
    }
}
