/*
 * Adapts the app to the CommonBase interface of the infoc reporting library. init registers this
 * instance, installs an InfocSetup whose check answers true, starts a session and fills the static
 * commonParams header map. putStringMap stamps each event's params with session, page, user, city
 * and car-detail fields, and renews the session id after five minutes without events. buildUrl
 * then merges the reserved fields, a JSON event payload and the headers into one sorted query
 * string and appends an MD5 of the unencoded pairs. Many other CommonBase hooks return fixed
 * values or throw through unsupported(), and init must run before anything reads appContext.
 */
package com.zaldevan.carapp.business.session;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.infoc.InfoUtil;
import com.zaldevan.carapp.cache.CommonBase;
import com.zaldevan.carapp.infoc.base.InfocSetup;
import com.zaldevan.carapp.common.tracker.EventTracker;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.DeviceUtil;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.Md5Util;
import com.zaldevan.carapp.util.VersionUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Kinfoc上传管理器
 */
public class KInfocReporter extends CommonBase {

    /**
     * Query keys for the upload URL. PARAM_URL is public, while the rest are used only inside this
     * class.
     */
    public static final String PARAM_URL = "u";
    private static final String PARAM_VERSION = "v";
    private static final String PARAM_HOST_NAME = "hn";
    private static final String PARAM_DATE = "dt";
    private static final String PARAM_REFER = "refer";
    private static final String PARAM_EP = "ep";
    private static final String PARAM_AC = "ac";
    private static final String PARAM_TIMESTAMP = "ts";
    private static final String PARAM_SESSION_ID = "sid";
    private static final String PARAM_SOURCE = "source";
    private static final String PARAM_UUID = "uuid";
    private static final String PARAM_USER_ID = "userid";
    private static final String PARAM_APP_VERSION = "appv";
    private static final String PARAM_OS_VERSION = "osv";
    private static final String PARAM_MODEL = "model";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_CRC = "crc";
    /**
     * Appended after the sorted pairs, so the checksum never covers itself.
     */
    private static final String CRC_SUFFIX = "&crc=";
    private static final String PARAM_CAR_ID = "car_id";
    /**
     * An event arriving more than 300000 ms after the previous one starts a new session id.
     */
    private static final int SESSION_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * getInstallTime returns this fixed value of 86400000 ms.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000L;// 1 day
    /**
     * Session state is static and shared by all instances. It starts empty and is set by init or
     * by the first putStringMap.
     */
    private static String sessionId = "";
    /**
     * Because this starts at zero, the first putStringMap always exceeds the timeout and generates
     * a session id, even if init was skipped.
     */
    private static long lastActiveTime = 0;
    private static Context appContext = null;
    private static Map<String, String> commonParams = new HashMap<>();
    /**
     * These are the keys filled by putStringMap. buildUrl moves them out of the event content into
     * the top-level query pairs and does not check them against table columns.
     */
    private static final Set<String> reservedKeys = new HashSet<>();

    static {
        reservedKeys.add(PARAM_SESSION_ID);
        reservedKeys.add(PARAM_URL);
        reservedKeys.add(PARAM_DATE);
        reservedKeys.add(PARAM_TIMESTAMP);
        reservedKeys.add(PARAM_USER_ID);
        reservedKeys.add(PARAM_CITY);
        reservedKeys.add(PARAM_REFER);
    }

    /**
     * Set only at the end of init, so isInitialized stays false if any earlier step throws.
     */
    private static boolean initialized = false;

