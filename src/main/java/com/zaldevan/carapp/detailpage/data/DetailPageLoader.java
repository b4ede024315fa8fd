/*
 * Loads detail data for a car from the local car_detail_info table through a CursorLoader, and
 * from the network when no usable cached row exists. Each request gets a CursorLoaderCallback,
 * kept in fetchers under its loaderId. On each cursor delivery the callback either posts cached
 * data as a PageSection, posts a TextEntry on failure, or starts one NetworkFetchTask. A
 * successful network result is posted, then saved on an AsyncTask that replaces that car's row,
 * trims the table and stamps ctime. logId and dfr are consumed by the next network fetch and then
 * cleared.
 */
package com.zaldevan.carapp.detailpage.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.detailpage.info.PageSection;
import com.zaldevan.carapp.detailpage.info.TextEntry;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.List;

/**
 * Detail page data loader.
 * Try to load data from cache, if cache failed or expired, load it online.
 * And, call back when some data got.
 */
public class DetailPageLoader {

    /**
     * Deletes every row whose car_id is not among the 100 most recent by ctime. It runs after each
     * network save to bound the cache size.
     */
    private static final String DELETE_OLD_DATA_SQL =
            "DELETE FROM car_detail_info WHERE car_id not in "
                    + "(select car_id from car_detail_info order by ctime DESC limit " + 100 + ")";
    /**
     * Shared by all fetch tasks, so one save's delete, trim and insert steps cannot interleave
     * with another's.
     */
    private static final Object DB_LOCK = new Object();
    /**
     * Live callbacks keyed by loaderId. startFetch adds entries; cancelFetch and cancelAll cancel
     * and remove them.
     */
    private SparseArray<CursorLoaderCallback> fetchers = new SparseArray<>();
    private Activity activity;
    /**
     * Cache lifetime in milliseconds, added to a row's ctime. With the default 0, expireTime
     * equals ctime, which is already past, so any cached row counts as expired whenever the
     * network is available.
     */
    public static long maxAge = 0;
    /**
     * One-shot extras handed to the next network fetch and then set back to null in deliverCursor.
     */
    private String logId;
    private String dfr;


    public DetailPageLoader(Activity p) {
        activity = p;
    }

    public boolean isActivityAvailable() {
        return activity != null;
    }

    /**
     * Cancelling destroys the request's loader and marks its network task canceled. An id with no
     * callback is ignored.
     */
    public void cancelFetch(DetailPageActivity.DetailPageRequest request) {
        CursorLoaderCallback callback = fetchers.get(request.loaderId);
        if (callback != null) {
            LogUtil.logValue("detailpagelog", "cancel data fetcher " + request.loaderId
                    + ", carId is " + request.carId);
            callback.cancel();
            fetchers.remove(request.loaderId);
        }
    }

    public void startFetch(LoaderManager lm, @NonNull DetailPageActivity.DetailPageRequest request) {
        if (isActivityAvailable()) {
            CursorLoaderCallback fetcher = new CursorLoaderCallback(request, lm);
            // Stored before starting, so cancelFetch and cancelAll can reach the callback even
            // while its loader is running.
            fetchers.append(request.loaderId, fetcher);
            fetcher.start(lm);
        }
    }

    /**
     * Offline, returns false whatever the data, so the cache is used. Online with no row or no
     * ctime, returns true. Otherwise returns true only once ctime + maxAge has passed. Example:
     * ctime 1000, maxAge 500 gives expireTime 1500; at 1400 there is no reload, at 1600 there is.
     */
    private boolean shouldReload(@Nullable DetailPageModel data) {
        boolean should = true;
        if (!ImageUrlUtil.isNetworkAvailable()) {
            should = false;
        } else if (data != null && data.ctime != null) {
            long expireTime = data.ctime + maxAge;
            if (System.currentTimeMillis() < expireTime) {
                should = false;
            }
            LogUtil.logValue("detailpagelog", "MaxAge is " + maxAge
                    + ",expireTime is :" + expireTime + ", currentTime is:" + System
                    .currentTimeMillis()
                    + ", should reload ? " + should);
        }
        return should;
    }

    /**
     * Cancels each callback (destroying its loader and marking its task canceled), then empties
     * the map.
     */
    public void cancelAll() {
        if (fetchers.size() > 0) {
            for (int i = 0; i < fetchers.size(); i++) {
                fetchers.valueAt(i).cancel();
            }
            fetchers.clear();
        }
    }

