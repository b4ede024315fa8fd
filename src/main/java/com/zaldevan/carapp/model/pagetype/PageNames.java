/*
 * Holds the title and key string pairs that PageId constants pass to their constructor, one TITLE
 * and one KEY constant for each page. Titles are display text. Keys are lowercase snake_case
 * identifiers, all distinct from one another, so renaming a key changes how that page is
 * identified wherever pageKey is read.
 */
package com.zaldevan.carapp.model.pagetype;

public class PageNames {
    /**
     * Used by PageId.DETAIL, an ACTIVITY at LEVEL_1. The key drops the PAGE_ prefix that the
     * constant names carry.
     */
    public static final String PAGE_DETAIL_TITLE =
            "详情页";
    public static final String PAGE_DETAIL_KEY =
            "detail";
    public static final String PAGE_CAR_IMAGE_LIST_TITLE =
            "图片列表页";
    public static final String PAGE_CAR_IMAGE_LIST_KEY =
            "car_image_list";
    /**
     * Used by PageId.CAR_IMAGE_GALLERY. The constant name says DETAIL_IMAGE_GALLERY while the enum
     * says CAR_IMAGE_GALLERY, so search for both names when tracing this page.
     */
    public static final String PAGE_DETAIL_IMAGE_GALLERY_TITLE =
            "图片详情页";
    public static final String PAGE_DETAIL_IMAGE_GALLERY_KEY =
            "detail_image_gallery";
    public static final String SUBSCRIPTION_TITLE =
            "我的订阅";
    public static final String SUBSCRIPTION_KEY =
            "subscription";
    public static final String COUPON_LIST_TITLE =
            "优惠券列表页";
    public static final String COUPON_LIST_KEY =
            "coupon_list";
    public static final String COUPON_DETAIL_TITLE =
            "优惠券详情页";
    public static final String COUPON_DETAIL_KEY =
            "coupon_detail";
    public static final String BOOKMARK_TITLE =
            "收藏列表页";
    public static final String BOOKMARK_KEY =
            "bookmark";
    /**
     * Used by SCAN_RECORD, an ACTIVITY at LEVEL_1, just as the BOOKMARK pair above is.
     */
    public static final String SCAN_RECORD_TITLE =
            "浏览列表页";
    public static final String SCAN_RECORD_KEY =
            "scan_record";
    public static final String WEB_TITLE =
            "Web页";
    public static final String WEB_KEY =
            "web";
    /**
     * Used by PageId.C1_SHARE_TRAD, not by SELL. SELL has its own SELL_TITLE and SELL_KEY further
     * down.
     */
    public static final String SELL_SHARE_TITLE =
            "卖车纪念页";
    public static final String SELL_SHARE_KEY =
            "sell_share";
    /**
     * Used by PageId.C2_SHARE_TRADE. The BUY_SELL name pairs with that constant, not with BUY or
     * SELL.
     */
    public static final String BUY_SELL_TITLE =
            "买车纪念页";
    public static final String BUY_SELL_KEY =
            "buy_sell";
    public static final String BARGAIN_RECORD_TITLE =
            "砍价列表";
    public static final String BARGAIN_RECORD_KEY =
            "bargain_record";
    public static final String ADD_SUBSCRIPTION_TITLE =
            "新增订阅页";
    public static final String ADD_SUBSCRIPTION_KEY =
            "add_subscription";
    /**
     * The three SPLASH pairs back FRAGMENT pages at LEVEL_3. The PUSH pair below backs an ACTIVITY
     * that is also at LEVEL_3.
     */
    public static final String SPLASH_WELCOME_TITLE =
            "闪屏欢迎页";
    public static final String SPLASH_WELCOME_KEY =
            "splash_welcome";
    public static final String SPLASH_GUIDE_TITLE =
            "闪屏引导页";
    public static final String SPLASH_GUIDE_KEY =
            "splash_guide";
    public static final String SPLASH_PUSH_TITLE =
            "闪屏推送页";
    public static final String SPLASH_PUSH_KEY =
            "splash_push";
    public static final String PUSH_TITLE =
            "推送";
    public static final String PUSH_KEY =
            "push";
    public static final String HOME_TITLE =
            "首页";
    public static final String HOME_KEY =
            "home";
    /**
     * Used by PageId.BUY. Its title names a list page rather than echoing the key.
     */
    public static final String BUY_TITLE =
            "列表页";
    public static final String BUY_KEY =
            "buy";
    public static final String SELL_TITLE =
            "卖车页";
    public static final String SELL_KEY =
            "sell";
    public static final String MINE_TITLE =
            "我的";
    public static final String MINE_KEY =
            "mine";
    public static final String SEARCH_TITLE =
            "搜索页";
    public static final String SEARCH_KEY =
            "search";
    public static final String SETTING_TITLE =
            "设置页";
    public static final String SETTING_KEY =
            "setting";
    public static final String FEEDBACK_TITLE =
            "用户反馈页";
    public static final String FEEDBACK_KEY =
            "feedback";
    public static final String CITY_TITLE =
            "城市切换页";
    public static final String CITY_KEY =
            "city";
    public static final String LOGIN_TITLE =
            "登录页";
    public static final String LOGIN_KEY =
            "login";
    /**
     * Used by INSTALLMENT_SUBMIT_OPTION. The other two installment pairs sit at the end of the
     * class, so the three are not grouped together.
     */
    public static final String INSTALLMENT_SUBMIT_OPTION_TITLE =
            "贷款提交资料选择页";
    public static final String INSTALLMENT_SUBMIT_OPTION_KEY =
            "installment_submit_option";
    public static final String TRADE_SCHEDULE_TITLE =
            "买卖车日程";
    public static final String TRADE_SCHEDULE_KEY =
            "trade_schedule";
    public static final String SAME_SERIES_SOLD_CAR_TITLE =
            "已售同系车列表";
    public static final String SAME_SERIES_SOLD_CAR_KEY =
            "same_series_sold_car";
    public static final String COMPARE_LIST_TITLE =
            "对比列表页";
    public static final String COMPARE_LIST_KEY =
            "compare_list";
    public static final String COMPARE_RESULT_TITLE =
            "对比详情页";
    public static final String COMPARE_RESULT_KEY =
            "compare_result";
    /**
     * Used by ZD_RECOMMEND_PRICE_FILTER, a LEVEL_4 fragment. Keep it separate from
     * PRICE_FILTER_KEY, which backs PageId.PRICE_FILTER.
     */
    public static final String ZD_RECOMMEND_PRICE_FILTER_TITLE =
            "整点推荐价格筛选";
    public static final String ZD_RECOMMEND_PRICE_FILTER_KEY =
            "zd_recommend_price_filter";
    public static final String SELL_ADDITIONAL_TITLE =
            "卖车信息补充页";
    public static final String SELL_ADDITIONAL_KEY =
            "sell_additional";
    /**
     * Used by SUBSCRIPTION_DETAIL, which is an ACTIVITY, whereas SUBSCRIPTION and ADD_SUBSCRIPTION
     * are FRAGMENT pages.
     */
    public static final String SUBSCRIPTION_DETAIL_TITLE =
            "某个订阅条件列表";
    public static final String SUBSCRIPTION_DETAIL_KEY =
            "subscription_detail";
    public static final String RECOMMEND_TITLE =
            "好车推荐页";
    public static final String RECOMMEND_KEY =
            "recommend";
    public static final String TRADE_HISTORY_TITLE =
            "历史交易";
    public static final String TRADE_HISTORY_KEY =
            "trade_history";
    /**
     * The CITY_FILTER pair backs a LEVEL_3 fragment. The sort, brand, price and more filter pairs
     * after it back LEVEL_4 fragments.
     */
    public static final String CITY_FILTER_TITLE =
            "城市筛选页";
    public static final String CITY_FILTER_KEY =
            "city_filter";
    public static final String SORT_FILTER_TITLE =
            "排序筛选页";
    public static final String SORT_FILTER_KEY =
            "sort_filter";
    public static final String BRAND_FILTER_TITLE =
            "品牌筛选页";
    public static final String BRAND_FILTER_KEY =
            "brand_filter";
    public static final String PRICE_FILTER_TITLE =
            "价格筛选页";
    public static final String PRICE_FILTER_KEY =
            "price_filter";
    /**
     * Used by MORE_FILTER. The title and key are worded differently, so match on the key, not on
     * the title text.
     */
    public static final String MORE_FILTER_TITLE =
            "复合筛选页";
    public static final String MORE_FILTER_KEY =
            "more_filter";
    public static final String SAME_CAR_TITLE =
            "同款车列表页";
    public static final String SAME_CAR_KEY =
            "same_car";
    /**
     * Used by SHARE, a FRAGMENT at LEVEL_3. It is distinct from the SELL_SHARE pair, which
     * C1_SHARE_TRAD uses.
     */
    public static final String SHARE_TITLE =
            "分享弹窗";
    public static final String SHARE_KEY =
            "share";
    public static final String INSTALLMENT_SELECT_TITLE =
            "贷款选择页";
    public static final String INSTALLMENT_SELECT_KEY =
            "installment_select";
    /**
     * Used by INSTALLMENT_SUBMIT. Compare keys for equality: installment_submit is a prefix of
     * installment_submit_option.
     */
    public static final String INSTALLMENT_SUBMIT_TITLE =
            "贷款提交页";
    public static final String INSTALLMENT_SUBMIT_KEY =
            "installment_submit";
}
