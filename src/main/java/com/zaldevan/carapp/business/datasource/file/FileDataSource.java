/*
 * Persists DataRecords as JSON text in a two-level cache, held in memory up to a byte limit and on
 * disk, keyed by each DataKey's built string. write stamps the record as FILE, serializes it and
 * stores it. read looks the text up, parses it back and emits one record tagged FILE, or an empty
 * record when parsing yields null. delete drops the entry. The task classes reach this singleton
 * from the queue's worker thread.
 */
package com.zaldevan.carapp.business.datasource.file;

import android.os.Process;
import android.support.annotation.NonNull;

import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.zaldevan.carapp.business.datacache.DataKey;
import com.zaldevan.carapp.business.datacache.DataRecord;
import com.zaldevan.carapp.business.datacache.DataStore;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;

import rx.Observable;
import rx.Subscriber;

/**
 * 【文件缓存】
 */
public class FileDataSource implements DataStore {
    /**
     * Passed as the cache id to the DualCache builder, alongside version 1.
     */
    private static final String cacheSuffix = "_file";
    /**
     * Memory-level cap: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int maxCacheBytes = 10 * 1024 * 1024;
    /**
     * Limit handed to the disk level; Integer.MAX_VALUE (2,147,483,647) puts no practical bound on
     * it from this side.
     */
    private static final int maxCount = Integer.MAX_VALUE;
    @NonNull
    private DualCache<String> cache;
    private static volatile FileDataSource instance;

    public static FileDataSource getInstance() {
        if (instance == null) {
            synchronized (FileDataSource.class) {
                if (instance == null) {
                    instance = new FileDataSource();
                }
            }
        }
        return instance;
    }

    private FileDataSource() {
        // One converter serves both the memory and disk levels, so both levels hold the same JSON
        // text.
        CacheSerializer<String> jsonConverter = new JsonConverter<>(String.class);
        cache = new com.vincentbrison.openlibraries.android.dualcache.Builder<>(cacheSuffix, 1, String.class)
                .enableLog()
                .useSerializerInRam(maxCacheBytes, jsonConverter)
                .useSerializerInDisk(maxCount, true, jsonConverter, CarApp.getInstance())
                .build();
    }

    @Override
    public Observable<DataRecord> read(@NonNull final DataKey key) {
        return Observable.create(new Observable.OnSubscribe<DataRecord>() {
            @Override
            public void call(Subscriber<? super DataRecord> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                String cacheKey = key.buildKey();
                String content = cache.get(cacheKey);
                LogUtil.logValue("ZaldevanLog_data", "get from file cache: " + cacheKey + ' ' + content + ' ' + Process.myTid());
                // The cached text is the JSON of a whole DataRecord and is parsed back here; when
                // this yields null, an empty record is emitted below.
                DataRecord dataRecord = (DataRecord) JsonUtil.fromJson(content, (Type) DataRecord.class);
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                if (dataRecord == null) {
                    dataRecord = new DataRecord();
                }
                // source is overwritten whatever was stored, so every emitted record reports FILE.
                dataRecord.source = DataSourceType.FILE;
                subscriber.onNext(dataRecord);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void write(@NonNull DataKey key, @NonNull DataRecord dataRecordBridge) {
        // Setting source before serializing makes the stored JSON carry FILE as well, and it also
        // changes the caller's record object.
        dataRecordBridge.source = DataSourceType.FILE;
        String content = JsonUtil.toJson(dataRecordBridge);

        String cacheKey = key.buildKey();
        LogUtil.logValue("ZaldevanLog_data", "Save file: " + cacheKey + ' ' + content);
        cache.put(cacheKey, content);
    }

    @Override
    public void delete(@NonNull DataKey key) {
        String cacheKey = key.buildKey();
        cache.delete(cacheKey);
    }

    /**
     * Adapts JsonUtil to DualCache's serializer interface for one fixed target class.
     */
    private static class JsonConverter<T> implements CacheSerializer<T> {

        private final Class<T> type;

        private JsonConverter(Class<T> type) {
            this.type = type;
        }

        @Override
        public T fromString(String value) {
            return JsonUtil.fromJson(value, (Type) type);
        }

        @Override
        public String toString(T value) {
            return JsonUtil.toJson(value);
        }
    }
}
