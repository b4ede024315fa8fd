/*
 * Reads bundled asset files as one-shot RxJava streams: read opens the asset whose path is the
 * key's built string, loads it as text and emits a single DataRecord tagged ASSET, then completes.
 * A missing or unreadable asset is logged, and an empty DataRecord is still emitted instead of an
 * error. The subscriber therefore gets exactly one record per subscription unless it has
 * unsubscribed. Writes and deletes do nothing, so this is a read-only store behind the shared
 * DataStore interface.
 */
package com.zaldevan.carapp.business.datasource.asset;

import android.os.Process;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.business.datacache.DataKey;
import com.zaldevan.carapp.business.datacache.DataRecord;
import com.zaldevan.carapp.business.datacache.DataStore;
import com.zaldevan.carapp.business.datasource.file.FileDataSource;
import com.zaldevan.carapp.business.datasource.origin.DataSourceType;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.IoUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * 内置预设文件Assets数据/"获取数据"/“配置数据”
 */
public class AssetDataSource implements DataStore {
    /**
     * Lazily created single instance; it is volatile so the double-checked null test in
     * getInstance sees a fully built object.
     */
    private static volatile AssetDataSource instance;

    public static AssetDataSource getInstance() {
        if (instance == null) {
            synchronized (FileDataSource.class) {
                if (instance == null) {
                    instance = new AssetDataSource();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<DataRecord> read(@NonNull final DataKey key) {
        // Observable.create defers the asset read until subscription, so each subscriber triggers
        // a fresh read on whatever thread it subscribes on.
        return Observable.create(new Observable.OnSubscribe<DataRecord>() {
            @Override
            public void call(Subscriber<? super DataRecord> subscriber) {
                // Skips the read entirely when the subscriber has already gone.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                String filePath = key.buildKey();
                BufferedInputStream inputStream = null;
                DataRecord dataRecord = null;
                try {
                    inputStream = new BufferedInputStream(CarApp.getInstance().getAssets().open(filePath));
                    String content = IoUtils.readToString(inputStream);
                    LogUtil.logValue("ZaldevanLog_data", "get predefined asset file content:  " + filePath + content + ' ' + Process.myTid());
                    dataRecord = new DataRecord();
                    dataRecord.content = content;
                    // date records when the asset was read, not how old the asset is.
                    dataRecord.date = System.currentTimeMillis();
                    dataRecord.additionalParams = null;
                } catch (FileNotFoundException e) {
                    LogUtil.logValue("ZaldevanLog_data", "predefined asset file " + filePath + " is not found " + Process.myTid());
                } catch (IOException e) {
                    LogUtil.logValue("ZaldevanLog_data", "read predefined asset file " + filePath + " error " + e);
                } finally {
                    if (inputStream != null) {
                        IoUtils.closeQuietly(inputStream);
                    }
                }
                // Checked again after the read, because the subscriber may have unsubscribed while
                // the file was loading.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // After a FileNotFoundException or IOException, dataRecord is still null here, and
                // an empty record is emitted in place of onError, so callers must inspect the
                // record to notice the failure.
                if (dataRecord == null) {
                    dataRecord = new DataRecord();
                }
                dataRecord.source = DataSourceType.ASSET;
                subscriber.onNext(dataRecord);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void write(@NonNull DataKey key, @NonNull DataRecord dataRecord) {
        // Do nothing, emty implemention
    }

    @Override
    public void delete(@NonNull DataKey key) {
        // Do nothing, emty implemention
    }

    private AssetDataSource() {
        // DO NOTHING
    }
}
