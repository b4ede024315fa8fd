/*
 * Describes each place a favorite can be toggled from, as seven fixed strings per constant. They
 * feed the tap log, the login dialog, the favorite store call and the price reminder popup.
 * Sources are compared with ==, which works because each enum constant is a single instance.
 * CAR_LIST and CAR_LIST_SMALL differ only in their tap event name and share page, login and
 * reminder values.
 */
package com.zaldevan.carapp.business.favorite.bookmark;

import com.zaldevan.carapp.model.pagetype.PageId;

/**
 * 收藏入口来源
 */
public enum BookmarkSource {
    // 首页推荐
    HOME_RECOMMEND("home_recommend_item_bookmark",
            "首页-推荐-收藏", "首页",
            "home_recommend_bookmark", "首页-android-降价通知-2",
            "home_fav_appoint_pos_1", PageId.HOME.pageKey),
    // 买车页买车列表
    CAR_LIST("buy_list_item_bookmark", "列表页-收藏", "列表页",
            "list_bookmark",
            "买车页-Android-降价通知-1", "buy_fav_appoint_pos_1", PageId.BUY.pageKey),
    // 小图列表
    CAR_LIST_SMALL("buy_list_small_item_bookmark",
            "列表页-收藏", "列表页", "list_bookmark",
            "买车页-Android-降价通知-1", "buy_fav_appoint_pos_1", PageId.BUY.pageKey),
    // 详情页
    DETAIL_PAGE("detailpage_bookmark",
            "详情页-收藏", "详情页", "detail_bookmark",
            "详情页-Android-降价通知-4", "detailpage_appoint_pos_4", "collect"),
    // 推荐页推荐列表
    RECOMMEND_PAGE("recommend_list_item_bookmark",
            "推荐列表页-收藏", "好车推荐页", "list_recommend_bookmark",
            "推荐页-Android-降价通知-1", "recommend_detail_list_fav_appoint_pos_1",
            PageId.RECOMMEND.pageKey),
    // 收藏页
    FAVORITE_PAGE("",
            "", "", "",
            "", "", "");

    /**
     * 事件名
     */
    public final String eventName;
    /**
     * 页面标题
     */
    public final String pageTitle;
    /**
     * 页面名
     */
    public final String pageName;
    /**
     * 收藏事件名
     */
    public final String bookmarkEventName;
    /**
     * 降价通知事件名
     */
    public final String appointEventName;
    /**
     * 降价通知点位
     */
    public final String appointPosition;
    /**
     * 收藏tag
     */
    public final String sourceTag;

    /**
     * The arguments are positional in field order; all seven are strings, so a swapped pair still
     * compiles. sourceTag comes from a PageId key for most constants and is a literal for
     * DETAIL_PAGE.
     */
    BookmarkSource(String eventName, String pageTitle,
                   String pageName, String bookmarkEventName,
                   String appointEventName, String appointPosition,
                   String sourceTag) {
        this.eventName = eventName;
        this.pageTitle = pageTitle;
        this.pageName = pageName;
        this.bookmarkEventName = bookmarkEventName;
        this.appointEventName = appointEventName;
        this.appointPosition = appointPosition;
        this.sourceTag = sourceTag;
    }
}
