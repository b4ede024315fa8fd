/*
 * Manages hot patches through PatchManager: it loads stored patches at startup, asks the server
 * for patch info, downloads and checks a new patch, and removes patches after repeated crashes.
 * fetchPatchInfo sends device details to the server. When the server's version differs from the
 * one saved in preferences, downloadPatch clears existing patches and fetches the file.
 * PatchVerifyTask then checks the bytes' MD5 against that version on a background thread, writes
 * them to the files directory and hands the path to addPatch on the main thread. The saved version
 * and the per-day crash count in preferences are the state linking these steps.
 */
package com.zaldevan.carapp.andfix;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.zaldevan.carapp.BuildConfig;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.ResponseListener;
import com.zaldevan.carapp.net.bytes.ByteArrayRequest;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DataFormatUtil;
import com.zaldevan.carapp.util.DateUtil;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Patch相关的管理类,负责Patch的获取和添加
 *
 */
public class RrcPatchManager {

    //log tag
    private static final String TAG = "RRCPatchManager";

    //Patch文件
    private static final String PATCH_FILE_NAME = "/rrc_patch.apatch";

    private static final String PREF_PATCH_VERSION = "patch_version";

    /**
     * Number of crashes counted so far on the day given by PREF_LAST_CRASH_TIME.
     */
    private static final String PREF_CRASH_COUNT = "crash_count";

    private static final String PREF_LAST_CRASH_TIME = "last_crash_time";

    //同一天内允许的崩溃次数,达到后清除Patch
    private static final int MAX_CRASH_COUNT = 2;

    private static RrcPatchManager instance;

    private final PatchManager mPatchManager;

    private RrcPatchManager() {
        this.mPatchManager = new PatchManager(CarApp.getInstance());
    }

    //单例
    public static RrcPatchManager getInstance() {
        // The instance is created on the first call, and its PatchManager is built from
        // CarApp.getInstance().
        if (instance == null) {
            instance = new RrcPatchManager();
        }
        return instance;
    }

