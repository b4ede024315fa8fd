/*
 * Holds fixed tracking-id strings, each naming a page, the Android platform and a
 * consult-appointment entry number; the class itself only declares them.
 */
package com.zaldevan.carapp.business.appoint.consult;

/**
 * Ids 1 to 8 name detail-page entries, 9 and 10 name comparison-page entries and 11 names a
 * list-page entry.
 */
public class ConsultTrackingIds {
    //详情页-Android-预约咨询-1
    public static final String trackingId1 = "详情页-Android-预约咨询-1";

    //详情页-Android-预约咨询-2
    public static final String trackingId2 = "详情页-Android-预约咨询-2";

    //详情页-Android-预约咨询-3
    public static final String trackingId3 = "详情页-Android-预约咨询-3";

    //详情页-Android-预约咨询-4
    public static final String trackingId4 = "详情页-Android-预约咨询-4";

    //详情页-Android-预约咨询-5
    public static final String trackingId5 = "详情页-Android-预约咨询-5";

    //详情页-Android-预约咨询-6
    public static final String trackingId6 = "详情页-Android-预约咨询-6";

    //详情页-Android-预约咨询-7
    public static final String trackingId7 = "详情页-Android-预约咨询-7";

    //详情页-Android-预约咨询-8
    public static final String trackingId8 = "详情页-Android-预约咨询-8";

    //对比页-Android-预约咨询-1
    public static final String trackingId9 = "对比页-Android-预约咨询-1";

    //对比页-Android-预约咨询-2
    public static final String trackingId10 = "对比页-Android-预约咨询-2";

    //预约-Android-列表页-1
    public static final String trackingId11 = "预约-Android-列表页-1";

}
