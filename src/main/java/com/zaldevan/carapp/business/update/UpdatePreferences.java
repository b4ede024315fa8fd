/*
 * Keeps the update state in ConfPrefs under fixed keys: the last dismissal time, the last check
 * date, and a download record of task id, version, link, description, type code and count. No
 * value is cached here; each getter reads ConfPrefs again on every call. UpdateManager creates one
 * instance and gives it to its UpdateDownloader, so both work on the same record.
 */
package com.zaldevan.carapp.business.update;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;

class UpdatePreferences {

    /**
     * 上一次忽略升级的时间
     */
    private static final String KEY_LAST_IGNORE_TIME = "lastIgnoreUpdateTime";

    /**
     * 上一次检查升级的日期，同一天内不再请求服务器。
     */
    private static final String KEY_LAST_CHECK_DATE = "lastCheckUpdateDate";

    /**
     * DownloadManager 下载任务的ID
     */
    private static final String KEY_DOWNLOAD_ID = "downloadId";

    /**
     * findDownloadedFile builds the APK name from this version.
     */
    private static final String KEY_DOWNLOAD_VERSION = "downloadVersion";

    private static final String KEY_DOWNLOAD_LINK = "downloadLink";

    private static final String KEY_DOWNLOAD_DESC = "downloadDesc";

    private static final String KEY_DOWNLOAD_TYPE = "downloadType";

    /**
     * The number of enqueues, checked against UpdateDownloader's cap of 3.
     */
    private static final String KEY_DOWNLOAD_TIMES = "downloadTimes";

    private Context context = CarApp.getInstance();

    public long getLastIgnoreTime() {
        return ConfPrefs.getLong(KEY_LAST_IGNORE_TIME);
    }

    public void setLastIgnoreTime(long time) {
        ConfPrefs.putLong(KEY_LAST_IGNORE_TIME, time);
    }

    public String getLastCheckDate() {
        return ConfPrefs.getString(KEY_LAST_CHECK_DATE);
    }

    public void setLastCheckDate(String date) {
        ConfPrefs.putString(KEY_LAST_CHECK_DATE, date);
    }

    /**
     * Writes the id, the info and a count of 1, because this record is made with the first
     * enqueue.
     */
    public void saveDownload(long downloadId, @NonNull UpdateModels.UpdateInfo updateInfo) {
        ConfPrefs.putLong(KEY_DOWNLOAD_ID, downloadId);
        saveDownloadInfo(updateInfo);
        ConfPrefs.putInt(KEY_DOWNLOAD_TIMES, 1);
    }

    /**
     * Clears only the download record. The dismissal time and check date stay, so throttling
     * survives a cancelled download.
     */
    public void clearDownload() {
        ConfPrefs.remove(KEY_DOWNLOAD_ID);
        ConfPrefs.remove(KEY_DOWNLOAD_VERSION);
        ConfPrefs.remove(KEY_DOWNLOAD_LINK);
        ConfPrefs.remove(KEY_DOWNLOAD_DESC);
        ConfPrefs.remove(KEY_DOWNLOAD_TYPE);
        ConfPrefs.remove(KEY_DOWNLOAD_TIMES);
    }

    /**
     * The type is stored as its code 0 to 2; updateType must not be null, because toCode switches
     * on it.
     */
    public void saveDownloadInfo(@NonNull UpdateModels.UpdateInfo updateInfo) {
        ConfPrefs.putString(KEY_DOWNLOAD_VERSION, updateInfo.version);
        ConfPrefs.putString(KEY_DOWNLOAD_LINK, updateInfo.updateLink);
        ConfPrefs.putString(KEY_DOWNLOAD_DESC, updateInfo.updateDesc);
        ConfPrefs.putInt(KEY_DOWNLOAD_TYPE, UpdateModels.UpdateType.toCode(updateInfo.updateType));
    }

    @NonNull
    public UpdateModels.UpdateInfo loadDownloadInfo() {
        UpdateModels.UpdateInfo info = new UpdateModels.UpdateInfo();
        info.needUpdate = true;
        info.version = ConfPrefs.getString(KEY_DOWNLOAD_VERSION);
        info.updateLink = ConfPrefs.getString(KEY_DOWNLOAD_LINK);
        info.updateDesc = ConfPrefs.getString(KEY_DOWNLOAD_DESC);
        info.updateType =
                UpdateModels.UpdateType.fromCode(
                        ConfPrefs
                                .getInt(UpdatePreferences.this.context, KEY_DOWNLOAD_TYPE, UpdateModels.UpdateType.toCode(UpdateModels.UpdateType.NORMAL)));
        return info;
    }

    public long getDownloadId() {
        return ConfPrefs.getLong(KEY_DOWNLOAD_ID);
    }

    public void setDownloadId(long downloadId) {
        ConfPrefs.putLong(KEY_DOWNLOAD_ID, downloadId);
    }

    /**
     * Reads, then writes one more. Example: a stored 2 becomes 3, which reaches the cap.
     */
    public void incrementDownloadTimes() {
        int times =
                ConfPrefs.getInt(UpdatePreferences.this.context, KEY_DOWNLOAD_TIMES, 0);
        ConfPrefs.putInt(KEY_DOWNLOAD_TIMES, times + 1);
    }

    /**
     * Zero rather than one, so the resume path in startDownload gets three retries before the cap.
     */
    public void resetDownloadTimes() {
        ConfPrefs.putInt(KEY_DOWNLOAD_TIMES, 0);
    }

    public int getDownloadTimes() {
        return ConfPrefs.getInt(UpdatePreferences.this.context, KEY_DOWNLOAD_TIMES, 0);
    }
}