    public void setDfr(@Nullable String dfr) {
        this.dfr = dfr;
    }

    public void setLogId(@Nullable String logId) {
        this.logId = logId;
    }

    /**
     * Ties one request's CursorLoader to at most one network fetch. reloading is set when the
     * fetch starts and never reset, so later cursor deliveries, such as after the save changes the
     * table, always take the cache branch.
     */
    private class CursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        private boolean canceled;
        private boolean reloading;
        private DetailPageActivity.DetailPageRequest request;
        private LoaderManager loaderManager;
        private NetworkFetchTask fetchTask;

        /**
         * Idempotent. Destroying the loader stops further cursor deliveries, and cancelling the
         * task makes its eventual response be dropped.
         */
        public void cancel() {
            if (!canceled) {
                canceled = true;
                loaderManager.destroyLoader(request.loaderId);
                if (fetchTask != null) {
                    fetchTask.cancel();
                    fetchTask = null;
                }
            }
        }

        public CursorLoaderCallback(@NonNull DetailPageActivity.DetailPageRequest p,
                                    LoaderManager lm) {
            request = p;
            loaderManager = lm;
        }

        public void start(LoaderManager lm) {
            canceled = false;
            LogUtil.logValue("detailpagelog", "initLoader " + request.loaderId + " " + request.carId);
            // initLoader reuses an existing loader with the same id if one exists, instead of
            // creating a new query.
            loaderManager.initLoader(request.loaderId, null, this);
        }

        /**
         * Queries DetailPageModel rows whose car_id equals the request's carId. Any other id
         * returns a null loader.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cl = null;
            // build cursor here.
            if (id == request.loaderId) {
                String carId = request.carId;
                Uri uri = ContentProvider
                        .createUri(DetailPageModel.class, null);
                cl = new CursorLoader(activity, uri, null, "car_id=?", new String[]{carId}, null);
            }
            return cl;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            deliverCursor(loader, data);
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor data) {
            int loaderId = loader.getId();
            // Ignores cursors for other loader ids, and all cursors once no activity is held.
            if (loaderId != request.loaderId || !isActivityAvailable()) {
                return;
            }
            List<DetailPageModel> ds = null;
            if (data != null) {
                ds = SQLiteUtils.processCursor(DetailPageModel.class, data);
            }
            LogUtil.logValue("detailpagelog", "database load finished " + loaderId);
            // True only when a cached row exists and shouldReload judges it fresh; only the first
            // row is considered. With an empty table this is false even offline, so a fetch is
            // still attempted.
            boolean should = !(ds == null || ds.isEmpty()) && !shouldReload(ds.get(0));
            // The non-short-circuit & gives the same result as && here. The network branch runs
            // when the cache is unusable and this callback has not yet started a fetch.
            if (!should & !reloading) {
                LogUtil.logValue("detailpagelog", loaderId
                        + " should reload data from source");

                if (fetchTask != null) {
                    fetchTask.cancel();
                }
                reloading = true;
                // Extras are captured from the loader's current logId and dfr and then cleared, so
                // only this one fetch sends them.
                fetchTask = new NetworkFetchTask(request.carId, request.loaderId,
                        new DetailPageApi.RequestExtras(logId, dfr));
                // clear extra params.
                logId = null;
                dfr = null;
                // run is called directly on the current thread, not on a new thread.
                fetchTask.run();
            } else {
                // When a fetch was already started, ds may still be empty here; model is then null
                // and a TextEntry is posted below.
                DetailPageModel model = ds == null || ds.isEmpty() ? null : ds.get(0);
                // Cached data is posted unless the network task has already posted fresh data.
                // Example: after the network save the table changes, the cursor is delivered
                // again, finished is true, and the repost is skipped.
                boolean shouldPost = fetchTask == null || !fetchTask.isFinished();
                if (!shouldPost) {
                    LogUtil.logValue("detailpagelog",
                            "data has been posted, no need post again," + loaderId + ", carId is "
                                    + request.carId);
                } else {
                    LogUtil.logValue("detailpagelog",
                            "data has not been posted, try post," + loaderId + ", carId is "
                                    + request.carId);
                }
                // check data.
                if (model == null || !model.checkModelDataVaild()) {
                    LogUtil.logValue("detailpagelog", "database load fail," + loaderId
                            + ", carId is " + request.carId);
                    EventDispatcher.post(new TextEntry(request.carId, request.loaderId));
                } else if (shouldPost) {
                    // just show texts.
                    LogUtil.logValue("detailpagelog", "database load some data, try to show "
                            + loaderId + ", carId is " + model.car_id);
                    EventDispatcher
                            .post(new PageSection(model.car_id, DetailPageData.convertFromModel
                                    (model), request.loaderId));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Performs one detail fetch for a car and posts the outcome tagged with the requesting
     * loaderId. cancel only makes the response be ignored; the request itself is not stopped.
     */
    private static class NetworkFetchTask implements Runnable {

