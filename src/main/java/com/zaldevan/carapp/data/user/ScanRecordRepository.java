/*
 * Keeps the browsing history of cars both in the ScanRecord table and in an in-memory list, and
 * reports how many entries there are. For a signed-out user, refreshScanRecords reads car ids from
 * the LocalScanRecord table and asks the server for the matching records. The worker callback then
 * replaces the table and the list, and onSuccess posts a ScanCountEvent. loadScanRecords pages
 * records from the server and can clear what is held first. syncLocalScanRecords uploads the local
 * entries, and when the upload finishes it wipes both tables and reloads the first page. The list
 * scanRecords is shared by the save, clear and count methods, where null means it has to be read
 * from the table again.
 */
package com.zaldevan.carapp.data.user;

import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.data.httpdataCtrl.ScanRecordCtrl;
import com.zaldevan.carapp.event.ScanCountEvent;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.library.ClassCallback;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.storage.ModelBatchWriter;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 浏览记录业务逻辑类
 *
 */
public class ScanRecordRepository {
    /**
     * volatile, so a thread that passes the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile ScanRecordRepository instance = null;
    /**
     * Null means not yet read, or just cleared; countScanRecords then fills it from the table on
     * its next call.
     */
    @Nullable
    private List<ScanRecord> scanRecords;

