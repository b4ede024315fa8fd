/*
 * Read-only model of one headline entry; its three strings have no setters and stay null unless
 * filled from outside.
 */
package com.zaldevan.carapp.data.headline;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 首页头条的一条: 标签, 标题, 点击打开的地址
 */
@NoProguard
public class HeadlineItem {
    private String tag;
    private String title;
    private String url;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
