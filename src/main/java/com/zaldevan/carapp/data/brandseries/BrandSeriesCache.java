/*
 * Process-wide holder for the latest brand-series list, built on a BehaviorSubject. Each new
 * subscriber first gets the most recent list and then every later one. Callers push lists with
 * setBrandSeries and read them through observeBrandSeries.
 */
package com.zaldevan.carapp.data.brandseries;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * 品牌车系数据缓存。
 */
public class BrandSeriesCache {

    private BehaviorSubject<List<BrandSeries>> subject;

    private BrandSeriesCache() {
        subject = BehaviorSubject.create();
    }

    private static final class SingletonHolder {
        private static final BrandSeriesCache INSTANCE = new BrandSeriesCache();
    }

    public static BrandSeriesCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @NonNull
    @UiThread
    public Observable<List<BrandSeries>> observeBrandSeries() {
        // onTerminateDetach drops the reference to the downstream subscriber once the stream ends
        // or is unsubscribed.
        return subject.asObservable().onTerminateDetach();
    }


    @UiThread
    public void setBrandSeries(@Nullable List<BrandSeries> brandSeries) {
        // removeInvalidModels is applied before the list is emitted. Its return value is unused,
        // so subscribers receive the same list object the caller passed in.
        ValidationUtil.removeInvalidModels(brandSeries);
        subject.onNext(brandSeries);
    }


}
