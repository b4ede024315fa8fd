package com.zaldevan.carapp.util;

import android.text.TextUtils;

import com.zaldevan.carapp.ui.CarApp;

/**
 * 渠道信息. The apk carries an entry "META-INF/rrc#<medium>#<rukou>#<tg_aid>" (see
 * FileUtils.getChannel); each part may be missing, which reads as "".
 */
public class ChannelUtil {

    private static final String STAT_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * The statistics key registered for the app; every package of its builds shares it.
     */
    public static String getAppIdForPackage(String packageName) {
        return STAT_APP_KEY;
    }

    public static String getMediumChannel() {
        return getPart(1);
    }

    public static String getRukouChannel() {
        return getPart(2);
    }

    public static String getTgAidChannel() {
        return getPart(3);
    }

    private static String getPart(int index) {
        String channel = FileUtils.getChannel(CarApp.getInstance());
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        String[] parts = channel.split("#");
        return index < parts.length ? parts[index] : "";
    }
}
