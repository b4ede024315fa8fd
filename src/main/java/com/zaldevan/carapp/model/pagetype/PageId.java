/*
 * Enumerates the app's pages and gives each a PageKind, a level taken from the PageContainer
 * constants, and a display title and key drawn from PageNames. A PageContainer reports one of
 * these through getPageId, so callers read kind, level, title and key from a single constant. The
 * constructor only stores the four values, and toString renders kind, level and title for logs.
 */
package com.zaldevan.carapp.model.pagetype;

import android.support.annotation.NonNull;

/**
 * Every FRAGMENT constant sits at LEVEL_3 or LEVEL_4. Every ACTIVITY constant sits at LEVEL_1,
 * except PUSH, which is at LEVEL_3. SORT_FILTER, PRICE_FILTER, BRAND_FILTER, MORE_FILTER and
 * ZD_RECOMMEND_PRICE_FILTER are the only LEVEL_4 entries; CITY_FILTER stays at LEVEL_3.
 * DEFAULT_ACTIVITY and DEFAULT_FRAGMENT carry an empty title and key, and no two other constants
 * share a key.
 */
public enum PageId {
    // Activity的默认页面
    DEFAULT_ACTIVITY(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            "", ""),
    // Fragment的默认页面
    DEFAULT_FRAGMENT(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            "", ""),
    // 闪屏>欢迎页
    SPLASH_WELCOME(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SPLASH_WELCOME_TITLE, PageNames.SPLASH_WELCOME_KEY),
    // 闪屏>引导页
    SPLASH_GUIDE(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SPLASH_GUIDE_TITLE, PageNames.SPLASH_GUIDE_KEY),
    // 闪屏>推送页
    SPLASH_PUSH(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SPLASH_PUSH_TITLE, PageNames.SPLASH_PUSH_KEY),
    // 推送
    PUSH(PageKind.ACTIVITY, PageContainer.LEVEL_3,
            PageNames.PUSH_TITLE, PageNames.PUSH_KEY),
    // 首页
    HOME(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.HOME_TITLE, PageNames.HOME_KEY),
    // 列表页
    BUY(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.BUY_TITLE, PageNames.BUY_KEY),
    // 卖车页
    SELL(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SELL_TITLE, PageNames.SELL_KEY),
    // 我的
    MINE(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.MINE_TITLE, PageNames.MINE_KEY),
    // 搜索页
    SEARCH(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SEARCH_TITLE, PageNames.SEARCH_KEY),
    // 设置页
    SETTING(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SETTING_TITLE, PageNames.SETTING_KEY),
    // 用户反馈页
    FEEDBACK(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.FEEDBACK_TITLE, PageNames.FEEDBACK_KEY),
    // 城市切换
    CITY(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.CITY_TITLE, PageNames.CITY_KEY),
    // 登录
    LOGIN(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.LOGIN_TITLE, PageNames.LOGIN_KEY),
    // 详情页
    DETAIL(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.PAGE_DETAIL_TITLE, PageNames.PAGE_DETAIL_KEY),
    // 车图片列表页
    CAR_IMAGE_LIST(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.PAGE_CAR_IMAGE_LIST_TITLE, PageNames.PAGE_CAR_IMAGE_LIST_KEY),
    // 车图片详情页
    CAR_IMAGE_GALLERY(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.PAGE_DETAIL_IMAGE_GALLERY_TITLE, PageNames.PAGE_DETAIL_IMAGE_GALLERY_KEY),
    // 我的>我的订阅
    SUBSCRIPTION(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SUBSCRIPTION_TITLE, PageNames.SUBSCRIPTION_KEY),
    // 我的>我的订阅>新增订阅页
    ADD_SUBSCRIPTION(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.ADD_SUBSCRIPTION_TITLE, PageNames.ADD_SUBSCRIPTION_KEY),
    // 我的>我的优惠券
    COUPON_LIST(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.COUPON_LIST_TITLE, PageNames.COUPON_LIST_KEY),
    // 我的>我的优惠券>优惠券详情页
    COUPON_DETAIL(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.COUPON_DETAIL_TITLE, PageNames.COUPON_DETAIL_KEY),
    // 我的>我的收藏
    BOOKMARK(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.BOOKMARK_TITLE, PageNames.BOOKMARK_KEY),
    // 我的>浏览记录
    SCAN_RECORD(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SCAN_RECORD_TITLE, PageNames.SCAN_RECORD_KEY),
    // 通用web页
    WEB(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.WEB_TITLE, PageNames.WEB_KEY),
    // 卖车纪念页
    C1_SHARE_TRAD(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SELL_SHARE_TITLE, PageNames.SELL_SHARE_KEY),
    // 买车纪念页
    C2_SHARE_TRADE(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.BUY_SELL_TITLE, PageNames.BUY_SELL_KEY),
    // 砍价列表
    BARGAIN_RECORD(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.BARGAIN_RECORD_TITLE, PageNames.BARGAIN_RECORD_KEY),
    // 卖车信息补充页
    SELL_ADDITIONAL(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SELL_ADDITIONAL_TITLE, PageNames.SELL_ADDITIONAL_KEY),
    // 我的>我的订阅>订阅条件详情页
    SUBSCRIPTION_DETAIL(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SUBSCRIPTION_DETAIL_TITLE, PageNames.SUBSCRIPTION_DETAIL_KEY),
    // 推荐
    RECOMMEND(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.RECOMMEND_TITLE, PageNames.RECOMMEND_KEY),
    // 交易历史
    TRADE_HISTORY(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.TRADE_HISTORY_TITLE, PageNames.TRADE_HISTORY_KEY),
    // 城市筛选
    CITY_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.CITY_FILTER_TITLE, PageNames.CITY_FILTER_KEY),
    // 排序筛选
    SORT_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_4,
            PageNames.SORT_FILTER_TITLE, PageNames.SORT_FILTER_KEY),
    // 价格筛选
    PRICE_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_4,
            PageNames.PRICE_FILTER_TITLE, PageNames.PRICE_FILTER_KEY),
    // 品牌筛选
    BRAND_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_4,
            PageNames.BRAND_FILTER_TITLE, PageNames.BRAND_FILTER_KEY),
    // 更多筛选
    MORE_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_4,
            PageNames.MORE_FILTER_TITLE, PageNames.MORE_FILTER_KEY),
    // 同款车列表页
    SAME_CAR(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SAME_CAR_TITLE, PageNames.SAME_CAR_KEY),
    // 分享弹窗
    SHARE(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.SHARE_TITLE, PageNames.SHARE_KEY),
    //贷款选择页
    INSTALLMENT_SELECT(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.INSTALLMENT_SELECT_TITLE, PageNames.INSTALLMENT_SELECT_KEY),
    //贷款提交页
    INSTALLMENT_SUBMIT(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.INSTALLMENT_SUBMIT_TITLE, PageNames.INSTALLMENT_SUBMIT_KEY),
    /**
     * A FRAGMENT at LEVEL_3 that uses the INSTALLMENT_SUBMIT_OPTION pair from PageNames. It is the
     * third installment page, after INSTALLMENT_SELECT and INSTALLMENT_SUBMIT above it.
     */
    INSTALLMENT_SUBMIT_OPTION(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.INSTALLMENT_SUBMIT_OPTION_TITLE, PageNames.INSTALLMENT_SUBMIT_OPTION_KEY),
    // 买车日程和卖车日程
    TRADE_SCHEDULE(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.TRADE_SCHEDULE_TITLE, PageNames.TRADE_SCHEDULE_KEY),
    // 已售同系车列表
    SAME_SERIES_SOLD_CAR(PageKind.ACTIVITY, PageContainer.LEVEL_1,
            PageNames.SAME_SERIES_SOLD_CAR_TITLE, PageNames.SAME_SERIES_SOLD_CAR_KEY),
    // 对比列表页
    COMPARE_LIST(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.COMPARE_LIST_TITLE, PageNames.COMPARE_LIST_KEY),
    // 对比详情页
    COMPARE_RESULT(PageKind.FRAGMENT, PageContainer.LEVEL_3,
            PageNames.COMPARE_RESULT_TITLE, PageNames.COMPARE_RESULT_KEY),
    //整点推荐价格筛选
    ZD_RECOMMEND_PRICE_FILTER(PageKind.FRAGMENT, PageContainer.LEVEL_4,
            PageNames.ZD_RECOMMEND_PRICE_FILTER_TITLE, PageNames.ZD_RECOMMEND_PRICE_FILTER_KEY);

    // ACTIVITY / FRAGMENT
    public PageKind pageKind;
    // 级别
    public int pageLevel;
    // 页面名称
    public String pageTitle;
    /**
     * Short lowercase identifier from PageNames. toString leaves it out, so log lines show only
     * kind, level and title.
     */
    public String pageKey;

    /**
     * Only the enum's own constants can call an enum constructor, and every one of them passes a
     * PageKind and two string literals or PageNames constants, so none of the arguments is null.
     * The arguments are stored as given, with no checks.
     */
    PageId(@NonNull PageKind pageKind, int pageLevel,
           @NonNull String pageTitle, @NonNull String pageKey) {
        // These fields are public and not final. An assignment anywhere therefore changes the
        // value that every user of this constant sees for the rest of the process.
        this.pageKind = pageKind;
        this.pageLevel = pageLevel;
        this.pageTitle = pageTitle;
        this.pageKey = pageKey;
    }

    @Override
    public String toString() {
        // Example: HOME prints as [PageType: FRAGMENT, pageLevel: 3, pageName: 首页]. The enum
        // constant's name is not part of the output, and the label PageType is followed by the
        // PageKind value.
        return "[PageType: " + pageKind
                + ", pageLevel: " + pageLevel
                + ", pageName: " + pageTitle
                + "]";
    }
}
