/*
 * Groups a title and a position with one DetailPageData; unlike the items it has no type code and
 * does not extend BaseItem.
 */
package com.zaldevan.carapp.detailpage.info;

import com.zaldevan.carapp.detailpage.data.DetailPageData;

public class PageSection {

    /**
     * 标题
     */
    public String title;

    /**
     * 数据
     */
    public DetailPageData data;

    /**
     * 位置
     */
    public int position;

    public PageSection(String title, DetailPageData data, int position) {
        this.title = title;
        this.data = data;
        this.position = position;
    }
}
