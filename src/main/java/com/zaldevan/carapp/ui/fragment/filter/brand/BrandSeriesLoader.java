/*
 * Loads BrandSeries rows whose brand_type equals either of two given values through the support
 * LoaderManager, and hands them to a callback. load starts or reuses loader id 2 on the activity.
 * onCreateLoader builds an ActiveAndroid ModelLoader that uses filterTypes as its two query
 * arguments, and results and resets are forwarded to BrandSeriesCallback.
 */
package com.zaldevan.carapp.ui.fragment.filter.brand;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.model.common.BrandSeries;

import java.util.List;

public class BrandSeriesLoader implements LoaderManager.LoaderCallbacks<List<BrandSeries>> {

    /**
     * Must differ from the other loaders on the same activity's LoaderManager; HotWordLoader uses
     * 1.
     */
    private static final int LOADER_ID = 2;

    private FragmentActivity activity;
    private BrandSeriesCallback callback;
    private String[] filterTypes;

    @Override
    public void onLoadFinished(Loader<List<BrandSeries>> brandSeriesLoader,
                               List<BrandSeries> brandSeries) {
        deliverResults(brandSeriesLoader, brandSeries);
    }

    public interface BrandSeriesCallback {
        void onReset();

        void onLoaded(List<BrandSeries> result);
    }

    public BrandSeriesLoader(FragmentActivity activity, String[] filterTypes,
                             BrandSeriesCallback callback) {
        this.activity = activity;
        this.filterTypes = filterTypes;
        this.callback = callback;
    }

    public void load() {
        // initLoader reuses an existing loader with this id, so a repeated call delivers the last
        // result again instead of creating a new loader.
        activity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<BrandSeries>> onCreateLoader(int id, Bundle args) {
        // filterTypes supplies the values for the two placeholders in the where clause, and no
        // sort order is given.
        return new ModelLoader<List<BrandSeries>>(activity,
                ContentProvider.createUri(BrandSeries.class, null), null,
                "brand_type=? or brand_type=?",
                filterTypes, null);
    }

    public void deliverResults(Loader<List<BrandSeries>> loader, List<BrandSeries> data) {
        // Unlike HotWordLoader, null or empty results are passed on unchanged.
        if (callback != null) {
            callback.onLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<BrandSeries>> listLoader) {
        if (callback != null) {
            callback.onReset();
        }
    }
}
