/*
 * Builds resized, quality-reduced image URLs by appending an imageView2 parameter string to the
 * source URL, and answers network-state queries through ConnectivityManager. getThumbnailUrl reads
 * a cached Wi-Fi flag that starts true and changes only when refreshWifiState is called. buildUrl
 * then picks quality and target size from that flag, the view size and the screen density. URLs
 * with no query get the parameters after "?", and others get them after "|".
 */
package com.zaldevan.carapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.ui.CarApp;

public class ImageUrlUtil {

    private static final String URL_FORMAT = "%1$s?imageView2/1/q/%2$d/w/%3$d/h/%4$d";
    private static final String URL_FORMAT_PIPE = "%1$s|imageView2/1/q/%2$d/w/%3$d/h/%4$d";

    /**
     * Without a call to refreshWifiState this stays true, so every URL is built as if on Wi-Fi.
     */
    private static boolean wifiConnected = true;

    private ImageUrlUtil() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CarApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    public static void refreshWifiState() {
        wifiConnected = queryWifiConnected();
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    public static boolean queryWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) CarApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    private static String buildUrl(String url, int targetViewWidth, int targetViewHeight, boolean isWifiConnected) {

        int quality;
        int width;
        int height;

        // A view with no measured size has nothing to fit, so the URL is returned unchanged.
        if (targetViewWidth <= 0 || targetViewHeight <= 0) {
            return url;
        }
        // Off Wi-Fi, large views are scaled back to 2x density and capped at 720x480 while keeping
        // their aspect ratio. For example, 1080x600 at density 3 becomes 720x400 and is finally
        // requested as w 480, h 266.
        if (!isWifiConnected) {
            if (targetViewWidth > 300 || targetViewHeight > 200) { // 很小的头像不需要降低清晰度和大小
                //根据手机屏幕的分辨率处理清晰度和大小
                quality = 50;
                final float density = DisplayUtils.getDensity();
                if (density > 2.0F) {
                    targetViewWidth = (int) (targetViewWidth * 2 / density);
                    targetViewHeight = (int) (targetViewHeight * 2 / density);
                }
                if (targetViewWidth > 720) {
                    //按一定比例缩小
                    targetViewHeight = targetViewHeight * 720 / targetViewWidth;
                    targetViewWidth = 720;
                }
                if (targetViewHeight > 480) {
                    //按一定比例缩小
                    targetViewWidth = targetViewWidth * 480 / targetViewHeight;
                    targetViewHeight = 480;
                }
            } else {
                quality = 50;
            }
        } else {
            quality = 70;
        }
        if (targetViewWidth <= 0 || targetViewHeight <= 0) {
            return url;
        }
        // Caps of 1080 wide and 720 high apply on every network. For example, on Wi-Fi a 1080x1920
        // view becomes 405x720 and is requested as 270x480 at quality 70.
        if (targetViewWidth > 1080) {
            //按一定比例缩小
            targetViewHeight = targetViewHeight * 1080 / targetViewWidth;
            width = 1080;
        } else {
            width = targetViewWidth;
        }
        if (targetViewHeight > 720) {
            //按一定比例缩小
            width = width * 720 / targetViewHeight;
            height = 720;
        } else {
            height = targetViewHeight;
        }
        // The requested size is two thirds of the fitted size, using integer division.
        url = String.format(
                TextUtils.isEmpty(new CustomURI(url).getQuery()) ? URL_FORMAT : URL_FORMAT_PIPE,
                url, quality, width * 2 / 3, height * 2 / 3);

        return url;
    }

    public static String getThumbnailUrl(String url, int targetViewWidth, int targetViewHeight) {
        if (isWifiConnected()) {
            return buildUrl(url, targetViewWidth, targetViewHeight, true);
        } else {
            return buildUrl(url, targetViewWidth, targetViewHeight, false);
        }
    }
}
