/*
 * Loads the brand list for a city from the network and falls back to a copy kept both in memory
 * and in DataManager. On construction the singleton reads the persisted list once into memory.
 * Each successful fetch replaces the memory copy, persists it and records a timestamp in
 * ConfPrefs. The fallback is served only while that timestamp is within 15 minutes, so a stale
 * cache yields null instead of old data.
 */
package com.zaldevan.carapp.data.brandseries;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.storage.ConfPrefs;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

/**
 * 描述:品牌仓库的接口
 */
public class TuancheBrandRepository {
    /**
     * 15 * 60 * 1000 = 900000 ms, the fallback window that getCachedBrands checks.
     */
    private static final int CACHE_EXPIRE_MILLIS = 15 * 60 * 1000;
    private static final String BRANDS_CACHE_KEY = "cache_tuanche_brands";
    private static final String TIMESTAMP_CACHE_KEY = "cache_last_save_timestamp";

    /**
     * Created eagerly when the class loads, so the constructor's read of the persisted list starts
     * at that point.
     */
    private static TuancheBrandRepository INSTANCE = new TuancheBrandRepository();

    @Nullable
    private List<TuancheBrandResponse.Brand> cachedBrands = null;

    private TuancheBrandRepository() {
        // Until this read delivers a value, cachedBrands stays null, so a fetch that fails before
        // then falls back to null.
        DataManager.getInstance().get(
                BRANDS_CACHE_KEY,
                new TypeToken<List<TuancheBrandResponse.Brand>>() {
                }.getType()
        ).subscribe(new Subscriber() {
            // Read errors are ignored, and the memory cache simply stays empty.
            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onNext(Object dataEntryObject) {
                cacheFromEntry((DataEntry<List<TuancheBrandResponse.Brand>>) dataEntryObject);
            }

            @Override
            public void onCompleted()
            {

            }

            public void cacheFromEntry(DataEntry<List<TuancheBrandResponse.Brand>> entry) {
                // The null check keeps a fresher list saved by fetchBrands from being overwritten
                // by the older persisted copy if this read finishes later.
                if (cachedBrands == null && entry != null) {
                    cachedBrands = entry.content;
                }
            }
        });
    }

    public static TuancheBrandRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 拉取品牌数据。
     *
     * @param city 当前所在的城市
     * @return 获取到的品牌列表
     */
    public Observable<List<TuancheBrandResponse.Brand>> fetchBrands(@NonNull final String city) {
        // Double-brace initialisation creates an anonymous ArrayMap subclass holding only the city
        // parameter.
        Map<String, String> params = new ArrayMap<String, String>() {
            {
                put("city", city);
            }
        };
        return ApiUrls.request(ApiUrls.tuancheSeriesUrl, params, null, 0,
                TuancheBrandResponse.class)
                .map(new Func1<TuancheBrandResponse, List<TuancheBrandResponse.Brand>>() {
                    @Override
                    public List<TuancheBrandResponse.Brand> call(TuancheBrandResponse response) {
                        List<TuancheBrandResponse.Brand> result;
                        // A null, failed or invalid response falls back to the cache, which may
                        // itself be null. Only a good response refreshes the cache.
                        if (response == null || !response.isSuccess()
                                || !response.checkModelDataVaild()) {
                            // 数据无效时使用缓存
                            result = getCachedBrands();
                        } else {
                            saveBrands(response.getBrands());
                            result = response.getBrands();
                        }
                        return result;
                    }
                })
                .onErrorReturn(new Func1<Throwable, List<TuancheBrandResponse.Brand>>() {
                    @Override
                    public List<TuancheBrandResponse.Brand> call(Throwable throwable) {
                        return getCachedBrands();
                    }
                });
    }

    private void saveBrands(@Nullable List<TuancheBrandResponse.Brand> brands) {
        // A null list leaves the timestamp and both cache copies untouched.
        if (brands != null) {
            saveLastSaveTime(System.currentTimeMillis());
            cachedBrands = brands;
            DataManager.getInstance().put(BRANDS_CACHE_KEY, brands);
        }
    }

    @Nullable
    private List<TuancheBrandResponse.Brand> getCachedBrands() {
        // For example, a list saved 600000 ms ago is returned, while one saved 900001 ms ago gives
        // null even if it is still in memory.
        if (System.currentTimeMillis() - getLastSaveTime() <= CACHE_EXPIRE_MILLIS) {
            return cachedBrands;
        } else {
            return null;
        }
    }

    private long getLastSaveTime() {
        return ConfPrefs.getLong(TIMESTAMP_CACHE_KEY);
    }

    private void saveLastSaveTime(long timeMillis) {
        ConfPrefs.putLong(TIMESTAMP_CACHE_KEY, timeMillis);
    }
}
