/*
 * Wraps one private SharedPreferences file, "rrc_info", behind typed getters and setters for
 * report timestamps, a first-service flag, a channel id and rating-prompt counters. A single
 * lazily created instance is shared. The Context passed on the first call is reduced to the
 * application context, and later Context arguments are ignored. Every write commits synchronously
 * before returning.
 */
package com.zaldevan.carapp.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 上报相关信息的本地存储
 */
public class ReportPreferences {
    /**
     * getChannelId returns this when no channel id has been stored.
     */
    public static final int DEFAULT_CHANNEL_ID = 200001;
    public static final String CHANNEL_ID_KEY = "rrc_info_channel_id";
    public static final String LAST_BATCH_REPORT_TIME_KEY = "rrc_info_last_batch_report_time";
    public static final String FIRST_SRV_KEY = "rrc_info_rpt_fist_srv";
    public static final String LAST_SRV_REPORT_TIME_KEY = "rrc_info_time_last_rpt_srv";
    public static final String RATEUS_SHOW_TIME_KEY = "prod_time_show_rateus";
    /**
     * Per-version counts append the version number to this prefix; for example version 42 uses
     * prod_ver_show_rateus_times_42. The running total uses the suffix "all".
     */
    public static final String RATEUS_VERSION_TIMES_KEY_PREFIX = "prod_ver_show_rateus_times_";
    public static final String RATEUS_CLICKED_KEY = "prod_rateus_clicked";
    /**
     * ReportPreferences单例
     */
    private static ReportPreferences instance;
    /**
     * SharedPreferences对象
     */
    private SharedPreferences prefs;

    private ReportPreferences(Context context) {
        // The application context is kept rather than the caller's, so holding this singleton does
        // not keep an Activity alive.
        prefs = context.getApplicationContext()
                       .getSharedPreferences("rrc_info", Context.MODE_PRIVATE);
    }

    /**
     * 返回ReportPreferences单例
     *
     * @param context 用于获取SharedPreferences
     * @return ReportPreferences
     */
    public static synchronized ReportPreferences getInstance(Context context) {
        // Being synchronized, concurrent first calls create only one instance.
        if (instance == null) {
            instance = new ReportPreferences(context);
        }
        return instance;
    }

    private String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    private void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread, so each setter blocks until
        // the value is saved. Its boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLastBatchReportTime() {
        // Both report times default to 0 when nothing is stored, and KInfocReporter passes that
        // straight through from getTimestamp and getLong.
        return getLong(LAST_BATCH_REPORT_TIME_KEY, 0L);
    }

    public void setLastBatchReportTime(long value) {
        putLong(LAST_BATCH_REPORT_TIME_KEY, value);
    }

    public long getLastSrvReportTime() {
        return getLong(LAST_SRV_REPORT_TIME_KEY, 0L);
    }

    public void setLastSrvReportTime(long value) {
        putLong(LAST_SRV_REPORT_TIME_KEY, value);
    }

    public boolean isFirstSrv() {
        // Stored as an int: 0 or absent means true and 1 means false, so a fresh install reports
        // first service.
        return getInt(FIRST_SRV_KEY, 0) == 0;
    }

    public void setFirstSrv(boolean isFirstSrv) {
        putInt(FIRST_SRV_KEY, isFirstSrv ? 0 : 1);
    }

    public int getChannelId() {
        return getInt(CHANNEL_ID_KEY, DEFAULT_CHANNEL_ID);
    }

    public void setChannelId(int channelId) {
        putInt(CHANNEL_ID_KEY, channelId);
    }

    /**
     * 获取评分提示的显示时间
     */
    public long getRateusShowTime() {
        return getLong(RATEUS_SHOW_TIME_KEY, 0);
    }

    public void setRateusShowTime(long time) {
        putLong(RATEUS_SHOW_TIME_KEY, time);
    }

    public int getRateusVersionTimes(int version) {
        return getInt(RATEUS_VERSION_TIMES_KEY_PREFIX + version, 0);
    }

    public void setRateusVersionTimes(int version, int times) {
        putInt(RATEUS_VERSION_TIMES_KEY_PREFIX + version, times);
    }

    public int getRateusVersionTimesAll() {
        return getInt(RATEUS_VERSION_TIMES_KEY_PREFIX + "all", 0);
    }

    public void setRateusVersionTimesAll(int times) {
        putInt(RATEUS_VERSION_TIMES_KEY_PREFIX + "all", times);
    }

    public void setRateusClicked(boolean isClick) {
        // Stored as 1 or 0. isRateusClicked treats any other value, including absence, as not
        // clicked.
        putInt(RATEUS_CLICKED_KEY, isClick ? 1 : 0);
    }

    public boolean isRateusClicked() {
        return getInt(RATEUS_CLICKED_KEY, 0) == 1;
    }
}
