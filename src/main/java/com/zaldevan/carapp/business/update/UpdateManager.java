/*
 * Runs the update flow as one shared instance. checkUpdate filters calls through shouldCheck and
 * asks the server at most once per formatted date, handing a positive reply to UpdateDownloader.
 * On later calls that day it only lets the downloader reconcile the stored download. When a
 * verified file is reported, onDownloaded forwards it to the listener from the last accepted
 * checkUpdate call, and onDialogAction then records a dismissal or opens the APK installer.
 */
package com.zaldevan.carapp.business.update;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.event.VersionEvent;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action0;
import rx.Subscriber;

public class UpdateManager implements UpdateDownloader.DownloadCallback {

    private static final String TAG = "UpdateManager";

    /**
     * 间隔三天一次通知
     */
    private static final long CHECK_INTERVAL_MS = 3 * 24 * 60 * 60 * 1000l;

    /**
     * Set before the server request and cleared in doAfterTerminate, so calls are refused while a
     * request is out.
     */
    private boolean isChecking = false;

    private UpdateModels.UpdateListener listener = null;

    /**
     * Stays empty until a newer version is known; the constructor seeds it from a stored download
     * newer than the installed version.
     */
    private String latestVersion = "";

    private UpdatePreferences preferences;

    private UpdateDownloader downloader;

    /**
     * INSTANCE is created when InstanceHolder is first used, which is on the first getInstance
     * call.
     */
    public static UpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UpdateManager() {
        preferences = new UpdatePreferences();
        downloader = new UpdateDownloader(preferences, this);
        loadLatestVersion();
    }

    /**
     * 加载已记录的下载版本
     */
    private void loadLatestVersion() {
        UpdateModels.UpdateInfo info = preferences.loadDownloadInfo();
        if (!TextUtils.isEmpty(info.version)) {
            // A stored download not newer than the installed version leaves latestVersion empty.
            if (VersionUtils.compareVersion(info.version, VersionUtil.getVersionName()) > 0) {
                latestVersion = info.version;
            }
        }
    }

    @NonNull
    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * A running check always blocks. Non-manual calls pass otherwise. Manual calls pass if the
     * stored download has a non-NORMAL type, and otherwise are blocked within 3 days of the last
     * dismissal.
     */
    private boolean shouldCheck(boolean manually) {
        boolean checkable = true;
        if (isChecking) {
            LogUtil.logValue(TAG, "Checking.............");
            checkable = false;
        } else if (manually) {
            // 判断是否已有一个非正常类型的版本未升级
            if (preferences.loadDownloadInfo().updateType != UpdateModels.UpdateType.NORMAL) {
                return true;
            }
            long lastIgnoreTime = preferences.getLastIgnoreTime();
            LogUtil.logValue(TAG,
                    "Last ignore update time: "
                            + lastIgnoreTime
                            + ", current time "
                            + System.currentTimeMillis());
            // Example: a dismissal 2 days ago gives 172,800,000 ms, which is within 259,200,000,
            // so the call is blocked.
            if (System.currentTimeMillis() - lastIgnoreTime <= CHECK_INTERVAL_MS) {
                checkable = false;
            }
        }
        return checkable;
    }

    public void checkUpdate(@Nullable UpdateModels.UpdateListener listener, final boolean manually) {
        //正在检查或未到检查间隔时，不再检查是否需要升级。
        if (!shouldCheck(manually)) {
            return;
        }

        // Only accepted calls replace the listener; a rejected call keeps the previous one.
        this.listener = listener;
        // Formatted with the default locale's date style and compared as a string, so a new day or
        // a changed locale triggers a fresh server request.
        String currentDate = SimpleDateFormat.getDateInstance().format(new Date());
        if (TextUtils.equals(preferences.getLastCheckDate(), currentDate)) {
            // Same date, so there is no request. The installed version is passed, so a stored
            // download not newer than it is cancelled and cleared.
            downloader.checkVersion(VersionUtil.getVersionName(), manually);
        } else {
            isChecking = true;
            preferences.setLastCheckDate(SimpleDateFormat.getDateInstance().format(new Date()));
            LogUtil.logValue(TAG, "Begin check update...................");
            UpdateChecker.checkUpdate()
                    .doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            LogUtil.logValue(TAG, "set mIsChecking false");
                            // Runs after both completion and error, so a failed request does not
                            // leave the flag set.
                            isChecking = false;
                        }
                    })
                    .subscribe(new Subscriber<UpdateModels.UpdateInfo>() {
                        @Override
                        public void onNext(UpdateModels.UpdateInfo updateInfo) {
                            onCheckResult(updateInfo);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        // Errors are dropped. The date was already stored, so the server is not
                        // asked again until the formatted date changes.
                        @Override
                        public void onError(Throwable throwable) {
                        }

                        public void onCheckResult(UpdateModels.UpdateInfo updateInfo) {
                            LogUtil.logValue(TAG,
                                    "Check update back, updateInfo is not null? "
                                            + (updateInfo != null));
                            if (updateInfo != null) {
                                handleUpdateInfo(updateInfo, manually);
                            } else {
                                LogUtil.logValue(TAG, "server error: updateInfo is null.");
                            }
                        }
                    });
        }
    }

    /**
     * needUpdate false drops any stored download. needUpdate true with an empty version or link
     * does nothing.
     */
    private void handleUpdateInfo(UpdateModels.UpdateInfo updateInfo, boolean manually) {
        if (!updateInfo.needUpdate) {
            //不需要更新，则取消已经下载的内容
            downloader.cancelDownload(true);

            // The "latest version" toast appears only for non-manual calls whose listener accepts
            // notices.
            if (listener != null && listener.shouldNotify() && !manually) {
                ToastUtil.showToast(R.string.settings_latest_version_tip);
            }
        } else if (!TextUtils.isEmpty(updateInfo.version) && !TextUtils.isEmpty(updateInfo.updateLink)) {
            latestVersion = updateInfo.version;
            // Observers learn the newer version before the download starts.
            EventDispatcher.post(new VersionEvent(latestVersion));
            downloader.startDownload(updateInfo);
        }
    }

    @Override
    public void onDownloaded(UpdateModels.UpdateInfo updateInfo, String localUri) {
        // Notifies only if a listener is set and accepts notices, and the file's version is newer
        // than the installed one.
        if (listener != null && listener.shouldNotify()
                && VersionUtils.compareVersion(updateInfo.version,
                VersionUtil.getVersionName()) > 0) {
            listener.onUpdateAvailable(updateInfo, localUri);
        }
    }

    /**
     * false records the dismissal time that shouldCheck uses to hold back manual checks for 3
     * days. true opens url with the APK MIME type.
     */
    public void onDialogAction(boolean action, @Nullable String url) {
        if (!action) {
            //暂不更新或取消更新
            preferences.setLastIgnoreTime(System.currentTimeMillis());
        } else {
            //前去更新
            StatisticUtils.logEvent("app_update_dialog_update_btn_click");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
                // Needed because the activity is started from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //check whether system has capability to open apk
                if (intent.resolveActivity(CarApp.getInstance().getPackageManager()) != null) {
                    CarApp.getInstance().startActivity(intent);
                } else {
                    ToastUtil.showToast(R.string.update_handle_error_tip);
                }
            }
        }
    }

    private static final class InstanceHolder {

        private static final UpdateManager INSTANCE = new UpdateManager();
    }
}
