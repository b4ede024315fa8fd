/*
 * Reads display metrics and resource values through the Resources of the object
 * CarApp.getInstance() returns, so callers need no Context of their own.
 */
package com.zaldevan.carapp.util;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.zaldevan.carapp.ui.CarApp;

public class DisplayUtils {

    public static int getTwoThirdsScreenWidth() {
        // Multiplies before dividing in integer arithmetic so the fraction is not lost. A width of
        // 1080 gives 720, and 1000 gives 2000 / 3 = 666, truncated.
        return CarApp.getInstance().getResources().getDisplayMetrics().widthPixels * 2 / 3;
    }

    public static int getScreenWidth() {
        return CarApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return CarApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获得屏幕的最短边长
     *
     * @return 屏幕的最短边长度
     */
    public static int getShortestScreenSide() {
        DisplayMetrics metrics = CarApp.getInstance().getResources().getDisplayMetrics();
        // Returns the smaller of width and height, so a 1080 by 1920 reading and a 1920 by 1080
        // reading both give 1080.
        return metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
    }

    public static int getColor(int resourceId) {
        return CarApp.getInstance().getResources().getColor(resourceId);
    }

    public static Drawable getDrawable(int resourceId) {
        return CarApp.getInstance().getResources().getDrawable(resourceId);
    }

    public static float getDensity() {
        return CarApp.getInstance().getResources().getDisplayMetrics().density;
    }

    public static int getDimensionPixelSize(int resourceId) {
        return CarApp.getInstance().getResources().getDimensionPixelSize(resourceId);
    }

    public static String getString(int resourceId) {
        return CarApp.getInstance().getResources().getString(resourceId);
    }

    public static String[] getStringArray(int resourceId) {
        return CarApp.getInstance().getResources().getStringArray(resourceId);
    }
}
