package com.zaldevan.carapp.business.datacache;

import android.support.annotation.NonNull;

/**
 * A storage backend addressed by DataKey; DataManager reads from asset and file sources through
 * it.
 */
public interface DataStore {
    /**
     * 读取数据
     * @param key 数据的唯一键值
     * @return 存储了数据的Observable对象
     */
    rx.Observable<DataRecord> read(@NonNull DataKey key);

    /**
     * 写入数据
     * @param key 数据的唯一键值
     * @param data 要写入的数据
     */
    void write(@NonNull DataKey key, @NonNull DataRecord data);

    /**
     * 删除数据
     * @param key 数据的唯一键值
     */
    void delete(@NonNull DataKey key);
}
