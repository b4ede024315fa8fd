/*
 * Loads every stored city record through an ActiveAndroid ModelLoader and forwards the result to a
 * listener. The loader is registered with the activity's support LoaderManager, and startLoading
 * must be called to begin. Because initLoader is called with a fixed id, a repeated call on the
 * same manager reuses the existing loader instead of creating a new one. Only non-null, non-empty
 * results reach onCitiesLoaded, while a reset is forwarded whenever a listener is set.
 */
package com.zaldevan.carapp.ui.fragment.citydata;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.zaldevan.carapp.model.list.CompleteCityModel;

import java.util.List;

public class CityLoader implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID = 1;
    private FragmentActivity activity;
    private CityLoadListener listener;

    public CityLoader(FragmentActivity activity, CityLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startLoading() {
        activity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<CompleteCityModel>> onCreateLoader(int id, Bundle bundle) {
        return new ModelLoader<>(
                activity,
                ContentProvider.createUri(CompleteCityModel.class, null),
                null,
                null,
                null,
                "firstChar"
        );
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type hands the result over as Object, so it is cast back to the
        // city list here.
        deliverCities(loader, (List<CompleteCityModel>) data);
    }

    public void deliverCities(Loader<List<CompleteCityModel>> loader, List<CompleteCityModel> data) {
        // A null or empty result is dropped without notice, so the listener keeps whatever it last
        // received.
        if (data != null && !data.isEmpty() && listener != null) {
            listener.onCitiesLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (listener != null) {
            listener.onCitiesReset();
        }
    }

    public interface CityLoadListener {

        void onCitiesLoaded(List<CompleteCityModel> data);

        void onCitiesReset();

    }

}
