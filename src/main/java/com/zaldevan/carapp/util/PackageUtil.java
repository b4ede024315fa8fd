/*
 * Answers package-manager questions about installed packages, this app's manifest meta-data and
 * its own process, and builds a cached user-agent string. Several methods use the CarApp singleton
 * as their context, so the application must already exist. A missing package or meta-data value
 * comes back as null or false rather than as an exception.
 */
package com.zaldevan.carapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.ui.CarApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackageUtil {

    private static final String USER_AGENT_FORMAT = "carmarket/%s (%s; Android %s; Scale/%.2f)";

    private static String cachedUserAgent = "";

    /**
     * Returns null when the package is not installed, which hasPackage and isPackageInstalled turn
     * into false.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo pkgInfo = null;
        try {
            final PackageManager pm = context.getPackageManager();
            pkgInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pkgInfo;
    }

    public static boolean isPackageInstalled(String pkgName) {
        return hasPackage(CarApp.getInstance(), pkgName);
    }

    public static boolean hasPackage(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    public static String getMetaDataString(String name) {
        try {
            ApplicationInfo ai = CarApp.getInstance().getPackageManager()
                    .getApplicationInfo(CarApp.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key gives null from getString. A null meta-data bundle throws here, and
            // the catch below then falls through to return null.
            return ai.metaData.getString(name);
        } catch (Exception e) {
        }
        return null;
    }


    public static boolean isAppProcessRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // 判空
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        String packageName = context.getPackageName();
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Only the entry whose pid is this process and whose name equals the package name
            // matches. The result is therefore true only when called from the process named after
            // the package, not from a differently named process.
            if (info.pid == pid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public static String getAppName() {
        return CarApp.getInstance().getString(R.string.app_name);
    }

    /**
     * Get the package names of all packages known to the package manager.
     */
    public static List<String> getInstalledPackageNames(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo info : packageInfos) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(cachedUserAgent)) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Built once and then cached, since the formatted result is never empty. Locale.US
            // keeps the scale with a dot, e.g. a density of 2.0 gives Scale/2.00.
            cachedUserAgent = String.format(Locale.US, USER_AGENT_FORMAT, VersionUtil.getVersionName(),
                    deviceInfo.getModel(), deviceInfo.getOsVersion(), DisplayUtils.getDensity());
        }
        return cachedUserAgent;
    }
}
