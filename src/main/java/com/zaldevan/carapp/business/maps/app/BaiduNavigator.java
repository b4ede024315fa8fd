/*
 * Opens driving directions in the Baidu map app. It fills an intent: URI with the destination
 * coordinates, the encoded name, and this app's name and package, then parses it into an Intent.
 * isInstalled checks for the map app's package, so MapNavigator can skip it when absent.
 */
package com.zaldevan.carapp.business.maps.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.PackageUtil;

import java.net.URISyntaxException;
import java.util.Locale;

public class BaiduNavigator implements MapApp {

    private static final String URI_FORMAT = "intent://map/direction?destination=latlng:" +
            "%f,%f|%s&mode=driving&src=%s|%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
    private static final String WEB_FORMAT = "http://api.map.baidu" +
            ".com/marker?location=%f,%f&title=%s&content=%s&output=html";

    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    @Override
    public void navigate(@NonNull Activity activity, @NonNull Destination destination) {
        // Locale.CHINA keeps a dot as the decimal separator in the %f coordinates, and %f gives
        // six decimals, so 31.2 becomes 31.200000.
        String uri = String.format(Locale.CHINA, URI_FORMAT,
                destination.lat, destination.lng,
                Uri.encode(destination.name), PackageUtil.getAppName(),
                CarApp.getInstance().getPackageName());

        try {
            // parseUri with flags 0 reads the #Intent;...;end fragment, so the scheme and target
            // package come from the string; a syntax error is only printed.
            Intent intent = Intent.parseUri(uri, 0);
            activity.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInstalled() {
        return PackageUtil.isPackageInstalled(BAIDU_PACKAGE);
    }
}
