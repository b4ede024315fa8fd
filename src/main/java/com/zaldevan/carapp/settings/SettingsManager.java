/*
 * Shared settings store backed by ConfPrefs, with in-memory defaults kept in a Bundle. Each setter
 * writes to ConfPrefs and then posts a SettingChangedEvent with the key, so listeners read the new
 * value. Each getter returns the stored value when its key is present, otherwise the default. The
 * image pattern is an int with three states, AUTO, small and large, where AUTO resolves to small
 * when not on Wi-Fi.
 */
package com.zaldevan.carapp.settings;

import android.content.Context;
import android.os.Bundle;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ImageUrlUtil;

public class SettingsManager {

    private static final String TAG = "SettingsManager";

    // 存放默认配置值
    private Bundle defaults;

    private static Context context;

    private static SettingsManager instance;

    /**
     * Created lazily on the first call; the constructor fills in the static context from CarApp
     * before loading the defaults.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    private SettingsManager() {
        context = CarApp.getInstance();
        // 加载默认设置值，并初始化defaults。
        loadDefaults();
    }

    /**
     * 加载默认设置值，并初始化defaults。
     * 新加的值在此处初始化。
     */
    public void loadDefaults() {
        // Builds a fresh Bundle each call, so calling this again resets the defaults but never
        // touches stored values.
        defaults = new Bundle();
        defaults.putBoolean(SettingKeys.PUSH, true);
        defaults.putBoolean(SettingKeys.AUTO_PULL_DOWN, true);
        defaults.putBoolean(SettingKeys.SKIP_HOME_CACHE, false);
        defaults.putInt(SettingKeys.SMALL_IMAGE_PATTERN, AUTO); // default: auto
        defaults.putBoolean(SettingKeys.MOCK, true);
        defaults.putBoolean(SettingKeys.DEBUG_FLOAT_WINDOW, false);
    }

    private void setBooleanSetting(String key, boolean value) {
        ConfPrefs.putBoolean(context, key, value);
        EventDispatcher.post(new SettingChangedEvent(key));
    }

    private boolean getBooleanSetting(String key) {
        // A key with no stored value and no default entry reads as true.
        return ConfPrefs.contains(key)
                ? ConfPrefs.getBoolean(context, key)
                : defaults.getBoolean(key, true);
    }

    private void setIntSetting(String key, int value) {
        ConfPrefs.putInt(context, key, value);
        EventDispatcher.post(new SettingChangedEvent(key));
    }

    private int getIntSetting(String key) {
        // -1 is the fallback for a key with no stored value and no default entry.
        int rv = ConfPrefs.contains(key)
                ? ConfPrefs.getInt(context, key)
                : defaults.getInt(key, -1);
        return rv;
    }


    public static final int IMAGE_PATTERN_SMALL = 1;
    public static final int IMAGE_PATTERN_LARGE = 2;
    private static final int AUTO = 0;

    public static class SettingKeys {
        public static String AUTO_PULL_DOWN = "auto_pull_down";
        // 消息推送
        public static String PUSH = "push";
        public static String SKIP_HOME_CACHE = "skip_home_cache";
        public static final String SMALL_IMAGE_PATTERN = "small_image_patten";
        public static final String MOCK = "mock";
        public static final String DEBUG_FLOAT_WINDOW = "debug_float_window";
    }

    public void setAutoPullDown(boolean auto) {
        setBooleanSetting(SettingKeys.AUTO_PULL_DOWN, auto);
    }

    public boolean isAutoPullDown() {
        return getBooleanSetting(SettingKeys.AUTO_PULL_DOWN);
    }

    public void setPush(boolean auto) {
        setBooleanSetting(SettingKeys.PUSH, auto);
    }

    public boolean isPush() {
        return getBooleanSetting(SettingKeys.PUSH);
    }

    public void setSkipHomeCache(boolean skip) {
        setBooleanSetting(SettingKeys.SKIP_HOME_CACHE, skip);
    }

    public boolean isSkipHomeCache() {
        return getBooleanSetting(SettingKeys.SKIP_HOME_CACHE);
    }


    private int getSmallImagePattern() {
        int pattern = getIntSetting(SettingKeys.SMALL_IMAGE_PATTERN);
        // A -1 fallback, or any negative stored value, is treated as AUTO.
        if (pattern < 0) {
            pattern = AUTO;
        }
        return pattern;
    }

    private void setSmallImagePattern(int pattern) {
        setIntSetting(SettingKeys.SMALL_IMAGE_PATTERN, pattern);
    }

    public void toggleImagePattern() {
        // Starting from AUTO, the result depends on Wi-Fi: off Wi-Fi AUTO reads as small, so LARGE
        // is stored; on Wi-Fi, SMALL is stored. Nothing in this class writes AUTO back once a
        // choice is stored.
        setSmallImagePattern(isSmallImagePattern() ? IMAGE_PATTERN_LARGE : IMAGE_PATTERN_SMALL);
    }

    public boolean isSmallImagePattern() {
        // Small when SMALL is stored explicitly, or when the setting is AUTO and Wi-Fi is off;
        // LARGE, or AUTO on Wi-Fi, gives false.
        return (getSmallImagePattern() == IMAGE_PATTERN_SMALL)
                || (!ImageUrlUtil.isWifiConnected() && (getSmallImagePattern() == AUTO));
    }

    public boolean isMock() {
        return getBooleanSetting(SettingKeys.MOCK);
    }

    public void setMock(boolean mock) {
        setBooleanSetting(SettingKeys.MOCK, mock);
    }


    public boolean isDebugFloatWindow() {
        return getBooleanSetting(SettingKeys.DEBUG_FLOAT_WINDOW);
    }

    public void setDebugFloatWindow(boolean floatWindow) {
        setBooleanSetting(SettingKeys.DEBUG_FLOAT_WINDOW, floatWindow);
    }
}
