/*
 * Process-wide entry point for cached data. Removals and writes are enqueued as tasks on one
 * ThreadPoolTaskQueue. get builds a DataKey from key and params and reads it from the asset
 * source, then from the file source, on that queue's executor. It turns each DataRecord into a
 * DataEntry by parsing the JSON content into the requested Type, and delivers results on the
 * Android main thread. Because concat is used, everything the asset source emits reaches the
 * subscriber before anything from the file source.
 */
package com.zaldevan.carapp.business.datacache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.datasource.asset.AssetDataSource;
import com.zaldevan.carapp.business.datasource.file.FileDataSource;
import com.zaldevan.carapp.business.datasource.task.DataTaskQueue;
import com.zaldevan.carapp.business.datasource.task.RemoveCacheTask;
import com.zaldevan.carapp.business.datasource.task.SaveFileTask;
import com.zaldevan.carapp.business.datasource.task.SaveObjectTask;
import com.zaldevan.carapp.business.datasource.task.ThreadPoolTaskQueue;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.Map;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 数据管理类
 */
public class DataManager {
    private DataManager() { }

    @NonNull
    private DataTaskQueue store = new ThreadPoolTaskQueue();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DataManager instance = null;

    /**
     * 删除存储的数据
     * @param key 数据的唯一键值
     */
    public void remove(String key) {
        // The removal task is given null params.
        store.enqueue(new RemoveCacheTask(key, null));
    }

    /**
     * 存储数据
     * @param key 数据的唯一键值
     * @param params 参数，可以为null
     * @param data 要存储的对象
     */
    public void put(@NonNull String key, @Nullable Map<String, String> params, @Nullable Object data) {
        store.enqueue(new SaveObjectTask(key, params, data));
    }

    /**
     * 存储数据
     * @param key 数据的唯一键值
     * @param data 要存储的对象
     */
    public void put(@NonNull String key, @Nullable Object data) {
        // Passes null params, as get(key, type) does.
        put(key, null, data);
    }

    /**
     * 存储数据
     * @param key 数据的唯一键值
     * @param bytes 要存储数据的字节流
     */
    public void putBytes(@NonNull String key, @Nullable byte[] bytes) {
        // Raw bytes go to SaveFileTask rather than SaveObjectTask, and take no params.
        store.enqueue(new SaveFileTask(key, bytes));
    }

    /**
     * 获取数据
     * @param key 数据的唯一键值
     * @param params 参数，用于生成数据的键值
     * @param type 获取数据时用于Json转换的Type
     * @param <T> 返回的数据类型
     * @return 存储了数据的Observable对象
     */
    public<T> rx.Observable<DataEntry<T>> get(@NonNull final String key, @Nullable Map<String, String> params, @NonNull final Type type) {
        // The key and params are combined once, and the same DataKey is handed to both sources.
        final DataKey dataKey = DataKey.of(key, params);

        // 依次从asset和file读取数据
        return rx.Observable.concat(
                AssetDataSource.getInstance().read(dataKey),
                FileDataSource.getInstance().read(dataKey))
                .subscribeOn(Schedulers.from(store.getExecutor()))
                .map(new Func1<DataRecord, DataEntry<T>>() {
                    @Override
                    public DataEntry<T> call(@NonNull DataRecord dataRecord) {
                        // Logs every record read, content included, under DataLogConfig.TAG.
                        LogUtil.logValue(DataLogConfig.TAG, "get data: " + key + " " + dataRecord.toString());
                        DataEntry<T> dataEntry = new DataEntry<>();
                        dataEntry.date = dataRecord.date;
                        // Parsed with the caller's Type. DataRecord.content is nullable.
                        dataEntry.content = JsonUtil.fromJson(dataRecord.content, type);
                        dataEntry.source = dataRecord.source;
                        return dataEntry;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取数据
     * @param key 数据的唯一键值
     * @param type 获取数据时用于Json转换的Type
     * @param <T> 返回的数据类型
     * @return 存储了数据的Observable对象
     */
    public<T> rx.Observable<DataEntry<T>> get(@NonNull String key, @NonNull Type type) {
        return get(key, null, type);
    }

    public static DataManager getInstance() {
        // The first check skips locking once the instance exists. The second, under the lock,
        // makes two racing threads create only one instance.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }
}
