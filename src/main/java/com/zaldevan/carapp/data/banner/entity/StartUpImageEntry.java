/*
 * Plain holder for one start-up screen image with its link, label, display duration and ad
 * validity window. The dates are kept as strings, and nothing here parses or checks them.
 */
package com.zaldevan.carapp.data.banner.entity;

import android.support.annotation.NonNull;

/**
 * 开屏图数据实体
 */
public class StartUpImageEntry {
    // 开屏图的标识, 即内容标识ID
    @NonNull
    public String key;
    // 图片地址
    @NonNull
    public String imageUrl;
    // 跳转地址
    @NonNull
    public String url;
    // 图片的标签
    @NonNull
    public String tag;
    // 图片的title
    @NonNull
    public String title;
    // 图片的显示时长
    public int duration;
    public int noticeTime;
    // 广告有效期开始时间
    @NonNull
    public String startDate;
    // 广告有效期结束时间
    @NonNull
    public String endDate;
    // 广告的内容标识ID
    @NonNull
    public String motionId;
    // 是否为广告
    public boolean isAd;
}