        private boolean canceled = false;
        /**
         * Set only after valid network data has been posted; the loader uses it to avoid posting
         * cached data again.
         */
        private boolean finished;
        private int requester;
        private String carId = "";
        private DetailPageApi.RequestExtras extras;

        public NetworkFetchTask(String p, int loaderId,
                                DetailPageApi.RequestExtras extras) {
            carId = p;
            requester = loaderId;
            this.extras = extras;
        }

        public boolean isFinished() {
            return finished;
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            DetailPageApi.fetchDetailPage(carId, DetailPageApi.DEFAULT_TAILOR_VALUE, extras,
                    new DetailPageApi.ResponseCallback() {
                        @Override
                        public void onResult(DetailPageApi.DetailPageResponse response) {
                            // The canceled flag is checked when the response arrives, so a late
                            // response after cancel is dropped.
                            if (canceled) {
                                LogUtil.logValue("detailpagelog",
                                        "Requester " + requester + ", carId " + carId
                                                + " loading is canceled, drop the data");
                            } else {
                                // data is null on a network error, and applyCarId then does
                                // nothing. Otherwise car_id is forced to the requested id so that
                                // the saved row matches the loader's car_id query.
                                DetailPageData data = response.data;
                                // set the car id to the requested one.
                                DetailInfoHelper.applyCarId(data,
                                        new DetailPageData.TextValue(carId));
                                DetailPageModel models = DetailPageModel.convertFromData(data);
                                boolean hasData = models.checkModelDataVaild();
                                if (hasData) {
                                    LogUtil.logValue("detailpagelog",
                                            "Requester " + requester + ", carId "
                                                    + carId
                                                    + " get valid data from network,"
                                                    + " try to show");
                                    EventDispatcher.post(
                                            new PageSection(carId, data, requester));

                                    // Set after posting, so the cursor redelivery caused by the
                                    // save below is not posted a second time.
                                    finished = true;
                                    // save data in to database.
                                    new AsyncTask<DetailPageModel, Object, Long>() {

                                        // Runs on the AsyncTask's background thread. It deletes
                                        // this car's existing rows (failures ignored), trims the
                                        // table, stamps ctime and saves. It returns save's result,
                                        // or -1 when no model was passed.
                                        protected Long saveModels(DetailPageModel... params) {
                                            Long res = (long) -1;
                                            if (params != null && params.length >= 1) {
                                                synchronized (DB_LOCK) {
                                                    try {
                                                        From del = new Delete()
                                                                .from(DetailPageModel.class)
                                                                .where("car_id=?", carId);
                                                        SQLiteUtils.execSql(del.toSql(),
                                                                del.getArguments());
                                                    } catch (SQLException e) {
                                                    }
                                                    // clear old data.
                                                    try {
                                                        SQLiteUtils.execSql(DELETE_OLD_DATA_SQL);
                                                    } catch (SQLException e) {
                                                        LogUtil.logValue("detailpagelog",
                                                                "Deleteold"
                                                                        + " data failed "
                                                                        + e.getLocalizedMessage());
                                                    }
                                                    // This ctime is what shouldReload later compares
                                                    // against maxAge.
                                                    params[0].ctime = System.currentTimeMillis();
                                                    res = params[0].save();
                                                }
                                            }
                                            LogUtil.logValue("detailpagelog",
                                                    "Requester " + requester
                                                            + ", carId " + carId
                                                            + " save database res " + res);
                                            return res;
                                        }

                                        @Override
                                        protected Long doInBackground(DetailPageModel... params) {
                                            return saveModels(params);
                                        }
                                    }.execute(models);
                                } else {
                                    // Invalid network data only posts a TextEntry; nothing is
                                    // written to the database.
                                    LogUtil.logValue("detailpagelog",
                                            "Requester " + requester + ", carId " + carId
                                                    + " get invalid data from network,"
                                                    + " show fail page");
                                    // only show fail entry.
                                    EventDispatcher.post(new TextEntry(carId, requester));
                                }
                            }
                        }
                    }
            );
        }
    }
}