    @Override
    public void putStringMap(String key, Map<String, String> params) {
        // Example: with the last event at 1000000 ms and the next at 1400000 ms, the 400000 ms gap
        // exceeds 300000, so a fresh sessionId is made. A gap of exactly 300000 keeps the old one.
        long now = System.currentTimeMillis();
        if (now - lastActiveTime > SESSION_TIMEOUT_MS) {
            sessionId = generateSessionId();
            if (!DeviceInfo.getInstance().isSupported()) {
                LogUtil.logValue("KInfoc", "BaseNew session begin!!! SessionId->" + sessionId);
            }
        }
        // Updated on every call, so a steady stream of events keeps one session alive
        // indefinitely.
        lastActiveTime = now;

        // These puts overwrite any values the caller put under the same keys and change the
        // caller's map in place. A null params map throws NullPointerException here.
        params.put(PARAM_SESSION_ID, sessionId);
        params.put(PARAM_URL, key);
        params.put(PARAM_DATE, PageLifecycleTracker.getInstance().getForegroundPageName());
        params.put(PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        String userId = UserSession.getInstance().getUserId();
        params.put(PARAM_USER_ID, userId == null ? "" : userId);

        String cityName = LocationUtil.getCity();
        params.put(PARAM_CITY, cityName == null ? "" : cityName);

        params.put(PARAM_REFER, "www.carsite.example");

        params.put("last_page_name",
                PageLifecycleTracker.getInstance().getForegroundPageTitle());

        String detailId = EventTracker.getInstance().currentDetailId();
        // A car id already supplied by the caller wins; the tracked detail id only fills the key
        // when it is missing.
        if (!TextUtils.isEmpty(detailId) && !params.containsKey(PARAM_CAR_ID)) {
            params.put(PARAM_CAR_ID, detailId);
        }
    }

    private static String generateSessionId() {
        // Joins a random UUID and the current time, then Base64-encodes the result without line
        // breaks so the id fits in one query value.
        String string = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
        return Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Must run before other methods, because appContext is null until this line and getCacheDir,
     * getAndroidId and the ReportPreferences calls all use it.
     */
    public static void init(Application application) {
        appContext = application;

        // Registered before the rest of the setup, so CommonBase.getInstance returns this object
        // even if a later step throws.
        CommonBase.setInstance(new KInfocReporter());

        // setup check info
        InfocSetup.setInstance(new InfocSetup() {
            @Override
            public void check(Callback callback) {
                callback.onResult(InfoType.UNKNOWTYPE, true, null);
            }
        });

        // The first putStringMap replaces this id, because lastActiveTime is still zero then.
        sessionId = generateSessionId();
        if (!DeviceInfo.getInstance().isSupported()) {
            Log.e("KInfoc", "Base SessionId->" + sessionId);
        }

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Devices that DeviceInfo reports as unsupported get a "-test" suffix on the app version;
        // for example 2.1.0 becomes 2.1.0-test.
        commonParams.put(PARAM_APP_VERSION,
                VersionUtil.getVersionName() + (deviceInfo.isSupported() ? "" : "-test"));
        commonParams.put(PARAM_HOST_NAME, "www.carsite.example");
        commonParams.put(PARAM_UUID, deviceInfo.getUuid());
        commonParams.put(PARAM_VERSION, "1.0");
        commonParams.put(PARAM_IMEI, deviceInfo.getDeviceId());
        commonParams.put(PARAM_MODEL, deviceInfo.getModel());
        commonParams.put(PARAM_OS_VERSION, deviceInfo.getOsVersion());
        commonParams.put(PARAM_SOURCE, deviceInfo.getPlatform());
        commonParams.put(PARAM_CHANNEL, ChannelUtil.getMediumChannel());
        commonParams.put(PARAM_AC, "YOUR_AC_ID");
        commonParams.put("rukou", ChannelUtil.getRukouChannel());

        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Every hook that calls this throws RuntimeException, so the reporting library must not call
     * them. The return statement after each call is never reached.
     */
    private void unsupported() {
        throw new RuntimeException("No Impl");
    }

    @Override
    public boolean isNetworkAvailable() {
        return true;
    }

    @Override
    public void setLastSyncTime(long time) {
        // The batch-report time is stored under its own ReportPreferences key and read back by
        // getTimestamp.
        ReportPreferences.getInstance(appContext).setLastBatchReportTime(time);
    }

    @Override
    public long getTimestamp() {
        return ReportPreferences.getInstance(appContext).getLastBatchReportTime();
    }

    @Override
    public Application getApplication() {
        return (Application) appContext;
    }

    @Override
    public File getCacheDir() {
        return appContext.getFilesDir();
    }

    @Override
    public String readFile(File file) {
        return Md5Util.md5OfFile(file);
    }

    @Override
    public String readStream(InputStream inputStream) {
        return Md5Util.md5OfStream(inputStream);
    }

    @Override
    public boolean isFirstLaunch() {
        return false;
    }

    @Override
    public long getLong(String key) {
        // The key argument is ignored: every getLong returns the last server-report time, and
        // putLong likewise ignores its key.
        return ReportPreferences.getInstance(getApplication()).getLastSrvReportTime();
    }

    @Override
    public void setDebug(boolean isDebug) {
    }

    @Override
    public boolean ensureEnabled(boolean ensureEnable) {
        return true;
    }

    @Override
    public String getModel() {
        unsupported();
        return null;
    }

    @Override
    public String getOsVersion() {
        unsupported();
        return null;
    }

    @Override
    public String getOs2() {
        unsupported();
        return null;
    }

    @Override
    public boolean isRooted() {
        return true;
    }

    @Override
    public long getFreeSpace() {
        unsupported();
        return 0;
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public String hash(String value) {
        return null;
    }

    @Override
    public void putLong(String key, long value) {
        ReportPreferences.getInstance(getApplication()).setLastSrvReportTime(value);
    }

    @Override
    public int getCpuCount() {
        int versionCode = 0;
        Context ctx = appContext;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    @Override
    public int getBatteryLevel() {
        unsupported();
        return 0;
    }

    @Override
    public void setLogLevel(int logLevel) {
        unsupported();
    }

    @Override
    public void release() {
        unsupported();
    }

    @Override
    public boolean isTablet() {
        unsupported();
        return false;
    }

    @Override
    public void setAutoRetry(boolean b) {
        unsupported();
    }

    @Override
    public boolean isForeground() {
        unsupported();
        return false;
    }

    @Override
    public boolean isWifi() {
        return !DeviceInfo.getInstance().isSupported();
    }

    @Override
    public double getDensity() {
        unsupported();
        return 0;
    }

    @Override
    public int getNavBarHeight() {
        unsupported();
        return 0;
    }

    @Override
    public boolean checkContext(Context permission) {
        unsupported();
        return false;
    }

    @Override
    public int getStatusBarHeight(Context content) {
        unsupported();
        return 0;
    }

    @Override
    public int getLaunchCount() {
        unsupported();
        return 0;
    }

    @Override
    public String getAppNameLabel() {
        unsupported();
        return null;
    }

    @Override
    public boolean isNewUser() {
        unsupported();
        return false;
    }

    @Override
    public boolean contains(String version, String lastVersion) {
        unsupported();
        return false;
    }

    @Override
    public String getBrand() {
        unsupported();
        return null;
    }

    @Override
    public String getCarrier() {
        unsupported();
        return null;
    }

    @Override
    public String getLanguage() {
        return "0";
    }

    @Override
    public boolean saveFile(String uri, File fileName, boolean shouldDelay) {
        return false;
    }

    @Override
    public int scaleDp(int dp) {
        return new Random().nextInt(dp);
    }

    @Override
    public int maxOf(int dp1, int dp2) {
        return new Random().nextInt(dp2 - dp1) + dp1;
    }

    @Override
    public String getCountry() {
        unsupported();
        return null;
    }

    @Override
    public String getAppName() {
        unsupported();
        return null;
    }

    @Override
    public boolean isDebug() {
        unsupported();
        return false;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getMac() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public int getScreenWidth() {
        return 0;
    }

    @Override
    public String getOs() {
        unsupported();
        return null;
    }

    @Override
    public String formatBoolean(boolean b) {
        unsupported();
        return null;
    }

    @Override
    public boolean isValidPhone(String phone) {
        unsupported();
        return false;
    }

    @Override
    public String getUserAgent() {
        unsupported();
        return null;
    }

    @Override
    public int getNetworkType() {
        unsupported();
        return 0;
    }

    @Override
    public boolean isLogin() {
        unsupported();
        return false;
    }

    @Override
    public double getLatitude() {
        unsupported();
        return 0;
    }

    @Override
    public int getDensityDpi() {
        unsupported();
        return 0;
    }

    @Override
    public int getProcessId() {
        unsupported();
        return 0;
    }

    @Override
    public int getScreenHeight() {
        unsupported();
        return 0;
    }

    private boolean isReservedKey(String key) {
        return reservedKeys.contains(key);
    }
    @Override
    public String buildUrl(String table, Map<String, String> content) {

        // Null content or an empty table name yields an empty string instead of a URL.
        if (content == null || TextUtils.isEmpty(table)) {
            return "";
        }

        // When CommonBase's instance is this class, isDebuggable returns false, so the column
        // checks below are skipped and columns stays empty.
        boolean isTestEnv = CommonBase.getInstance().isDebuggable();
        Set<String> columns = new HashSet<>();
        if (isTestEnv) {
            // In test mode the table must be known and have columns. A missing or empty column set
            // aborts with an empty string.
            columns = InfoUtil.getTableColumns(table);
            if (columns == null) {
                if (isWifi()) {
                    Log.e("KInfoc", "Base checkAndTransferInfo " + table + " does not exist");
                }
                return "";
            } else if (columns.isEmpty()) {
                if (isWifi()) {
                    Log.e("KInfoc", "Base checkAndTransferInfo " + table
                            + " exist, but no fields");
                }
                return "";
            }
        }

        StringBuilder urlBuilder = new StringBuilder();
        StringBuilder crcBuilder = new StringBuilder();

        TreeMap<String, String> sortedParams = new TreeMap<>();
        Iterator<Map.Entry<String, String>> it = content.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            // Reserved keys are moved from content into the top-level pairs and removed. The
            // caller's content map therefore loses them, and they are not repeated inside the
            // payload.
            if (isReservedKey(key)) {
                // This logging, and the logging below, happens only when isWifi is true, which
                // this class ties to DeviceInfo reporting the device as unsupported.
                if (isWifi()) {
                    Log.e("KInfoc", "Base " + key + " is param field");
                }
                sortedParams.put(key, value);
                it.remove();
            } else {
                // In test mode, any other key missing from the table's columns aborts the whole
                // URL. Outside test mode every non-reserved key stays in content.
                if (isTestEnv && !columns.contains(key)) {
                    if (isWifi()) {
                        Log.e("KInfoc", "Base tableName:" + table + " has no field:" + key);
                    }
                    return "";
                }
            }
        }

        // body start
        EventPayload eventPayload = new EventPayload();
        eventPayload.event = table;
        // The remaining content, now without reserved keys, is serialized whole into the ep value
        // together with the session, token and device identifiers.
        eventPayload.content = content;
        eventPayload.tg_aid = ChannelUtil.getTgAidChannel();
        eventPayload.ss = SessionManager.getInstance().getSession();
        eventPayload.token = UserSession.getInstance().getLoginToken();
        eventPayload.device_id = DeviceUtil.getDeviceId(appContext);
        eventPayload.uuid = DeviceInfo.getInstance().getUuid();
        sortedParams.put(PARAM_EP, JsonUtil.toJson(eventPayload));
        // body ends

        // header start
        sortedParams.putAll(getHeaders());
        // header end

        Iterator<String> sortedParamsIt = sortedParams.keySet().iterator();
        // TreeMap gives the keys in ascending order, so the same pairs always produce the same
        // string and checksum. An "&" goes between pairs but not after the last one.
        while (sortedParamsIt.hasNext()) {
            String key = sortedParamsIt.next();
            String value = sortedParams.get(key);
            // The checksum covers raw values while the URL carries encoded ones. For example, a
            // value "a b" enters the checksum as is but enters the URL in its FormatUtils-encoded
            // form.
            crcBuilder.append(key).append("=").append(value);
            urlBuilder.append(key).append("=").append(FormatUtils.encodeUrl(value));
            if (sortedParamsIt.hasNext()) {
                urlBuilder.append("&");
                crcBuilder.append("&");
            }
        }

        // Example: the pairs ac=1 and v=1.0 give "ac=1&v=1.0" in both builders, and then "&crc="
        // plus the MD5 of that text is appended to the URL.
        String crc = Md5Util.md5(crcBuilder.toString());

        urlBuilder.append(CRC_SUFFIX).append(crc);
        return urlBuilder.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the shared static map itself, so a caller that modifies it changes the headers
        // of every later URL.
        return commonParams;
    }

    /**
     * Reads ANDROID_ID through appContext, so init must have run first.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(
                appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        // time2 is in whole seconds; for example 12345678 ms becomes 12345.
        params.put("time2", System.currentTimeMillis() / 1000 + "");
        return params;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    public String getString(String key) {
        // Echoes the key back, with null mapped to an empty string.
        return key == null ? "" : key;
    }

    @Override
    public byte[] compress(byte[] bytes) {
        // compress Base64-encodes and decompress Base64-decodes, both with DEFAULT flags, so the
        // two round-trip. Null input gives an empty array.
        if (bytes == null) {
            return new byte[0];
        }
        return Base64.encode(bytes, Base64.DEFAULT);
    }

    @Override
    public byte[] decompress(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }
        return Base64.decode(bytes, Base64.DEFAULT);
    }

    @Nullable
    @Override
    public Set<String> getTags() {
        return null;
    }

    @Override
    public long getInstallTime() {
        return ONE_DAY_MILLIS;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    /**
     * JsonUtil serializes this into the ep query value. content holds the event fields that remain
     * after reserved keys are removed.
     */
    @NoProguard
    private static class EventPayload {
        public String event;
        public Map<String, String> content;
        public String tg_aid;
        public String ss; // session
        public String token; // login token
        public String device_id;
        public String uuid;
    }
}
