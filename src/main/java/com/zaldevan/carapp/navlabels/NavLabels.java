/*
 * Groups three fixed Chinese navigation label strings as public constants.
 */
package com.zaldevan.carapp.navlabels;

public class NavLabels {
    public static final String TITLE_1 = "底部导航";
    public static final String TITLE_2 = "好车推荐";
    public static final String TITLE_3 = "收藏车源动态";
}
