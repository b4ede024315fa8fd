package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

/**
 * Stand-in for Umeng's {@code UMConfigure} (not served by any registry): keeps the app key and
 * channel; nothing is sent anywhere.
 */
public class UMConfigure {

    private static String sAppKey;
    private static int sDeviceType;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sDeviceType = deviceType;
        if (channel != null) {
            AnalyticsConfig.setChannel(channel);
        }
    }
}
