/*
 * Runs an ActiveAndroid select in the background for the model type mapped from a content URI and
 * hands the row list to a subclass, which converts it to the loader's result type. A content
 * observer on that URI forces a reload when the data changes. The last delivered result is cached
 * so that onStartLoading only queries again when there is no cache or a change was flagged.
 * onReset stops loading, clears the cache and unregisters the observer.
 */
package com.activeandroid.content;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDatabaseLoader<T> extends AsyncTaskLoader<T> {
    private static final String TAG = "acme_loader";

    /**
     * Registered on mUri; on a change the loader framework reloads at once if started, or flags
     * the change so takeContentChanged returns true on the next start.
     */
    private final Loader.ForceLoadContentObserver mObserver;
    /**
     * Last result delivered while not reset; onReset sets it back to null.
     */
    @NonNull
    private T mData;

    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private Object[] mSelectionArgs;
    private String mSortOrder;

    public AbstractDatabaseLoader(Context context,
                                  Uri uri,
                                  String[] projection,
                                  String selection,
                                  String[] selectionArgs,
                                  String sortOrder) {
        super(context);
        mObserver = new Loader.ForceLoadContentObserver();
        mUri = uri;
        // Passing true also reports changes to URIs below mUri. The observer is only unregistered
        // in onReset, so a loader that is never reset keeps it registered.
        getContext()
                .getContentResolver()
                .registerContentObserver(mUri,
                        true, mObserver);
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    public T loadInBackground() {
        LogUtil.logValue(TAG, "Begin load in background " + mUri);
        T result;
        // A URI with no mapped model type still yields a result, because convertResult gets an
        // empty list instead of query rows.
        Class type = ContentProvider.getModelType(getmUri());
        if (type == null) {
            LogUtil.log("The type of AbstractDatabaseLoader's uri is null!!!, This should not happen, the uri is " + getmUri());
            result = convertResult(new ArrayList());
        } else {
            From from = new Select(getmProjection()).from(type);
            String selection = getmSelection();
            Object[] selectionArgs = getmSelectionArgs();
            String sortOrder = getmSortOrder();
            // Arguments are bound only with a non-empty selection; a null or empty selection drops
            // any arguments and queries the whole table.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                from.where(selection, selectionArgs);
            } else if (!TextUtils.isEmpty(selection)) {
                from.where(selection);
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                from.orderBy(sortOrder);
            }
            // The raw row list from execute goes to the subclass unchanged.
            result = convertResult(from.execute());
        }
        return result;
    }

    @Override
    public void deliverResult(T data) {
        LogUtil.logValue(TAG, "Try to deliver result " + mUri);
        // Results that arrive after a reset are dropped and not cached.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so a later start can reuse it without a query.
        mData = data;
        if (isStarted()) {
            LogUtil.logValue(TAG, "Begin deliver result " + mUri);
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        LogUtil.logValue(TAG, "OnStartLoading " + mUri);
        // Reload when nothing is cached yet, or when the observer saw a change while the loader
        // was stopped.
        if (mData == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stopping first cancels any running load before the cache and observer are released.
        onStopLoading();
        mData = null;
        getContext()
                .getContentResolver()
                .unregisterContentObserver(mObserver);
    }

    @Override
    protected void onStopLoading() {
        LogUtil.logValue(TAG, "onStopLoading " + mUri);
        super.onStopLoading();
        // A load still in progress when the loader stops is cancelled; the next start decides
        // again whether to reload.
        cancelLoad();
    }

    public Uri getmUri() {
        return mUri;
    }

    public String[] getmProjection() {
        return mProjection;
    }

    public String getmSelection() {
        return mSelection;
    }

    public Object[] getmSelectionArgs() {
        return mSelectionArgs;
    }

    public String getmSortOrder() {
        return mSortOrder;
    }

    /**
     * Receives either the executed query's rows or an empty list when the URI has no model type.
     * It runs on the loader's background thread.
     */
    protected abstract T convertResult(List res);
}
