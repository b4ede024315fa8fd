/*
 * Downloads an update APK through the system DownloadManager and hands a verified file to a
 * callback. The task id, the update info and a download count live in UpdatePreferences, so a
 * download outlives the process and is picked up again by checkVersion or startDownload.
 * Completion arrives either through the broadcast receiver, which is registered on enqueue and
 * unregistered on the matching broadcast, or through resumeDownload querying the stored task. A
 * file is reported only if it exists under the expected name, is larger than 5 MB, and carries the
 * installed app's package name and signatures.
 */
package com.zaldevan.carapp.business.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class UpdateDownloader {

    private static final String TAG = "UpdateDownloadManager";
    /**
     * 有效apk的最小尺寸 5MB，用于识别脏数据。
     */
    private static final int MAX_APK_SIZE = 5 * 1024 * 1024;

    /**
     * apk 文件名格式，参数为版本号
     */
    private static final String APK_NAME_FORMAT = "autoyard-%1$s.apk";

    /**
     * Cap on the stored count. saveDownload starts it at 1, so retryDownload re-enqueues a fresh
     * download at most twice (1 to 2 to 3). The resume path in startDownload resets it to 0, which
     * allows three.
     */
    private static final int MAX_RETRY_TIMES = 3;

    interface DownloadCallback {

        void onDownloaded(@NonNull UpdateModels.UpdateInfo updateInfo, @NonNull String localUri);
    }

    @NonNull
    private DownloadCallback callback;

    private UpdatePreferences preferences;

    private boolean receiverRegistered = false;

    /**
     * Forwards every completion id; handleDownloadComplete keeps only the one stored in
     * preferences.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            handleDownloadComplete(downloadId);
        }
    };

    private Context context = CarApp.getInstance();

    UpdateDownloader(@NonNull UpdatePreferences preferences, @NonNull DownloadCallback callback) {
        this.preferences = preferences;
        this.callback = callback;
    }

    private void handleDownloadComplete(long downloadId) {
        long recordedId = preferences.getDownloadId();
        // Ignores other downloads, and the case where no task is recorded (an id of 0 or below).
        if (recordedId <= 0 || downloadId != recordedId) {
            return;
        }

        // Unregisters on the first matching completion. The flag prevents a second unregister,
        // which would throw IllegalArgumentException.
        if (receiverRegistered) {
            context.unregisterReceiver(downloadReceiver);
            this.receiverRegistered = false;
        }

        // A failed download is not retried here; a later checkVersion or startDownload call
        // reaches it through resumeDownload.
        int status = queryStatus(recordedId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            UpdateModels.UpdateInfo updateInfo = preferences.loadDownloadInfo();
            File fileDownloaded = findDownloadedFile(updateInfo.version);
            // A file that fails the size or signature test is left in place and not reported.
            if (isValidFile(fileDownloaded)) {
                String localUri = Uri.fromFile(fileDownloaded).toString();
                callback.onDownloaded(updateInfo, localUri);
            }
        }
    }

    /**
     * Reconciles the stored download with the version passed in. If the stored version is not
     * newer (compareVersion <= 0), the task, the file and the record are dropped. Otherwise the
     * download is resumed, with retries only when fromUser is false. Nothing happens when no
     * version is stored. Example: stored "2.1" against "2.1" gives 0, so everything is cleared.
     */
    public void checkVersion(String latestVersion, boolean fromUser) {
        UpdateModels.UpdateInfo downloaded = preferences.loadDownloadInfo();
        if (!TextUtils.isEmpty(downloaded.version)) {
            if (VersionUtils.compareVersion(downloaded.version, latestVersion) <= 0) {
                cancelDownload(true);
            } else {
                resumeDownload(!fromUser);
            }
        }
    }

    public void startDownload(UpdateModels.UpdateInfo updateInfo) {
        UpdateModels.UpdateInfo downloaded = preferences.loadDownloadInfo();
        // The existing task continues only if both version and link match the stored ones; a
        // change in either starts over.
        if (!TextUtils.isEmpty(downloaded.version)
                && TextUtils.equals(downloaded.version, updateInfo.version)
                && TextUtils.equals(downloaded.updateLink, updateInfo.updateLink)) {
            //版本和地址都相同，继续已有的下载
            preferences.saveDownloadInfo(updateInfo);
            // The stored info was just refreshed, so description and type follow the newest reply.
            // The count goes to 0 so this path gets a full set of retries.
            preferences.resetDownloadTimes();
            resumeDownload(true);
        } else {
            //版本或地址有变化，重新下载新版本
            cancelDownload(true);
            // cancelDownload(true) has already removed the old task, the old file (found by the
            // stored version) and the old record before this enqueue.
            long newDownloadId = enqueueDownload(updateInfo.version, updateInfo.updateLink);
            if (newDownloadId > 0) {
                // The record is written only if enqueue succeeded; on -1 the record stays cleared.
                preferences.saveDownload(newDownloadId, updateInfo);
            }
        }
    }

    /**
     * Acts on the stored task according to its DownloadManager status. With retryWhenFail false it
     * only reports a finished, valid file and never enqueues anything.
     */
    private void resumeDownload(boolean retryWhenFail) {
        long downloadId = preferences.getDownloadId();
        if (downloadId <= 0) {
            if (retryWhenFail) {
                retryDownload();
            }
            return;
        } else {
            int status = queryStatus(downloadId);
            // queryStatus returns Integer.MIN_VALUE when the task is gone or the query fails, so
            // this branch treats both like a missing id.
            if (status <= 0) {
                if (retryWhenFail) {
                    retryDownload();
                }
                return;
            }
            UpdateModels.UpdateInfo updateInfo = preferences.loadDownloadInfo();
            File fileDownloaded = findDownloadedFile(updateInfo.version);
            if (status == DownloadManager.STATUS_SUCCESSFUL && isValidFile(fileDownloaded)) {
                //已经下载成功
                String localUri = Uri.fromFile(fileDownloaded).toString();
                callback.onDownloaded(updateInfo, localUri);
            } else if (retryWhenFail && (status == DownloadManager.STATUS_SUCCESSFUL
                    || status == DownloadManager.STATUS_FAILED)) {
                // A successful status with a missing or invalid file is retried, as is a failed
                // one. Pending, running and paused tasks are left alone.
                retryDownload();
            }
        }
    }

    /**
     * Re-enqueues the stored version and link. cancelDownload(false) first removes the old task
     * and deletes its file but keeps the record, so the info can be reloaded below.
     */
    private void retryDownload() {
        cancelDownload(false);
        // Once the cap is reached the record stays, but the id is already -1. Later resume calls
        // then take the missing-id branch and stop here again.
        if (preferences.getDownloadTimes() >= MAX_RETRY_TIMES) {
            return;
        }

        UpdateModels.UpdateInfo info = preferences.loadDownloadInfo();
        long newDownloadId = enqueueDownload(info.version, info.updateLink);
        if (newDownloadId > 0) {
            preferences.setDownloadId(newDownloadId);
            preferences.incrementDownloadTimes();
        } else {
            // If the stored link cannot be enqueued, the whole record is cleared, so the next
            // server reply starts a new download.
            cancelDownload(true);
        }
    }

    /**
     * Removes the stored task from DownloadManager, deletes the APK for the stored version, and
     * clears the record only when clearPreference is true. A failure in remove is logged and does
     * not stop the file deletion.
     */
    public void cancelDownload(boolean clearPreference) {
        long downloadId = preferences.getDownloadId();
        if (downloadId > 0) {
            try {
                DownloadManager dm = (DownloadManager) context.
                        getSystemService(Context.DOWNLOAD_SERVICE);
                dm.remove(downloadId);
            } catch (Exception e) {
                LogUtil.logError(TAG, e.getMessage());
            }

            // -1 marks "no task"; every reader tests for an id of 0 or below.
            preferences.setDownloadId(-1);
        }

        UpdateModels.UpdateInfo updateInfo = preferences.loadDownloadInfo();
        if (!TextUtils.isEmpty(updateInfo.version)) {
            File localFile = findDownloadedFile(updateInfo.version);
            if (localFile != null) {
                localFile.delete();
            }
        }

        if (clearPreference) {
            preferences.clearDownload();
        }
    }

    /**
     * Returns the new task id. It returns -1 if the link cannot become a request or if enqueue
     * throws.
     */
    private long enqueueDownload(@NonNull String version, @NonNull String updateLink) {
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(updateLink));
        } catch (Exception e) {
            LogUtil.logError(TAG, e.getMessage());
            return -1;
        }

        request.setMimeType("application/vnd.android.package-archive");
        // The file goes to the app's external Downloads directory as autoyard-<version>.apk, the
        // same path findDownloadedFile rebuilds from the version.
        request.setDestinationInExternalFilesDir(
                context, Environment.DIRECTORY_DOWNLOADS, buildFileName(version));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        request.setTitle(context.getResources().getString(R.string.update_download_title));
        // Wi-Fi only, so on mobile data the task stays pending.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        long downloadId;
        try {
            DownloadManager downloadManager = (DownloadManager) context.
                    getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            LogUtil.logError(TAG, e.getMessage());
            return -1;
        }

        // Registered only once; handleDownloadComplete clears the flag when it unregisters.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, intentFilter);
            receiverRegistered = true;
        }

        return downloadId;
    }

    private int queryStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // An empty cursor and an exception both give Integer.MIN_VALUE.
            return ((cursor != null && cursor.moveToFirst())
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    : Integer.MIN_VALUE);
        } catch (Exception ex) {
            StatisticUtils.logException(ex);
            return Integer.MIN_VALUE;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String buildFileName(@NonNull String version) {
        return String.format(APK_NAME_FORMAT, version);
    }

    @Nullable
    private File findDownloadedFile(@NonNull String version) {
        String fileName = buildFileName(version);
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(directory, fileName);
        if (file.exists() && file.isFile()) {
            return file;
        } else {
            return null;
        }
    }

    private boolean isValidFile(@Nullable File file) {
        // The size must be strictly greater than 5 * 1024 * 1024 = 5,242,880 bytes, and the
        // signature test must pass.
        return file != null && FileUtils.getFileSize(file) > MAX_APK_SIZE && isSignedLikeInstalled(file);
    }

    /**
     * Compares the archive's signers with the installed app's as sets, so their order does not
     * matter. An unreadable archive, a different package name, missing signatures or any exception
     * gives false.
     */
    private boolean isSignedLikeInstalled(@NonNull File file) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !TextUtils.equals(packageName, archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            LogUtil.logError(TAG, e.getMessage());
            return false;
        }
    }
}