    //初始化并加载已有的Patch
    @UiThread
    public void initPatch() {
        // Any exception is printed and swallowed, so a failed load does not propagate out of
        // initPatch.
        try {
            LogUtil.logValue(TAG, "version = " + BuildConfig.VERSION_NAME);
            //版本变化时清掉已记录的Patch版本
            if (DeviceInfo.getInstance().isVersionChanged()) {
                // After a version change, this clears the saved version and the crash state
                // without adding a file, so the next fetchPatchInfo sees a mismatch and downloads
                // again.
                addPatch(null, null);
            }
            mPatchManager.init(BuildConfig.VERSION_NAME);//当前版本
            LogUtil.logValue(TAG, "init");
            mPatchManager.loadPatch();
            LogUtil.logValue(TAG, "apatch loaded.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPatchFilePath() {
        return CarApp.getInstance().getFilesDir().getAbsolutePath() + PATCH_FILE_NAME;
    }

    //主逻辑
    public void fetchPatchInfo() {
        LogUtil.logValue(TAG, "fetchPatchInfo start");

        //参数
        Map<String, String> params = new ArrayMap<>();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        params.put("mb", deviceInfo.getModel());

        //平台
        params.put("os", deviceInfo.getPlatform());

        //软件版本
        params.put("sv", VersionUtil.getVersionName());

        //操作系统版本
        params.put("ov", deviceInfo.getOsVersion());
        params.put("uuid", deviceInfo.getUuid());

        //渠道
        params.put("fr", ChannelUtil.getMediumChannel());

        //请求Patch信息
        ApiUrls.request(ApiUrls.patchUrl, params, new ApiCallback<PatchResponse>() {
            @Override
            public void onSuccess(@Nullable PatchResponse response) {
                super.onSuccess(response);

                //来判断版本
                if (response != null && response.isSuccess()) {
                    //版本不同时下载新的Patch
                    if (!TextUtils.equals(getSavedPatchVersion(), response.getVersion())) {

                        // Only the first URL in the list is used; an empty or missing list passes
                        // null, which records the version without downloading.
                        downloadPatch(response.getVersion(), CollectionUtils.isEmpty(response.getPatches()) ? null : response.getPatches().get(0));
                    }
                }
            }
        }, 0);
    }

    /**
     * Existing patches are removed before anything else, even when the new version has no URL, so
     * a version without a patch leaves the app unpatched.
     */
    private void downloadPatch(@Nullable final String version, @Nullable final String url) {

        //clear & download
        clearPatch();

        //没有url时只记录版本
        if (TextUtils.isEmpty(url)) {
            addPatch(version, null);
        } else {
            ByteArrayRequest request = new ByteArrayRequest(0, url, new ResponseListener<byte[]>() {
                @Override
                public void onResponse(byte[] data) {
                    // An empty or null body is ignored, so the old saved version stays and a later
                    // fetch will see the mismatch and try again.
                    if (data != null && data.length > 0) {
                        //有数据开启检查线程
                        new PatchVerifyTask(version).execute(data);
                    }
                }
            }, null);
            CarApp.getHelper().addRequest(request);
        }
    }

    private void savePatchVersion(@Nullable String version) {
        ConfPrefs.putString(PREF_PATCH_VERSION, version);
    }

    @Nullable
    private String getSavedPatchVersion() {
        return ConfPrefs.getString(PREF_PATCH_VERSION);
    }

    private void clearPatch() {
        LogUtil.logValue(TAG, "start clearPatch " + System.currentTimeMillis());
        mPatchManager.removeAllPatch();
        LogUtil.logValue(TAG, "end clearPatch " + System.currentTimeMillis());
    }

    /**
     * Saves the version and resets crash counting before adding; on IOException the version is set
     * back to null so a later fetch sees a mismatch.
     */
    private void addPatch(@Nullable String version, @Nullable String patchFilePath) {
        try {
            savePatchVersion(version);
            resetCrashState();
            if (!TextUtils.isEmpty(patchFilePath)) {
                mPatchManager.init(BuildConfig.VERSION_NAME);
                LogUtil.logValue(TAG, "apatch:" + patchFilePath + " start");
                mPatchManager.addPatch(patchFilePath);
                //删除file
                FileUtils.deleteRecursively(new File(getPatchFilePath()));
                LogUtil.logValue(TAG, "apatch:" + patchFilePath + " added.");
            }
        } catch (IOException e) {
            savePatchVersion(null);
            LogUtil.logValue(TAG, e.getMessage());
        }
    }

    //同一天内崩溃次数达到上限时清除Patch
    public void handleCrash() {
        //已记录Patch版本时
        if (!TextUtils.isEmpty(getSavedPatchVersion())) {

            int currentCrashCount = 0;
            // A last crash time on another day, including the reset value 0, starts the count over
            // at zero.
            if (!DateUtil.isSameDay(getLastCrashTime(), System.currentTimeMillis())) {
                resetCrashState();
            } else {
                currentCrashCount = getCrashCount();
            }
            LogUtil.logValue(TAG, "onCrash currentCrashCount= " + currentCrashCount);

            // Traced over one day: the first crash stores 1, the second stores 2, and the third
            // reads 2, reaches MAX_CRASH_COUNT and clears all patches. The saved version is kept,
            // so fetchPatchInfo only downloads again when the server reports a different version.
            if (currentCrashCount >= MAX_CRASH_COUNT) {
                LogUtil.logValue(TAG, "clearPatch by crash");
                clearPatch();
                resetCrashState();
            } else {
                saveCrashCount(++currentCrashCount);
                saveLastCrashTime(System.currentTimeMillis());
            }
        }
    }

    //设置为默认值
    private void resetCrashState() {
        saveCrashCount(0);
        saveLastCrashTime(0);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveCrashCount(@IntRange(from = 0, to = 3) int currentCrashCount) {
        LogUtil.logValue(TAG, "currentCrashCount=" + currentCrashCount);
        // commit writes synchronously, so the count is stored before this method returns.
        ConfPrefs.getPrefs().edit().putInt(PREF_CRASH_COUNT, currentCrashCount).commit();
    }

    @IntRange(from = 0, to = 3)
    private int getCrashCount() {
        return ConfPrefs.getInt(CarApp.getInstance(), PREF_CRASH_COUNT, 0);
    }

    private static long getLastCrashTime() {
        return ConfPrefs.getLong(PREF_LAST_CRASH_TIME);
    }

    @SuppressLint("CommitPrefEdits")
    private static void saveLastCrashTime(long lastCrashTime) {
        ConfPrefs.getPrefs().edit().putLong(PREF_LAST_CRASH_TIME, lastCrashTime).commit();
    }

    //校验下载的Patch并写入文件
    private class PatchVerifyTask extends AsyncTask<byte[], Void, String> {
        /**
         * Holds the patch version from the server, which is compared with the MD5 of the
         * downloaded bytes.
         */
        private final String expectedMd5;

        //Patch版本,同时是内容的MD5
        public PatchVerifyTask(String expectedMd5) {
            this.expectedMd5 = expectedMd5;
        }

        @Override
        protected String doInBackground(byte[]... params) {

            if (params.length == 0) {
                return null;
            } else {
                // A hash mismatch or a failed write returns null, and onPostExecute then adds
                // nothing.
                String realMd5 = DataFormatUtil.md5OfBytes(params[0]);
                if (TextUtils.equals(expectedMd5, realMd5)) {
                    String filePath = getPatchFilePath();
                    return FileUtils.writeBytes(filePath, params[0]) ? filePath : null;
                } else {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String patchFilePath) {
            super.onPostExecute(patchFilePath);
            // Runs on the main thread after doInBackground, so addPatch and its preference writes
            // happen there.
            if (!TextUtils.isEmpty(patchFilePath)) {
                addPatch(expectedMd5, patchFilePath);
            }
        }
    }
}
