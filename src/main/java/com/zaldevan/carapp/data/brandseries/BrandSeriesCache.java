package com.zaldevan.carapp.data.brandseries;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.model.common.BrandSeries;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.List;

import rx.Observable;
import rx.j.b_2;

/**
 * 品牌车系数据缓存。
 */
public class BrandSeriesCache {

    private b_2<List<BrandSeries>> subject;

    private BrandSeriesCache() {
        subject = b_2.J();
    }

    /**
     * The holder class creates the single instance on the first getInstance call, and the JVM
     * makes that class initialization thread-safe.
     */
    private static final class SingletonHolder {
        private static final BrandSeriesCache INSTANCE = new BrandSeriesCache();
    }

    public static BrandSeriesCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @NonNull
    @UiThread
    public Observable<List<BrandSeries>> observeBrandSeries() {
        return subject.g().v();
    }


    @UiThread
    public void setBrandSeries(@Nullable List<BrandSeries> brandSeries) {
        ValidationUtil.validate(brandSeries);
        subject.a_(brandSeries);
    }


}