    public static ScanRecordRepository getInstance() {
        if (instance == null) {
            // The lock is the UserRepository class object, the same one TradeCardRepository takes
            // for its own lazy creation.
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new ScanRecordRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新scanRecord内容
     * 未登陆时从本地浏览记录中获取carid，到服务器拉取最新数据并更新数据库
     */
    public void refreshScanRecords() {
        // Returns at once for a signed-in user; their count then comes from UserSession through
        // getScanRecordCount.
        if (UserRepository.getInstance().isLoggedIn()) {
            return;
        }
        try {
            // Newest local entries come first (_id descending), so carIds are sent in that order.
            List<LocalScanRecord> localRecords = new Select().from(LocalScanRecord.class).orderBy("_id DESC").execute();
            List<String> carIds = new ArrayList<>();
            // A null result from the select sends no request; an empty list still sends one with
            // no ids.
            if (localRecords != null) {
                for (LocalScanRecord localRecord : localRecords) {
                    carIds.add(localRecord.id);
                }
                ScanRecordCtrl.fetchScanRecordsByCarIds(carIds, new ApiCallback<ScanRecordCtrl.ScanRecordsResponse>() {
                    @Override
                    public void onWorkerResult(@Nullable ScanRecordCtrl.ScanRecordsResponse response) {
                        super.onWorkerResult(response);
                        // The table and list are replaced only on a successful response; failures
                        // leave the old records in place.
                        if (response != null && response.isSuccess()) {
                            //onSuccess()有可能在登陆之后被后执行，因此在登陆状态不覆盖本地数据
                            if (!UserSession.getInstance().isLogin()) {
                                // Clearing before saving makes the table hold exactly the server's
                                // set, and saving with clearAll true replaces the list as well.
                                clearScanRecords();
                                saveScanRecords(response.scanrecord, true);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(@Nullable ScanRecordCtrl.ScanRecordsResponse response) {
                        super.onSuccess(response);
                        // Login state is checked again because the user may have signed in while
                        // the request was running.
                        if (!UserRepository.getInstance().isLoggedIn()) {
                            EventDispatcher.post(new ScanCountEvent(getScanRecordCount()));
                        }
                    }
                });
            }
        } catch (SQLiteException e) {
            // A database error from the select is logged and swallowed, and no request is sent.
            LogUtil.log("refreshScanRecord error" + e.getMessage());
        }
    }

    /**
     * Filters newScanRecords in place, so the caller's list loses invalid entries. It writes what
     * is left to the database, then replaces or extends the cached list. Example: 5 records arrive
     * and 2 fail the check, so 3 are saved; with 10 already cached and clearAll false, the cache
     * then holds 13.
     */
    private void saveScanRecords(@Nullable List<ScanRecord> newScanRecords, boolean clearAll) {
        if (newScanRecords == null || newScanRecords.size() <= 0) {
            return;
        }
        // remove invalid scan record data before save
        Iterator<ScanRecord> iterator = newScanRecords.iterator();
        while (iterator.hasNext()) {
            ScanRecord record = iterator.next();
            // Each record is tagged before its check runs, including records the check then drops.
            record.type = "scanrecord";
            if (!record.checkModelDataVaild()) {
                iterator.remove();
            }
        }

        // If every record was dropped, nothing is written and the cache stays as it was.
        if (newScanRecords.size() <= 0) {
            return;
        }

        ModelBatchWriter.saveAll(newScanRecords);
        // When the cache was null or clearAll is set, the cache becomes the filtered list object
        // itself, so later appends grow that same list.
        if (scanRecords == null || clearAll) {
            scanRecords = newScanRecords;
        } else {
            scanRecords.addAll(newScanRecords);
        }
    }

    /**
     * Asks the server for rows records starting at offset. callback, when given, receives the
     * response on success and null on a failed response or a request error. With needRefresh true,
     * held records are dropped before the new page is saved; otherwise the page is appended.
     */
    public void loadScanRecords(int offset,
                                int rows,
                                final boolean needRefresh,
                                @Nullable final ResponseCallback<BaseResponse> callback) {
        ScanRecordCtrl.fetchScanRecords(offset, rows, new ClassCallback<ScanRecordCtrl.ScanRecordsResponse>(ScanRecordCtrl.ScanRecordsResponse.class) {
            @Override
            public void onSuccess(@Nullable ScanRecordCtrl.ScanRecordsResponse response) {
                // super.onSuccess runs before the callback is told.
                super.onSuccess(response);
                if (callback != null) {
                    if (response != null && response.isSuccess()) {
                        callback.onResult(response);
                    } else {
                        callback.onResult(null);
                    }
                }
            }

            @Override
            public void onWorkerResult(@Nullable ScanRecordCtrl.ScanRecordsResponse response) {
                if (response != null && response.isSuccess()) {
                    if (needRefresh) {
                        // A refresh clears the table and cache first, so page 0 starts the history
                        // over instead of adding to it.
                        clearScanRecords();
                    }
                    saveScanRecords(response.scanrecord, needRefresh);
                }
            }

            @Override
            public void onError(@NonNull RequestError error) {
                // Errors also deliver null, so the caller gets one signal for both kinds of
                // failure.
                super.onError(error);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * 清除scanRecords内容，包括缓存对象和数据库ScanRecord表
     */
    public void clearScanRecords() {
        // Removes every ScanRecord row. Setting the list to null makes the next count read the
        // now-empty table.
        new Delete().from(ScanRecord.class).execute();
        scanRecords = null;
    }

    /**
     * 清除localScanRecord内容，即本地浏览记录
     */
    private void clearLocalScanRecords() {
        // Only the LocalScanRecord rows go; the ScanRecord table is left as it is.
        new Delete().from(LocalScanRecord.class).execute();
    }

    /**
     * 通过用户状态对浏览记录条数进行统计
     * 登陆状态通过用户信息获取
     * 未登陆状态，通过本地浏览记录进行统计
     *
     * @return 当前用户浏览记录条数
     */
    public int getScanRecordCount() {
        // A signed-in count comes from the stored preference value; a signed-out count comes from
        // the records held here.
        if (UserRepository.getInstance().isLoggedIn()) {
            return UserSession.getInstance().getScanCount();
        } else {
            return countScanRecords();
        }
    }

    /**
     * 统计数据库中的浏览记录条数
     *
     * @return int 浏览记录条数
     */
    private int countScanRecords() {
        // The first call loads the whole table into the cache. Later calls use the cache size, so
        // the count follows only the saves and clears made through this class.
        if (scanRecords == null) {
            scanRecords = new Select().from(ScanRecord.class).execute();
        }
        // A null select result counts as 0.
        return scanRecords == null ? 0 : scanRecords.size();
    }
    /**
     * Does nothing when there are no local records. Otherwise the Runnable given to
     * uploadLocalRecords clears ScanRecord, then LocalScanRecord, then reloads a fresh first page.
     */
    public void syncLocalScanRecords() {
        List<LocalScanRecord> records = new Select().from(LocalScanRecord.class).execute();
        if (records != null && records.size() != 0) {
            ScanRecordCtrl.uploadLocalRecords(records, new Runnable() {
                @Override
                public void run() {
                    clearScanRecords();
                    clearLocalScanRecords();
                    // Offset 0 and 20 rows, with a refresh that replaces everything and no
                    // callback to report to.
                    loadScanRecords(0, 20, true, null);
                }
            });
        }
    }
}
