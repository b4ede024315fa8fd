/*
 * Task tagged SAVE that writes a byte array to a file whose path is the task key's built string.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * 保存文件任务类
 */
public class SaveFileTask extends DataTask {

    @Nullable
    private byte[] bytes;

    /**
     * Only this private constructor takes params; the public one always passes null, so tasks
     * created from outside carry no params in their key.
     */
    private SaveFileTask(@NonNull String name,
                         @Nullable Map<String, String> params,
                         @Nullable byte[] bytes) {
        super(name, params);
        this.type = TaskType.SAVE;
        this.bytes = bytes;
    }

    public SaveFileTask(@NonNull String name,
                        @Nullable byte[] bytes) {
        this(name, null, bytes);
    }

    @Override
    public void execute() {
        // The key string doubles as the file path, so the name given to the constructor must be a
        // usable path.
        String filePath = key.buildKey();
        LogUtil.logValue("ZaldevanLog_data", "Save file: " + filePath);
        FileUtils.writeBytes(filePath, bytes);
    }
}
