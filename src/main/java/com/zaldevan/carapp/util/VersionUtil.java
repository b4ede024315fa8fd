/*
 * Lazily reads this app's version code and name from the package manager into static fields. When
 * nothing usable is loaded, it falls back to 1 and "1.0".
 */
package com.zaldevan.carapp.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaldevan.carapp.ui.CarApp;

public class VersionUtil {
    private static int versionCode = 0;
    private static String versionName = "";

    private static void loadPackageInfo() {
        try {
            CarApp app = CarApp.getInstance();
            PackageInfo packInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        if (versionCode == 0)
            loadPackageInfo();
        // The fallbacks are not stored, so a failed or zero load is retried on every call, and a
        // real version code of 0 cannot be told apart from one not yet loaded.
        return versionCode == 0 ? 1 : versionCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName))
            loadPackageInfo();
        return TextUtils.isEmpty(versionName) ? "1.0" : versionName;
    }
}
