/*
 * Holds the shared log tag, the four appointment kinds, and fixed text labels, each built from a
 * page name, the platform, an appointment kind and a number.
 */
package com.zaldevan.carapp.business.appoint;

/**
 * 预约与咨询的常量
 */

public class AppointConstants {
    /**
     * Log tag that AppointSubmitter uses for its submit traces.
     */
    public static final String LOG_TAG = "ZaldevanLog_appoint";

    /**
     * Each kind pairs a key, which is sent to the server, with a display label.
     */
    public enum AppointType {
        CONSULT("consult_appointment","咨询车辆"), DETAIL("detail_appointment","预约看车"), PRICE_REMIND("price_remind"," 降价通知"), QUESTION("quiz_submit","提交问题");
        private String key;
        private String label;

        AppointType(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Returns the key rather than the label, so AppointSubmitter can put type.toString()
         * straight into the appointment_type parameter and into the failure statistics.
         */
        @Override
        public String toString() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }
    public static final String HOME_PRICE_REMIND_1 = "首页-android-降价通知-1";
    public static final String HOME_CONSULT_1 = "首页-android-预约咨询-1";

    public static final String FAVORITE_PRICE_REMIND_1 = "收藏页-android-降价通知-1";
    public static final String FAVORITE_CONSULT_2 = "收藏页-android-预约咨询-2";

    public static final String FAVORITE_CONSULT_3 = "收藏页-android-预约咨询-3";

    public static final String HOME_PRICE_REMIND_2 = "首页-android-降价通知-2";
    public static final String HOME_CONSULT_2 = "首页-android-预约咨询-2";

    //“我的”页“降价通知”
    public static final String MINE_PRICE_REMIND_1 = "我的-android-降价通知-1";
    //“我的”页“预约咨询”
    public static final String MINE_CONSULT_1 = "我的-android-预约咨询-1";
    public static final String MINE_CONSULT_2 = "我的-android-预约咨询-2";
}
