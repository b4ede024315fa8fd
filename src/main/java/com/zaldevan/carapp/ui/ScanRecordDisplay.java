/*
 * Backs the browsing-history list with ScanRecord rows from the local database. createAdapter and
 * createLoader each build their object once and cache it. The loader callbacks fill that adapter
 * from a cursor over the ScanRecord content URI and report through ScanRecordCallback whether any
 * rows exist. Clearing and deleting depend on login: a logged-in user's removals go through
 * ScanRecordCtrl, while a guest's rows are deleted directly from the ScanRecord and
 * LocalScanRecord tables. Remote pages come from ScanRecordRepository.
 */
package com.zaldevan.carapp.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.httpdataCtrl.ScanRecordCtrl;
import com.zaldevan.carapp.data.user.ScanRecordRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.carlist.CarListAdapter;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.adapter.ListDataAdapter;

import java.util.List;

public class ScanRecordDisplay implements InfoDisplayAdapter<ScanRecord> {
    private static final String PAGE_TITLE = "浏览记录";
    public static final String MODEL_NAME = "ScanRecord";
    @NonNull
    private ScanRecordCallback callback;

    /**
     * 回调类
     */
    public interface ScanRecordCallback {
        void setHasRecords(boolean hasRecords);

        void refreshList();
    }

    private ListDataAdapter<ScanRecord> adapter;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    private ListView listView;

    private View headerView;

    private View footerView;

    private ViewGroup emptyView;

    private View progressView;

    public ScanRecordDisplay(@NonNull ScanRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getTitle() {
        return PAGE_TITLE;
    }

    @Override
    public void bindListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public ListDataAdapter<ScanRecord> createAdapter(Context context) {
        // Built once; later calls return the same adapter whatever context is passed. onItemClick,
        // deleteItem and the loader callbacks read this field, so createAdapter must run before
        // them.
        if (null == adapter) {
            adapter = new CarListAdapter<>(context);
        }

        return adapter;
    }

    @Override
    public void onItemClick(View view, int position, long id, Context context) {
        //统计事件
        com.umeng.analytics.MobclickAgent.onEvent(context, "mine_scanrecord_item");

        // The position indexes the adapter directly, and a null item opens nothing.
        ScanRecord record = adapter.getItem(position);

        if (null != record) {
            RouteNavigator.openCarPage(record.id);
        }
    }

    @Override
    public void clearRecords() {
        if (UserSession.getInstance().isLogin()) {
            // Logged-in clearing needs a network; without one, only a failure toast shows.
            // Otherwise clearRecords passes null rather than a record to deleteScanRecord.
            if (!ImageUrlUtil.isNetworkAvailable()) {
                ToastUtil.showFailToast(R.string.common_clear_fail);
            } else {
                ScanRecordCtrl.deleteScanRecord(null);
            }
        } else {
            // The guest path shows success before deleting from both tables. The deletes run
            // synchronously on the caller's thread.
            ToastUtil.showSuccessToast(R.string.common_clear_success);
            new Delete().from(ScanRecord.class).execute();
            new Delete().from(LocalScanRecord.class).execute();
        }

    }

    @Override
    public void deleteItem(int positon) {
        ScanRecord record = adapter.getItem(positon);
        if (null != record) {
            if (UserSession.getInstance().isLogin()) {
                ScanRecordCtrl.deleteScanRecord(record);
            } else {
                ToastUtil.showSuccessToast(R.string.delete_success);
                // For a guest, LocalScanRecord rows whose car_id equals the record's id are
                // removed first, then the ScanRecord row itself.
                new Delete().from(LocalScanRecord.class)
                        .where("car_id = ?", record.id).execute();
                record.delete();
            }
        }
    }

    @Override
    public LoaderManager.LoaderCallbacks<Cursor> createLoader(final Context context) {
        if (null == loaderCallbacks) {
            // Raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
            // Cursor before onLoadResult.
            loaderCallbacks = new LoaderManager.LoaderCallbacks() {

                @Override
                public void onLoadFinished(Loader loader, Object data) {
                    onLoadResult(loader, (Cursor) data);
                }

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Queries every ScanRecord row with no projection, selection or sort order.
                    return new CursorLoader(context,
                            ContentProvider.createUri(ScanRecord.class, null), null, null, null, null);
                }

                public void onLoadResult(Loader<Cursor> loader, Cursor cursor) {
                    // Only a non-empty cursor triggers refreshList. A null or empty cursor clears
                    // the adapter and reports no records without a refresh.
                    if (null != cursor && cursor.getCount() > 0) {
                        List<ScanRecord> models = SQLiteUtils.processCursor(
                                ScanRecord.class, cursor);
                        adapter.setItems(models);
                        callback.setHasRecords(true);
                        callback.refreshList();
                    } else {
                        adapter.clear();
                        callback.setHasRecords(false);
                    }

                }

                @Override
                public void onLoaderReset(Loader loader) {
                    // Reset clears the adapter so no rows from the released cursor stay on screen.
                    adapter.clear();
                    callback.setHasRecords(false);
                }
            };
        }

        return loaderCallbacks;
    }

    @Override
    public void loadPage(int start, int pageSize, boolean clearCache,
                         ResponseCallback<BaseResponse> callback) {
        // The callback parameter shadows the ScanRecordCallback field, and this response callback
        // is passed straight through. start and clearCache go to the repository in that order.
        ScanRecordRepository scanRecordRepo =
                ScanRecordRepository.getInstance();
        scanRecordRepo.loadScanRecords(start, pageSize, clearCache,
                callback);
    }

    @Override
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void addFooterView(View footerView) {
        // A null footer is ignored. If no ListView is bound yet, the footer is only stored, so
        // bindListView must come first for it to show.
        if (null != footerView) {
            this.footerView = footerView;
            if (null != listView) {
                listView.addFooterView(this.footerView);
            }
        }
    }

    @Override
    public void setEmptyView(ViewGroup emptyView) {
        // As with the footer, a null view is ignored and it is attached only when a ListView is
        // already bound.
        if (null != emptyView) {
            this.emptyView = emptyView;

            if (null != listView) {
                listView.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void showProgressView(View progressView) {
        if (null != progressView) {
            // Stores the view and makes it visible; a null view is ignored.
            this.progressView = progressView;
            this.progressView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public String[] getTrackingNames() {
        // Builds a new two-element array on each call.
        return new String[]{"浏览列表页", "scan"};
    }

    @Override
    public List<ScanRecord> getRecords() {
        // Reads all ScanRecord rows synchronously on the calling thread, regardless of what the
        // adapter currently holds.
        return new Select().from(ScanRecord.class).execute();
    }
}
