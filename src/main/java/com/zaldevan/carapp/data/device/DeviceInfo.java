/*
 * Process-wide device facts: a telephony device id, a random UUID kept in ConfPrefs, build model
 * and OS version, and two launch flags. refresh must run before getDeviceId, getUuid,
 * isFirstLaunch or isVersionChanged give meaningful values; until then they return null or false.
 * The flags compare the version stored by saveLastLoadVersion with the current version name. That
 * means refresh has to read them before saveLastLoadVersion overwrites the stored value.
 */
package com.zaldevan.carapp.data.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.UUID;

public class DeviceInfo {
    private static final String PLATFORM = "android";

    private String deviceId;
    private String uuid;

    private boolean firstLaunch = false;
    private boolean versionChanged = false;

    public static DeviceInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DeviceInfo() {
    }

    public void refresh() {
        final TelephonyManager telephonyManager
                = (TelephonyManager) CarApp.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and may return null.
        deviceId = telephonyManager.getDeviceId();

        uuid = ConfPrefs.getString(DeviceKeys.UUID_KEY);
        // A new UUID is made only when none is stored, so the same value persists across launches
        // until the preferences are cleared.
        if (TextUtils.isEmpty(uuid) || uuid.contains("null")) {//防止从sp里读取的NULL
            uuid = UUID.randomUUID().toString();
            ConfPrefs.putString(DeviceKeys.UUID_KEY, uuid);
        }

        final String lastLoadVersion
                = DeviceInfo.getInstance().getLastLoadVersion();
        // 第一次又或者当前版本不等于上一次用户加载的版本时
        firstLaunch = lastLoadVersion == null;
        // Example: stored "1.2" and current "1.3" gives firstLaunch false and versionChanged true.
        // Nothing stored gives both true, and a stored value equal to the current version gives
        // both false.
        versionChanged
                = firstLaunch || !TextUtils.equals(lastLoadVersion,
                VersionUtil.getVersionName());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * After this write, the next refresh reports versionChanged false for the same app version.
     */
    public void saveLastLoadVersion() {
        ConfPrefs.putString(DeviceKeys.LAST_LOAD_VERSION_KEY,
                VersionUtil.getVersionName());
    }

    public String getLastLoadVersion() {
        return ConfPrefs.getString(DeviceKeys.LAST_LOAD_VERSION_KEY);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "android", which AppointRecordRepository sends as the "os" parameter.
     */
    public String getPlatform() {
        return PLATFORM;
    }

    /**
     * Returns true unconditionally.
     */
    public boolean isSupported() {
        return true;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    /**
     * Clears the flags in memory only; the stored version is untouched, so the next refresh
     * recomputes them.
     */
    public void resetFlags() {
        firstLaunch = false;
        versionChanged = false;
    }

    private static final class InstanceHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    private static final class DeviceKeys {
        private static final String UUID_KEY = "uuid";
        private static final String LAST_LOAD_VERSION_KEY = "last_load_sv";
    }
}
