package com.zaldevan.carapp.business.maps.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.util.PackageUtil;

import java.util.Locale;

public class GaodeNavigator implements MapApp {

    private static final String URI_FORMAT = "androidamap://navi?sourceApplication=%s" +
            "&poiname=%s&lat=%f&lon=%f&dev=%d&style=%d";
    private static final int DEV_TYPE = 1;// “0”表示发送的是GPS坐标，“1”表示发送的是已加密坐标
    private static final int STYLE = 2;// “0”速度最快，“1”费用最少 ,"2”距离最短
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";

    @Override
    public void navigate(@NonNull Activity activity, @NonNull Destination destination) {
        // Argument order follows the format string: name before coordinates, the reverse of the
        // Baidu format. With Locale.CHINA and %f, a latitude of 39.9 is written as 39.900000.
        String uri = String.format(Locale.CHINA, URI_FORMAT,
                PackageUtil.getAppName(), Uri.encode(destination.name), destination.lat,
                destination.lng, DEV_TYPE, STYLE);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Setting the package sends the intent to that app alone; if nothing resolves it,
            // ActivityNotFoundException is caught and only printed.
            intent.setPackage(GAODE_PACKAGE);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInstalled() {
        return PackageUtil.isPackageInstalled(GAODE_PACKAGE);
    }
}
