package com.zaldevan.carapp.detailpage.gift;

/**
 * 概述: 详情页限时礼包埋点
 */
public class GiftTrackingConstants {

    //当前页面统计key
    public static final String PAGE_TRACKING_NAME = "详情页-Android-限时礼包-" +
            "1";
}
