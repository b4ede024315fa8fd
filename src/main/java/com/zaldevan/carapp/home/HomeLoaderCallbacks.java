/*
 * Adds loader start, per-item filtering and next-page checks to LoaderManager callbacks.
 */
package com.zaldevan.carapp.home;

import android.support.v4.app.LoaderManager;

public interface HomeLoaderCallbacks<T> extends LoaderManager.LoaderCallbacks<T> {

    void initLoader(LoaderManager supportLoaderManager);

    boolean filter(T carModel);

    boolean hasNextPage();

}
