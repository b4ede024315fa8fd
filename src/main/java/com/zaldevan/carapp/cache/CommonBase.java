/*
 * Declares the device, app, storage and utility operations the cache package relies on, and holds
 * one process-wide implementation of them. Every member except the table-info flag is abstract, so
 * behaviour is whatever the registered subclass defines. A subclass is registered with
 * setInstance, after which getInstance hands it to callers anywhere. Calling getInstance before
 * registration throws instead of returning null.
 */
package com.zaldevan.carapp.cache;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * 基础信息
 */
public abstract class CommonBase {
    /**
     * Static, so one implementation is shared by the whole process; stays null until setInstance
     * is called.
     */
    private static CommonBase instance = null;

    /**
     * Protected so subclasses can read the same base name.
     */
    protected static final String BASE_NAME = "Base";

    /**
     * This and every abstract member below has no default body, so each call runs the registered
     * subclass's version.
     */
    public abstract String getAppName();

    public abstract boolean isDebug();

    public abstract boolean isTestMode();

    public abstract String getDeviceId();

    public abstract String getMac();

    public abstract String getAppNameLabel();

    public abstract String getChannel();

    public abstract String getLanguage();

    public abstract String getCountry();

    public abstract int getVersionCode();

    public abstract String getModel();

    public abstract String getBrand();

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public abstract String getOs();

    public abstract String getOsVersion();

    public abstract String getOs2();

    public abstract String getUserAgent();

    public abstract int getNetworkType();

    public abstract boolean isNewUser();

    public abstract boolean isLogin();

    public abstract double getLatitude();

    public abstract boolean isFirstLaunch();

    public abstract boolean isRooted();

    public abstract long getFreeSpace();

    public abstract int getCpuCount();

    public abstract int getBatteryLevel();

    public abstract boolean isTablet();

    public abstract boolean isWifi();

    public abstract int getProcessId();

    public abstract int getLaunchCount();

    public abstract long getInstallTime();

    public abstract long getTimestamp();

    public abstract boolean isInstalled();

    public abstract void release();

    /**
     * Takes and returns whole ints, so any rounding of the scaled value is left to the subclass.
     */
    public abstract int scaleDp(int dp);

    public abstract double getDensity();

    public abstract int getDensityDpi();

    public abstract int maxOf(int x, int y);

    public abstract Map<String, String> getHeaders();

    public abstract Map<String, String> getCommonParams();

    public abstract boolean isDebuggable();

    public abstract boolean isForeground();

    public abstract Set<String> getTags();

    public abstract String getCarrier();

    public abstract int getNavBarHeight();

    public abstract String readFile(File file);

    public abstract String readStream(InputStream in);

    public abstract String hash(String data);

    public abstract byte[] compress(byte[] data);

    public abstract byte[] decompress(byte[] data);

    public abstract String formatBoolean(boolean value);

    public abstract long getLong(String key);

    public abstract String getString(String key);

    public abstract boolean contains(String name, String tag);

    public abstract boolean ensureEnabled(boolean condition);

    public abstract String buildUrl(String url, Map<String, String> params);

    public abstract File getCacheDir();

    public abstract void putLong(String key, long lastSyncTime);

    public abstract void putString(String key, String value);

    public abstract void putStringMap(String key, Map<String, String> value);

    public abstract void setDebug(boolean debug);

    public abstract void setAutoRetry(boolean autoRetry);

    public abstract boolean checkContext(Context context);

    public abstract int getStatusBarHeight(Context activity);

    public abstract void setLastSyncTime(long lastSyncTime);

    public abstract void setLogLevel(int logLevel);

    public abstract boolean isValidPhone(String str);

    public abstract boolean isNetworkAvailable();

    public abstract boolean saveFile(String remote, File file, boolean reset);

    public abstract Application getApplication();

    /**
     * The table info file only serves the column checks of the test environment, so it is copied
     * and parsed only when the build is debuggable.
     */
    public boolean isTableInfoEnabled() {
        // Delegates to the abstract isDebuggable, so a subclass changes this flag through how it
        // reports debuggability unless it also overrides this method.
        return isDebuggable();
    }

    /**
     * Throws a RuntimeException rather than returning null, so callers need no null check but must
     * not run before setInstance.
     */
    public static CommonBase getInstance() {
        if (instance == null)
            throw new RuntimeException("Virtual Commmon Base is null");
        return instance;
    }

    /**
     * Replaces any earlier implementation without synchronization. Passing null makes later
     * getInstance calls throw again.
     */
    public static void setInstance(CommonBase impl) {
        instance = impl;
    }
}
