/*
 * Collects the event names, parameter keys and page labels used for usage statistics, plus a few
 * static methods that send them. A caller picks or composes an event name from these constants,
 * optionally builds a String-to-String parameter map (buildLoginStatusParams seeds one), and
 * passes both to logEventWithParams. That method forwards the bare name to the third-party
 * Analytics, then reports an EventTracker carrying the filtered parameters, but only once
 * KInfocReporter says it is initialized. Page views take their own path: logPageView reports a
 * page_view event at once, while buildPageView returns an unsent PageRequest. No mutable static
 * state is kept here.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.session.KInfocReporter;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.infoc.PageRequest;
import com.zaldevan.carapp.ui.CarApp;
import com.thirdparty.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, including the nested TypeParam, so callers reach them through the class
 * name. The String and numeric fields are compile-time constants, and Java copies their values
 * into each class that reads them. Editing a value here therefore takes effect in a calling class
 * only after that class is recompiled.
 */
public class StatisticUtils {
    public static final String SS = "ss";
    /**
     * The leading underscore lets this value follow a page key without a doubled separator: HOME +
     * TO_BOOKMARKS gives "home_to_bookmarks".
     */
    public static final String TO_BOOKMARKS = "_to_bookmarks";
    /**
     * Alias of TO_BOOKMARKS rather than a separate literal, so the two always hold the same
     * string, and editing TO_BOOKMARKS changes this one too.
     */
    public static final String TO_BOOKMARKS_2 = TO_BOOKMARKS;
    /**
     * These three keys end in "_recommends" and differ only in their first word. Each is its own
     * literal, so a rename has to touch all three.
     */
    public static final String INDEX_RECOMMENDS = "index_recommends";
    public static final String MINE_RECOMMENDS = "mine_recommends";
    public static final String PUSH_RECOMMENDS = "push_recommends";
    /**
     * Plain "bookmark". MINE_BOOKMARK and LIST_BOOKMARK are built from it at compile time, so
     * changing it also renames "mine_bookmark" and "list_bookmark".
     */
    public static final String BOOKMARK = "bookmark";
    public static final String ADD_BOOKMARK = "add_bookmark";
    public static final String BARGAIN_RECORD = "bargain_record";
    public static final String SELL_PAGE = "sell_page";
    public static final String PUSH_CAR_DETAIL = "push_car_detail";
    public static final String SAME_SERIES_CAR_TRADE_HISTORY = "same_series_car_trade_history";
    public static final String DFR = "dfr";
    /**
     * A parameter key rather than an event name. logEventWithParams takes a Map<String, String>,
     * so a numeric position has to go in as text: String.valueOf(3) gives "3".
     */
    public static final String POS = "pos";
    public static final String UP = "up";
    public static final String MIDDLE = "middle";
    /**
     * Parameter keys that sit beside an event name in the map passed to logEventWithParams.
     * Entries under them are skipped if the value is null.
     */
    public static final String BUTTON_POS = "button_pos";
    public static final String BUTTON_NAME = "button_name";
    /**
     * The event name used by both logPageView and buildPageView. Changing it renames every
     * page-view report from both methods at once.
     */
    public static final String PAGE_VIEW = "page_view";
    /**
     * The key under which logPageView and buildPageView store pageValues[0].
     */
    public static final String PAGE_NAME = "page_name";
    /**
     * A parameter key, so the duration has to be turned into text before it goes into the map. For
     * example, String.valueOf(1500L) gives "1500".
     */
    public static final String DURATION = "duration";
    /**
     * QUERY_STR, URL, CHANNEL, RESULT and DESCRIPTION are parameter keys. Their values must be
     * non-null Strings or logEventWithParams leaves the entry out.
     */
    public static final String QUERY_STR = "query_str";
    public static final String URL = "url";
    public static final String CHANNEL = "channel";
    public static final String RESULT = "result";
    public static final String DESCRIPTION = "description";
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds. The first product, 3600, is computed as an int; the
     * lower-case l on the last factor makes the final multiplication a long one. The value would
     * also fit in an int.
     */
    public static final long ONE_HOUR_MILLIS = 60 * 60 * 1000l;
    /**
     * Suffixes with a leading underscore, like POPUP_SHOW further down. For example, HOME +
     * POPUP_CLOSE gives "home_popup_close" and HOME + POPUP_SUBMIT gives "home_popup_submit".
     */
    public static final String POPUP_CLOSE = "_popup_close";
    public static final String POPUP_SUBMIT = "_popup_submit";
    public static final String DETAIL_LOOK_SAME_CAR = "detail_look_same_car";
    /**
     * STARTUP is a separate string from START ("start"), declared further down. Events under one
     * are never counted under the other.
     */
    public static final String STARTUP = "startup";
    /**
     * The banner keys cover show, close and click, and the web keys cover show and load finished.
     * Each is a complete event name that needs no prefix.
     */
    public static final String NOVICE_GUIDE_BANNER_SHOW = "novice_guide_banner_show";
    public static final String NOVICE_GUIDE_BANNER_CLOSE = "novice_guide_banner_close";
    public static final String NOVICE_GUIDE_BANNER_CLICK = "novice_guide_banner_click";
    public static final String NOVICE_GUIDE_WEB_SHOW = "novice_guide_web_show";
    public static final String NOVICE_GUIDE_WEB_LOAD_FINISHED = "novice_guide_web_load_finished";
    /**
     * SCENARIO_ID, ACCESS_TIMES, SUCCESS, LOG_ID and TRAFFIC are parameter keys. LOG_ID and
     * TRAFFIC get aliases and repeated literals further down, all holding the same text.
     */
    public static final String SCENARIO_ID = "scenario_id";
    public static final String ACCESS_TIMES = "access_times";
    public static final String SUCCESS = "success";
    public static final String LOG_ID = "log_id";
    public static final String TRAFFIC = "traffic";
    /**
     * A separator for joining keys at run time. For example, LIST + UNDERSCORE + BOOKMARK gives
     * "list_bookmark", the same value LIST_BOOKMARK holds.
     */
    public static final String UNDERSCORE = "_";
    /**
     * Bare action words with no page prefix. They differ from the underscore-led suffixes such as
     * POPUP_SHOW, which already carry their separator.
     */
    public static final String SHOW = "show";
    public static final String SUBMIT = "submit";
    public static final String SUBMIT_SOURCES = "submit_sources";
    public static final String CLOSE = "close";
    /**
     * HOME is "home". HOME_2, declared further down, is a separate literal with the same text, so
     * the two compare equal but are edited independently.
     */
    public static final String HOME = "home";
    /**
     * The home keys mix separators as written. For example, HOME_BANNER + "_pos_" gives
     * HOME_BANNER_POS_, and HOME + "_entry" gives HOME_ENTRY.
     */
    public static final String HOME_BANNER = "home_banner";
    public static final String HOME_BOTTOM_PULLDOWN_LOGIN = "home_bottom_pulldown_login";
    public static final String HOME_ASSURE = "home_assure";
    public static final String HOME_SELECT_CITY = "home_select_city";
    public static final String HOME_SEARCH = "home_search";
    /**
     * The value keeps the upper-case "BBS". A lower-case "home_bbs" would be a different string,
     * and the same holds for every home_BBS key below.
     */
    public static final String HOME_BBS = "home_BBS";
    /**
     * A parameter key. An error code has to be converted to text before it can be a map value.
     */
    public static final String ERROR_CODE = "error_code";
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    public static final String WEBVIEW = "webview";
    /**
     * WEBVIEW_SSL_ERROR and WEBVIEW_ERROR are different event names, so the two kinds of failure
     * are counted apart.
     */
    public static final String WEBVIEW_SSL_ERROR = "webview_ssl_error";
    public static final String WEBVIEW_ERROR = "webview_error";
    public static final String WEBVIEW_SHARE_BTN_CLICKED = "webview_share_btn_clicked";
    /**
     * A parameter key, unlike the event names just above it.
     */
    public static final String WEBVIEW_FROM = "webview_from";
    public static final String NEW_USER2 = "new_user2";
    /**
     * CAR_ID_LIST and CARID_RECMD_LIST are keys, and a list of ids has to be flattened into a
     * single String before it can go in the map. CARID_RECMD_LIST has no underscore between "car"
     * and "id".
     */
    public static final String CAR_ID = "car_id";
    public static final String CAR_ID_LIST = "car_id_list";
    public static final String CARID_RECMD_LIST = "carid_recmd_list";
    /**
     * Detail-page event names. Each spells out its full "detail_" prefix, with no composition from
     * shared fragments.
     */
    public static final String DETAIL_SHARE_BTN = "detail_share_btn";
    public static final String DETAIL_SAME_PRICE_CAR_RECOMMEND = "detail_same_price_car_recommend";
    public static final String DETAIL_REPORT = "detail_report";
    public static final String DETAIL_PRICE_ANALYSIS = "detail_price_analysis";
    //分期按钮点击
    public static final String DETAIL_INSTALMENT = "detail_instalment";
    /**
     * Showing and closing each come in a logged-in variant and a logged-out variant. Choosing
     * between them needs the login state, which buildLoginStatusParams also reads from
     * UserSession.
     */
    public static final String DETAIL_APPOINT_SHOW_LOGIN = "detail_appoint_show_login";
    public static final String DETAIL_APPOINT_SHOW_NOT_LOGIN = "detail_appoint_show_not_login";
    public static final String DETAIL_APPOINT_CLOSE_LOGIN = "detail_appoint_close_login";
    public static final String DETAIL_APPOINT_CLOSE_NOT_LOGIN = "detail_appoint_close_not_login";
    /**
     * DETAIL_APPOINT_RED_PACKET_CLICK has no logged-in or logged-out variant, unlike the four keys
     * above it.
     */
    public static final String DETAIL_APPOINT_RED_PACKET_CLICK = "detail_appoint_red_packet_click";
    public static final String DETAIL_PAGE_RECOMMEND_SCROLL_END = "detail_page_recommend_scroll_end";
    /**
     * CURRENT_CAR_ID is a parameter key, while DETAIL_FIRST_SUBMIT is an event name. Both are
     * plain literals.
     */
    public static final String CURRENT_CAR_ID = "current_car_id";
    public static final String DETAIL_FIRST_SUBMIT = "detail_first_submit";
    /**
     * The popup suffix set is complete with this one: HOME + POPUP_SHOW gives "home_popup_show",
     * matching the close and submit forms above.
     */
    public static final String POPUP_SHOW = "_popup_show";

    /**
     * Held as a constant like the keys around it. Other classes that read it get the value
     * compiled in.
     */
    public static final String APP_STATISTIC_NAME = "zaldevan_statistic";

    /**
     * BBS页
     */
    public static final String HOME_BBS_HEADLINE_MORE = "home_BBS_headline_more";

    /**
     * 买车方案页
     */
    public static final String HOME_BUYER_SERVICE_CONSULT = "home_buyer_service_consult";
    /**
     * These share the "home_buyer_service" text with HOME_BUYER_SERVICE, but each is a full
     * literal. Renaming that stem means editing every one of them.
     */
    public static final String HOME_BUYER_SERVICE_GUARANTEE = "home_buyer_service_guarantee";
    public static final String HOME_BUYER_SERVICE_EXPERIENCE = "home_buyer_service_experience";
    public static final String HOME_BUYER_SERVICE_BARGAIN = "home_buyer_service_bargain";
    public static final String HOME_BUYER_SERVICE_ITEM = "home_buyer_service_item";

    /**
     * 首付页
     */
    public static final String HOME_FRIST_PAY_ITEM_CLICK = "home_frist_pay_item_click";
    /**
     * These values keep the same "frist" spelling as HOME_FRIST_PAY_ITEM_CLICK. Anything matching
     * these events must use that exact text.
     */
    public static final String HOME_FRIST_PAY_ALL_CLICK = "home_frist_pay_all_click";
    public static final String HOME_FRIST_PAY_SHOW = "home_frist_pay_show";
    /**
     * 买车列表页
     */
    //买车
    public static final String BUY = "buy";
    //右上角看大图
    public static final String BUY_RIGHTUPCORNER_BIG_IMAGE = "buy_rightupcorner_big_image";
    //右上角看小图
    public static final String BUY_RIGHTUPCORNER_SMALL_IMAGE = "buy_rightupcorner_small_image";
    //列表点击收藏按钮
    public static final String BUY_LIST_ITEM_BOOKMARK = "buy_list_item_bookmark";
    //小样式收藏按钮
    public static final String BUY_LIST_SMALL_ITEM_BOOKMARK = "buy_list_small_item_bookmark";
    /**
     * BUY_LIST_ITEM_PHONE is an event name, while CELL_SIZE_TYPE is a parameter key.
     * CELL_SIZE_TYPE_2 below aliases the key.
     */
    public static final String BUY_LIST_ITEM_PHONE = "buy_list_item_phone";
    public static final String CELL_SIZE_TYPE = "cell_size_type";
    /**
     * These two values are CamelCase, unlike the snake_case keys around them. Their case is part
     * of the value.
     */
    public static final String LARGE_SIZE_LIST_TABLE_VIEW_CELL = "LargeSizeListTableViewCell";
    public static final String SMALL_SIZE_LIST_TABLE_VIEW_CELL = "SmallSizeListTableViewCell";
    /**
     * The count has to go into the map as text. For example, String.valueOf(120) gives "120".
     */
    public static final String TOTAL_NUMBER_FOUND = "total_number_found";//	搜索到多少条信息
    /**
     * Aliases of LOG_ID and TRAFFIC that always track those constants. LOG_ID_3 and TRAFFIC_3,
     * further down, repeat the text as literals instead.
     */
    public static final String LOG_ID_2 = LOG_ID;
    public static final String TRAFFIC_2 = TRAFFIC;
    //    统计某个区域点击
    public static final String LIST_ITEM_CLICK_EVENT = "list_item_click_event";
    /**
     * INDEX is a key. CELL_SIZE_TYPE_2 aliases CELL_SIZE_TYPE, so both always hold
     * "cell_size_type".
     */
    public static final String INDEX = "index";
    public static final String CELL_SIZE_TYPE_2 = CELL_SIZE_TYPE;

    //列表点击 进入详情页
    public static final String BUY_LIST_ENTER_DETAIL_PAGE = "buy_list_enter_detail_page";
    //点击筛选按钮
    public static final String BUY_LIST_CLICK_FILTER = "buy_list_click_filter";
    //    买家服务
    public static final String HOME_BUYER_SERVICE = "home_buyer_service";

    /**
     * 首页统计字段
     */
    public static final String HOME_BBS_MORE = "home_BBS_more";
    /**
     * The trailing underscore leaves room for an index: HOME_BBS_POS_ + 2 gives "home_BBS_pos_2".
     * It equals HOME_BBS + "_pos_", keeping the upper-case "BBS".
     */
    public static final String HOME_BBS_POS_ = "home_BBS_pos_";
    public static final String HOME_BBS_TOP_TITLE_CLICK = "home_BBS_top_title_click";
    /**
     * HOME + FILTER ("_filter") gives this same "home_filter".
     */
    public static final String HOME_FILTER = "home_filter";

    /**
     * An open-ended prefix. For example, HOME_FILTER_POS_ + 0 gives "home_filter_pos_0", and the
     * appended number is not range-checked anywhere here.
     */
    public static final String HOME_FILTER_POS_ = "home_filter_pos_";

    /**
     * Built the same way as the other pos prefixes: HOME_BANNER_POS_ + 4 gives
     * "home_banner_pos_4".
     */
    public static final String HOME_BANNER_POS_ = "home_banner_pos_";
    /**
     * HOME_CATEGORY + "_pos_" equals HOME_CATEGORY_POS_ below.
     */
    public static final String HOME_CATEGORY = "home_category";

    /**
     * HOME_CATEGORY_POS_ + 1 gives "home_category_pos_1".
     */
    public static final String HOME_CATEGORY_POS_ = "home_category_pos_";
    //滚到底
    public static final String HOME_SCROLL_BOTTOM = "home_scroll_bottom";
    // 买车总入口点击
    public static final String HOME_BUY_CAR_CLICK = "home_buy_car_click";
    // 卖车总入口点击
    public static final String HOME_SELL_CAR_CLICK = "home_sell_car_click";
    // 敲定爱车价格点击
    public static final String HOME_CAR_GUJIA_CLICK = "home_car_gujia_click";
    // 所有好车推荐点击
    public static final String HOME_ALL_RECOMMEND_CAR_CLICK = "home_all_recommend_car_click";
    // 浮层更多推荐点击
    public static final String HOME_MORE_RECOMMENDCAR_CLICK = "home_more_recommendcar_click";
    // 更多推荐小号按钮点击
    public static final String HOME_MORE_RECOMMEND_CAR_BUTTON_CLICK = "home_more_recommend_car_button_click";
    // 每个推荐项点击
    public static final String HOME_RECOMMEND_CAR_CLICK = "home_recommend_car_click";
    // 可推荐车辆展示
    public static final String HOME_RECOMMEND_CAR_SHOW = "home_recommend_car_show";
    // 推荐车辆滑动到列表
    public static final String HOME_RECOMMEND_CAR_SCROLL_TO_LIST = "home_recommend_car_scroll_to_list";
    // 入口点击
    public static final String HOME_ENTRY = "home_entry";
    /**
     * HOME + FILTER_RECORD_CLICK ("_filter_record_click") gives the same text as
     * HOME_FILTER_RECORD_CLICK. Either spelling reports under one name.
     */
    public static final String HOME_FILTER_RECORD = "home_filter_record";
    public static final String HOME_FILTER_RECORD_PAGE_VIEW = "home_filter_record_page_view";
    public static final String HOME_FILTER_RECORD_CLICK = "home_filter_record_click";
    // 首页点击收藏按钮
    public static final String HOME_RECOMMEND_ITEM_BOOKMARK = "home_recommend_item_bookmark";
    //靠谱认证展示
    public static final String HOME_RELIABLE_CERT_SHOWN = "home_reliable_cert_shown";
    //靠谱认证点击
    public static final String HOME_RELIABLE_CERT_CLICK = "home_reliable_cert_click";

    /**
     * START is "start", a different string from STARTUP.
     */
    public static final String START = "start";

    /**
     * ADD_SUBSCRIPTION_2 repeats this text as its own literal rather than aliasing it. The two
     * stay equal only while both are edited together.
     */
    public static final String ADD_SUBSCRIPTION = "add_subscription";

    //详情页比较相关
    public static final String DETAIL_PAGE_COMPARE_MODIFY = "detail_page_compare_modify";

    //详情页底部比较浮层 比较更换
    public static final String DETAIL_PAGE_FLOAT_COMPARE_MODIFY = "detail_page_float_compare_modify";

    //买车列表页比较入口点击
    public static final String BUY_COMPARE_ENTRY = "buy_compare_entry";

    //买车列表页比较车变更
    public static final String BUY_COMPARE_MODIFY = "buy_compare_modify";

    //加入比较
    public static final String ADD_COMPARE = "add_compare";

    /**
     * 卖车页引导相关
     */
    //详情页底部卖车引导展示
    public static final String DETAIL_PAGE_BOTTOM_SELL_GUIDE_SHOWN = "detail_page_bottom_sell_guide_shown";
    //详情页底部卖车引导点击
    public static final String DETAIL_PAGE_BOTTOM_SELL_GUIDE_CLICKED = "detail_page_bottom_sell_guide_clicked";
    //详情页底部卖车引导关闭
    public static final String DETAIL_PAGE_BOTTOM_SELL_GUIDE_CLOSED = "detail_page_bottom_sell_guide_closed";
    //首页底部卖车引导浮层展示
    public static final String HOME_PAGE_BOTTOM_SELL_GUIDE_SHOWN = "home_page_bottom_sell_guide_shown";
    //首页底部卖车引导浮层关闭
    public static final String HOME_PAGE_BOTTOM_SELL_GUIDE_CLOSE = "home_page_bottom_sell_guide_close";
    //首页底部登录引导浮层展示
    public static final String HOME_PAGE_BOTTOM_MINE_LOGIN_GUIDE_SHOWN = "home_page_bottom_mine_login_guide_shown";
    //闪屏页底部选择点击（买车）
    public static final String SPLASH_PAGE_BOTTOM_BUY_CLICKED = "splash_page_bottom_buy_clicked";
    //闪屏页底部选择点击（卖车）
    public static final String SPLASH_PAGE_BOTTOM_SELL_CLICKED = "splash_page_bottom_sell_clicked";
    //线索提交完成弹窗卖车引导展示
    public static final String CLUE_SUBMIT_FINISH_DIALOG_SELL_GUIDE_SHOWN = "clue_submit_finish_dialog_sell_guide_shown";
    //线索提交完成弹窗卖车引导点击
    public static final String CLUE_SUBMIT_FINISH_DIALOG_SELL_GUIDE_CLICKED = "clue_submit_finish_dialog_sell_guide_clicked";
    //区分是大图还是小图
    public static final String IS_SMALL_IMAGE = "is_small_image";

    //比较列表页
    //点击开始比较按钮
    public static final String COMPARE_LIST_BEGIN_COMPARE_CLICKED = "compare_list_begin_compare_clicked";
    //两台车ID
    public static final String CAR_ID_LEFT = "car_id_left";
    /**
     * Paired with CAR_ID_LEFT as two parameter keys, so a two-car comparison can send both ids in
     * one map.
     */
    public static final String CAR_ID_RIGHT = "car_id_right";

    //比较列表,点击换车箭头
    public static final String COMPARE_LIST_ITEM_ARROW_CLICKED = "compare_list_item_arrow_clicked";
    //比较列表,点击删除车
    public static final String COMPARE_LIST_ITEM_DELETE_CLICKED = "compare_list_item_delete_clicked";
    //比较列表,清除已售车
    public static final String COMPARE_LIST_SOLD_CLEAR_CLICKED = "compare_list_sold_clear_clicked";

    //比较结果页分享
    public static final String COMPARE_RESULT_SHARE_CLICKED = "compare_result_share_clicked";
    //比较结果,点击预约看车(左)
    public static final String COMPARE_RESULT_LEFT_APPOINT_CLICKED = "compare_result_left_appoint_clicked";
    //比较结果,点击预约看车(右)
    public static final String COMPARE_RESULT_RIGHT_APPOINT_CLICKED = "compare_result_right_appoint_clicked";


    /**
     * A suffix: HOME + FILTER gives "home_filter", the same value HOME_FILTER holds.
     */
    public static final String FILTER = "_filter";
    //点击过滤条件种类
    public static final String BUY_LIST_FILTER_CLICK_TYPE = "buy_list_filter_click_type";
    /**
     * Pairs with BUY_LIST_FILTER_CLICK_TYPE. Both are keys, so the clicked filter's kind and value
     * travel as two map entries.
     */
    public static final String BUY_LIST_FILTER_CLICK_VALUE = "buy_list_filter_click_value";

    //筛选车系页
    public static final String SERIES_PICKER_PAGE_VIEW = "_series_picker_page_view";
    /**
     * Like SERIES_PICKER_PAGE_VIEW, this begins with an underscore so a page key can go in front
     * of it.
     */
    public static final String SERIES_PICKER_CLICK = "_series_picker_click";

    //全品牌点击
    public static final String BUY_LIST_CLICK_FILTER_ALL_BRAND = "buy_list_click_filter_all_brand";
    //热销点击
    public static final String BUY_LIST_CLICK_FILTER_HOTBRAND = "buy_list_click_filter_hotbrand";
    //品牌下车系
    public static final String BUY_LIST_BRAND_SERIES_CLICK = "buy_list_brand_series_click";

    //新增订阅
    public static final String ADD_SUBSCRIPTION_PV = "add_subscription_PV";
    /**
     * USER, BRAND, CAR_SERIES and SECTION are parameter keys. ADD_SUBSCRIPTION_CLICK and
     * ADD_SUBSCRIPTION_CONFIRM_CLICK are event names.
     */
    public static final String USER = "user";
    /**
     * A second literal equal to ADD_SUBSCRIPTION, not an alias of it.
     */
    public static final String ADD_SUBSCRIPTION_2 = "add_subscription";
    public static final String ADD_SUBSCRIPTION_CLICK = "add_subscription_click";
    public static final String ADD_SUBSCRIPTION_CONFIRM_CLICK = "add_subscription_confirm_click";
    public static final String BRAND = "brand";
    public static final String CAR_SERIES = "car_series";
    public static final String SECTION = "section";

    //买家
    public static final String BUY_LIST_BUYER = "buy_list_buyer";
    //是否选择品牌
    public static final String BUY_LIST_BUYER_BRAND = "buy_list_buyer_brand";
    //是否填写年龄
    public static final String BUY_LIST_BUYER_AGE = "buy_list_buyer_age";
    //是否选择价格
    public static final String BUY_LIST_BUYER_PRICE = "buy_list_buyer_price";
    //是否选择看车时间
    public static final String BUY_LIST_BUYER_GET_CAR_TIME = "buy_list_buyer_get_car_time";
    /**
     * BUY_LIST_BUYER_PAGE_VIEW is a distinct event name and does not use the PAGE_VIEW event that
     * logPageView reports.
     */
    public static final String BUY_LIST_BUYER_DETAIL = "buy_list_buyer_detail";
    public static final String BUY_LIST_BUYER_PAGE_VIEW = "buy_list_buyer_page_view";
    //无结果提交买家需求
    public static final String LIST_EMPTY_SERVICEDETAIL = "list_empty_servicedetail";
    //电话咨询
    public static final String LIST_EMPTY_PHONE = "list_empty_phone";
    //详情页比较入口
    public static final String DETAIL_PAGE_COMPARE_ENTRY = "detail_page_compare_entry";
    /**
     * ROW is a key. The subscription keys here join LIST_SUBSCRIPTION_FIRST_SHOW and
     * LIST_SUBSCRIPTION_FIRST_CLICKED and LIST_SUBSCRIPTION_SECOND_CLICKED below as full literals.
     */
    public static final String ROW = "row";
    public static final String LIST_SUBSCRIPTION_SECOND_SHOW = "list_subscription_second_show";
    public static final String LIST_SUBSCRIPTION_ROUTED = "list_subscription_routed";

    // 进页统计
    public static final String BUY_QUICK_PICK_PV = "buy_quick_pick_pv";

    /**
     * CAR_ID_LIST_2 aliases CAR_ID_LIST. FILTER_PARAMS and REFER_PAGE_NAME are keys. SEARCH_2
     * below aliases SEARCH.
     */
    public static final String SEARCH = "search";
    public static final String CAR_ID_LIST_2 = CAR_ID_LIST;
    public static final String FILTER_PARAMS = "filter_params";
    public static final String REFER_PAGE_NAME = "refer_page_name";
    /**
     * "detailpage" has no separator, unlike DETAIL_PAGE ("detail_page"). The two are different
     * strings, and every DETAILPAGE_* key follows the unseparated form.
     */
    public static final String DETAILPAGE = "detailpage";

    //详情页
    public static final String DETAILPAGE_ASSURE = "detailpage_assure";
    //收藏
    public static final String DETAILPAGE_BOOKMARK = "detailpage_bookmark";
    //详细配置
    public static final String DETAILPAGE_CONFIG = "detailpage_config";
    //推荐车
    public static final String DETAILPAGE_RECOMMEND = "detailpage_recommend";
    /**
     * DETAILPAGE_RECOMMEND_CLICK_POS is a complete name with no trailing underscore, so it cannot
     * take an index the way the pos prefixes do.
     */
    public static final String DETAILPAGE_RECOMMEND_CLICK = "detailpage_recommend_click";
    public static final String DETAILPAGE_RECOMMEND_CLICK_POS = "detailpage_recommend_click_pos";
    //首付分期
    public static final String DETAILPAGE_CAN_PAY_HP = "detailpage_canPayHP";
    //图片详情
    public static final String DETAILPAGE_DETAIL_IMAGE = "detailpage_detail_image";
    /**
     * These image keys share the "detailpage_" stem without being built from DETAILPAGE.
     */
    public static final String DETAILPAGE_DETAIL_ANNOTATION_IMAGE = "detailpage_detail_annotation_image";
    public static final String DETAILPAGE_IMAGE_LIST = "detailpage_image_list";
    //滚到页面底部
    public static final String DETAILPAGE_SCROLL_BOTTOM = "detailpage_scroll_bottom";
    //PV
    public static final String DETAILPAGE_DFR_PV = "detailpage_dfr_PV";
    /**
     * DETAILPAGE_PRICE_ANALYSIS_BELOW and its bargain-click key below are separate literals, not
     * composed from one another.
     */
    public static final String DETAILPAGE_PRICE_ANALYSIS_BELOW = "detailpage_price_analysis_below";

    public static final String DETAILPAGE_PRICE_ANALYSIS_BELOW_BARGAIN_CLICK = "detailpage_price_analysis_below_bargain_click";
    /**
     * A hyphen-separated text tag rather than a snake_case key, and it contains non-ASCII
     * characters. It must be matched exactly as written.
     */
    public static final String DETAIL_FAVORITE_GIFT_TAG = "详情页-ANDROID-收藏礼包-1";

    /**
     * The numbers in DETAILPAGE_BARGAIN_POS_3 and _4 are fixed in the names. Any other position
     * needs a new constant.
     */
    public static final String BARGAIN_SUBMIT_CLICK_EVENT = "bargain_submit_click_event";
    public static final String DETAILPAGE_BARGAIN_POS_3 = "detailpage_bargain_pos_3";
    public static final String DETAILPAGE_BARGAIN_POS_4 = "detailpage_bargain_pos_4";

    /**
     * 买车筛选页统计字段
     */
    public static final String BUY_FILTER_PREFIX = "buy_filter_";//前缀
    /**
     * BUY_FILTER_PREFIX + "price" gives "buy_filter_price", the same value as BUY_FILTER_PRICE.
     * BUY_PRICE, by contrast, does not carry that prefix.
     */
    public static final String BUY_PRICE = "buy_price";
    public static final String BUY_PRICE_SELF_DEFINE = "buy_price_self_define";//自定义价格
    public static final String BUY_PRICE_CONFIRM = "buy_price_confirm";//确认价格
    //点击排序按钮
    public static final String BUY_SORT_CLICK = "buy_sort_click";
    //默认
    public static final String BUY_SORT_DEFAULT = "buy_sort_default";
    //价格排序
    public static final String BUY_SORT_PRICE = "buy_sort_price";
    //价格降序
    public static final String BUY_SORT_PRICE_DESC = "buy_sort_price_desc";
    //价格升序
    public static final String BUY_SORT_PRICE_ASC = "buy_sort_price_asc";
    //车龄排序
    public static final String BUY_SORT_AGE = "buy_sort_age";
    //车龄降序
    public static final String BUY_SORT_AGE_DESC = "buy_sort_age_desc";
    //里程排序
    public static final String BUY_SORT_MILEAGE = "buy_sort_mileage";
    //里程升序
    public static final String BUY_SORT_MILEAGE_ASC = "buy_sort_mileage_asc";
    //发布时间排序
    public static final String BUY_SORT_PUBLISH_TIME = "buy_sort_publish_time";
    //最新优先
    public static final String BUY_SORT_PUBLISH_TIME_DESC = "buy_sort_publish_time_desc";
    //选择城市
    public static final String BUY_FILTER_CITY = "buy_filter_city";
    //选择品牌车系
    public static final String BUY_FILTER_BRAND = "buy_filter_brand";
    //选择价格
    public static final String BUY_FILTER_PRICE = "buy_filter_price";
    //选择更多
    public static final String BUY_FILTER_MORE = "buy_filter_more";
    //点击搜索按钮
    public static final String BUY_SEARCH = "buy_search";

    //滚动到下一页
    public static final String BUY_LIST_NEXT_PAGE = "buy_list_next_page";
    //提交买家需求
    public static final String BUY_LIST_SUBMIT_BUYER_BTN = "buy_list_submit_buyer_btn";

    /**
     * The subscription click keys that follow are literals of their own, so they do not change if
     * this one is renamed.
     */
    public static final String LIST_SUBSCRIPTION_CLICKED = "list_subscription_clicked";//订阅点击

    public static final String LIST_SUBSCRIPTION_FIRST_CLICKED = "list_subscription_first_clicked";
    public static final String LIST_SUBSCRIPTION_SECOND_CLICKED = "list_subscription_second_clicked";
    public static final String LIST_SUBSCRIPTION_FIRST_SHOW = "list_subscription_first_show";
    /**
     * EXTRA is a parameter key.
     */
    public static final String EXTRA = "extra";

    //我的页面
    public static final String MINE_SETTING = "mine_setting";//我的设置
    /**
     * Both feedback keys extend MINE_SETTING's text, but each is written out in full.
     */
    public static final String MINE_SETTING_FEEDBACK = "mine_setting_feedback";//我的反馈(from设置页)
    public static final String MINE_SETTING_FEEDBACK_TOP_PHONE = "mine_setting_feedback_top_phone";

    /**
     * Keys from the personal page, each a complete literal with the "mine_" stem typed out.
     */
    public static final String MINE_LOGIN_CLICK = "mine_login_click";//注册登录按钮点击
    public static final String MINE_OFFER_RECORD_TEL = "mine_offer_record_tel";//出价记录点击电话
    public static final String MINE_RECOMMEND = "mine_recommend";//猜你喜欢推荐
    public static final String MINE_RECOMMEND_CLICK = "mine_recommend_click";//猜你喜欢车点击
    /**
     * A complete name with no trailing underscore, unlike the open-ended pos prefixes.
     */
    public static final String MINE_RECOMMEND_CLICK_POS = "mine_recommend_click_pos";

    /**
     * MINE_MORE_RECOMMEND_CAR_BUTTON_CLICK matches the HOME_ key of the same shape except for its
     * first word. The two pages therefore report under separate names.
     */
    public static final String MINE_MORE_RECOMMEND_CAR_BUTTON_CLICK = "mine_more_recommend_car_button_click";//更多推荐
    public static final String MINE_ALL_RECOMMEND_CAR_CLICK = "mine_all_recommend_car_click";
    public static final String MINE_RECOMMEND_CAR_SHOW = "mine_recommend_car_show";//推荐车展示
    /**
     * The bookmark keys all start "mine_bookmark_", the value of MINE_BOOKMARK plus an underscore,
     * but none is built from it.
     */
    public static final String MINE_BOOKMARK_TITLE = "mine_bookmark_title";//我的收藏入口
    public static final String MINE_BOOKMARK_SMALL_ITEM = "mine_bookmark_small_item";
    public static final String MINE_BOOKMARK_ITEM_RECOMMEND = "mine_bookmark_item_recommend";
    public static final String MINE_BOOKMARK_ITEM_SOLD = "mine_bookmark_item_sold";//收藏车辆已出售
    public static final String MINE_BOOKMARK_ITEM_NOTICE = "mine_bookmark_item_notice";
    public static final String MINE_BOOKMARK_DISCOUNT_CAR = "mine_bookmark_discount_car";

    /**
     * The cleanup events on the two pages are MINE_BOOKMARK_CLEAR_INVALID here and
     * ADJUST_PRICE_CLEAR_INVALID_CLICK below, distinct strings.
     */
    public static final String MINE_BOOKMARK_CLEAR_INVALID = "mine_bookmark_clear_invalid";//清除失效车辆

    public static final String MINE_APPOINT_RECORD_CLICK = "mine_appoint_record_click";//预约看车记录点击

    /**
     * Price-change event names. ADJUST_PRICE_DELETE_ITEM_CLICK completes the set of item actions.
     */
    public static final String MINE_ADJUST_PRICE_CLICK = "mine_adjust_price_click";//降价通知点击
    public static final String ADJUST_PRICE_NORMAL_ITEM_CLICK = "adjust_price_normal_item_click";//点击正常车item
    public static final String ADJUST_PRICE_SOLD_ITEM_CLICK = "adjust_price_sold_item_click";//点击已出售车item
    public static final String ADJUST_PRICE_CLEAR_INVALID_CLICK = "adjust_price_clear_invalid_click";//清除失效车
    public static final String ADJUST_PRICE_DELETE_ITEM_CLICK = "adjust_price_delete_item_click";
    /**
     * Each is a complete event name. MINE_TRADE_ENTRY_EVENT is a different string from
     * MINE_TRADE_ENTRY_C1_CLICK and MINE_TRADE_ENTRY_C2_CLICK.
     */
    public static final String MINE_BANNER_CLICK_EVENT = "mine_banner_click_event";//我的页banner事件
    public static final String MINE_TRADE_ENTRY_EVENT = "mine_trade_entry_event";//交易入口事件

    /**
     * 详情页-预约相关
     */
    public static final String DETAILPAGE_APPOINT_POS_1 = "detailpage_appoint_pos_1";
    /**
     * Appointment positions 1 to 4 each have their own constant, and nothing here builds them from
     * a number.
     */
    public static final String DETAILPAGE_APPOINT_POS_2 = "detailpage_appoint_pos_2";
    public static final String DETAILPAGE_APPOINT_POS_3 = "detailpage_appoint_pos_3";
    public static final String DETAILPAGE_APPOINT_POS_4 = "detailpage_appoint_pos_4";

    /**
     * These two differ only in their first word.
     */
    public static final String BUY_FAV_APPOINT_POS_1 = "buy_fav_appoint_pos_1";
    public static final String HOME_FAV_APPOINT_POS_1 = "home_fav_appoint_pos_1";

    /**
     * The consult, phone and question keys fix their position numbers in the name, as the
     * appointment keys do.
     */
    public static final String DETAILPAGE_CONSULT_POS_1 = "detailpage_consult_pos_1";
    public static final String DETAILPAGE_CONSULT_POS_2 = "detailpage_consult_pos_2";

    public static final String DETAILPAGE_PHONE_POS_2 = "detailpage_phone_pos_2";
    public static final String DETAILPAGE_PHONE_POS_3 = "detailpage_phone_pos_3";

    public static final String DETAILPAGE_QUESTION_POS_1 = "detailpage_question_pos_1";

    /**
     * DETAILPAGE_SOLD_PV ends in upper-case "PV", while DETAILPAGE_SOLD_RECOMMEND_CAR_PV ends in
     * lower-case "pv". The case differs between the two values.
     */
    public static final String DETAILPAGE_SOLD_PV = "detailpage_sold_PV";//车辆已售页PV
    public static final String DETAILPAGE_SOLD_RECOMMEND_CAR_CLICK = "detailpage_sold_recommend_car_click";//车辆已售页推荐车点击
    public static final String DETAILPAGE_SOLD_RECOMMEND_CAR_PV = "detailpage_sold_recommend_car_pv";//车辆已售页推荐车曝光

    /**
     * Begins with an underscore so it can follow a page key. For example, DETAILPAGE +
     * PRICE_REMINDER_THUMB_MOVE gives "detailpage_price_reminder_thumb_move".
     */
    public static final String PRICE_REMINDER_THUMB_MOVE = "_price_reminder_thumb_move";


    /**
     * 卖车相关统计字段
     */
    //页面
    public static final String SELL = "sell";
    //电话
    public static final String SELL_RIGHTUPCORNER_PHONE = "sell_rightupcorner_phone";
    //底部提交按钮
    public static final String SELL_BOTTOM_SUBMIT = "sell_bottom_submit";
    //top提交按钮
    public static final String SELL_TOP_SUBMIT = "sell_top_submit";
    //top估价按钮
    public static final String SELL_TOP_EVALUATE = "sell_top_evaluate";
    //问题top
    public static final String SELL_ASK_TOP = "sell_ask_top";
    //问题bottom
    public static final String SELL_ASK_BOTTOM = "sell_ask_bottom";
    //底部评估按钮
    public static final String SELL_BOTTOM_EVALUATE = "sell_bottom_evaluate";
    //滚动到页面底部
    public static final String SELL_SCROLL_BOTTOM = "sell_scroll_bottom";

    //入口
    public static final String BBS = "bbs";
    /**
     * Bare page words. PRIVATE_NAVIGATION_PREFIX + MINE gives "navigation_mine", the value of
     * NAVIGATION_MINE.
     */
    public static final String MINE = "mine";
    public static final String NEARBY = "nearby";

    /**
     * 我的页相关统计数据
     */
    public static final String MINE_TRADE_ENTRY_C1_CLICK = "mine_trade_entry_c1_click";
    /**
     * The C2 entry key mirrors the C1 one line above, and the two differ only in that token.
     */
    public static final String MINE_TRADE_ENTRY_C2_CLICK = "mine_trade_entry_c2_click";
    //帮我买车入口点击事件
    public static final String MINE_HELP_CHOOSE_CAR_EVENT = "mine_help_choose_car_event";
    //总交易历史
    public static final String TRADE_TRANSACTION_HISTORY = "trade_transaction_history";
    /**
     * Alias of TRADE_TRANSACTION_HISTORY, so the two always match.
     */
    public static final String TRADE_TRANSACTION_HISTORY_2 = TRADE_TRANSACTION_HISTORY;
    /**
     * MINE_TRADE_APPEAR_COUNT and MINE_TRADE_CLOSE_COUNT are event names, even though their names
     * end in "count".
     */
    public static final String MINE_TRADE_APPEAR_COUNT = "mine_trade_appear_count";
    public static final String MINE_TRADE_CLOSE_COUNT = "mine_trade_close_count";
    //点击买车tab
    public static final String MINE_TRADE_BUY_TAB = "mine_trade_buy_tab";
    //点击卖车tab
    public static final String MINE_TRADE_SELL_TAB = "mine_trade_sell_tab";

    /**
     * SELL + "_rightupcorner" + "_phone" gives "sell_rightupcorner_phone", and MINE built the same
     * way gives MINE_RIGHTUPCORNER_PHONE.
     */
    public static final String MINE_ADJUST_PHONE = "mine_adjust_phone";
    public static final String MINE_ASK_PHONE = "mine_ask_phone";
    public static final String MINE_RIGHTUPCORNER_PHONE = "mine_rightupcorner_phone";
    /**
     * These values keep the mixed-case "mineC1" exactly as written.
     */
    public static final String MINEC1_CHANGE_PRICE = "mineC1_change_price";
    public static final String MINEC1 = "mineC1";
    /**
     * A hyphen-separated text tag like DETAIL_FAVORITE_GIFT_TAG, not a snake_case key.
     */
    public static final String MINE_AGREE_BARGAIN_TAG = "我的页-Android-同意砍价-1";


    /**
     * 我的页
     */
    //进入订阅页
    public static final String MINE_SUBSCRIPTION = "mine_subscription";
    //进入设置页
    public static final String MINE_SETTING_2 = "mine_setting";
    //进入优惠券
    public static final String MINE_COUPON = "mine_coupon";
    //进入扫车记录
    public static final String MINE_SCANRECORD_TITLE = "mine_scanrecord_title";
    //进入砍价记录
    public static final String MINE_BARGAIN_RECORD = "mine_bargain_record";
    //保养记录入口点击
    public static final String MINE_MAINTAIN_ENTRY_CLICK = "mine_maintain_entry_click";
    //维修记录入口
    public static final String MINE_REPAIR_ENTRY_CLICK = "mine_repair_entry_click";
    //保养记录入口展示
    public static final String MINE_MAINTAIN_ENTRY_SHOW = "mine_maintain_entry_show";
    //砍价记录
    public static final String MINE_BARGAIN_RECORD_2 = MINE_BARGAIN_RECORD;
    //车况鉴定记录入口
    public static final String MINE_INSPECTION = "mine_inspection";

    //C1分享
    public static final String MINE_C1_SHARE = "mine_c1_share";
    /**
     * MINE_C1_DETAIL uses lower-case "c1", while MINEC1 above uses upper-case "C1". USER_MODULE is
     * a key.
     */
    public static final String MINE_C1_DETAIL = "mine_c1_detail";
    public static final String MINE_OFFER_RECORD_TAB_CLICK = "mine_offer_record_tab_click";
    public static final String MINE_SAME_CAR_TAB_CLICK = "mine_same_car_tab_click";
    public static final String MINE_SAME_CAR_ITEM_CLICK = "mine_same_car_item_click";
    public static final String USER_MODULE = "user_module";

    //图片来源
    public static final String PIC_SRC = "pic_src";

    //GPS城市
    public static final String GPS_CITY = "gps_city";

    //城市筛选
    public static final String CITY_FILTER = "city_filter";

    //底部弹出框相关
    public static final String POPUP = "popup";

    /**
     * COLLECT is a bare word. SHOW_DETAIL_PAGE_COLLECT_POPUP uses the separated "detail_page"
     * form.
     */
    public static final String COLLECT = "collect";
    public static final String SHOW_DETAIL_PAGE_COLLECT_POPUP = "show_detail_page_collect_popup";

    //底部导航
    public static final String NAVIGATION_HOME = "navigation_home";
    /**
     * The NAVIGATION_ values equal PRIVATE_NAVIGATION_PREFIX followed by HOME, BUY, SELL or MINE.
     * They are still written out literally here.
     */
    public static final String NAVIGATION_BUY = "navigation_buy";
    public static final String NAVIGATION_SELL = "navigation_sell";
    public static final String NAVIGATION_MINE = "navigation_mine";

    /**
     * ASSURE and SETTING are bare words. SETTING differs from MINE_SETTING and MINE_SETTING_2,
     * which both hold "mine_setting".
     */
    public static final String ASSURE = "assure";
    public static final String SETTING = "setting";

    //登录
    public static final String LOGIN = "login";
    /**
     * LOGIN_SEND_IDENTIFYCODE and LOGIN_DIALOG_SEND_IDENTIFYCODE, declared further down, are
     * different strings.
     */
    public static final String LOGIN_CANCEL = "login_cancel";
    public static final String LOGIN_PHONE_EDITTEXT = "login_phone_edittext";
    public static final String LOGIN_IDENTIFY_EDITTEXT = "login_identify_edittext";
    public static final String LOGIN_BTN = "login_btn";
    public static final String LOGIN_SEND_IDENTIFYCODE = "login_send_identifycode";

    /**
     * Event names for the personal page's bottom area, each a full literal.
     */
    public static final String MINE_BOTTOM_EVACUATE_CLICK = "mine_bottom_evacuate_click";
    public static final String MINE_BOTTOM_CREDIT_CLICK = "mine_bottom_credit_click";
    public static final String MINE_BOTTOM_CALL_CENTER_CLICK = "mine_bottom_call_center_click";
    public static final String MINE_BOTTOM_INSURANCE_CLICK = "mine_bottom_insurance_click";
    public static final String MINE_BOTTOM_FEEDBACK_CONSULT_CLICK = "mine_bottom_feedback_consult_click";
    public static final String MINE_BOTTOM_FEEDBACK_AFTER_SALES_CLICK = "mine_bottom_feedback_after_sales_click";
    public static final String MINE_BOTTOM_FEEDBACK_COMPLAIN_CLICK = "mine_bottom_feedback_complain_click";
    public static final String MINE_BOTTOM_FEEDBACK_REPORT_PROBLEM_CLICK = "mine_bottom_feedback_report_problem_click";

    /**
     * 闪屏与引导页
     */
    public static final String PUSH_SPLASH = "push_splash";//推送闪屏
    /**
     * PUSH_SPLASH_SKIP and GUIDE_SKIP_CLICK are separate names for skipping the two different
     * screens.
     */
    public static final String PUSH_SPLASH_SKIP = "push_splash_skip";//闪屏skip
    public static final String PUSH_SPLASH_CLICK = "push_splash_click";//点击闪屏
    public static final String GUIDE = "guide";//引导页
    public static final String GUIDE_SKIP_CLICK = "guide_skip_click";

    /**
     * 搜索页
     */
    //进入搜索页
    public static final String SEARCH_2 = SEARCH;
    //取消按钮
    public static final String SEARCH_CANCEL = "search_cancel";
    //热词搜索
    public static final String SEARCH_HOTWORDS = "search_hotwords";
    //历史搜索
    public static final String SEARCH_HISTORY = "search_history";


    /**
     * Open-ended prefixes: SEARCH_HOTWORDS_POS_ + 0 gives "search_hotwords_pos_0". Each equals its
     * search key plus "_pos_".
     */
    public static final String SEARCH_HOTWORDS_POS_ = "search_hotwords_pos_";
    public static final String SEARCH_HISTORY_POS_ = "search_history_pos_";
    //登录时点击发送短信
    public static final String LOGIN_PHONE_AUTH_SMS = "login_phone_auth_sms";


    /**
     * "instalment" and INSTALLMENT ("installment") are different strings, so events under the two
     * spellings are counted apart.
     */
    public static final String INSTALMENT = "instalment";

    /**
     * 收藏
     */
    public static final String MINE_BOOKMARK = "mine_" + BOOKMARK;
    /**
     * These keys share the "_recommend_bookmark" ending. MINE_BOOKMARK, by contrast, is composed
     * from BOOKMARK.
     */
    public static final String HOME_RECOMMEND_BOOKMARK = "home_recommend_bookmark";
    public static final String MINE_RECOMMEND_BOOKMARK = "mine_recommend_bookmark";
    public static final String LIST_RECOMMEND_BOOKMARK = "list_recommend_bookmark";
    public static final String MINE_BARGAIN_LIST = "mine_bargain_list";//我的页砍价列表
    /**
     * COUPONS differs from COUPON ("coupon"), declared further down, by its trailing s.
     */
    public static final String COUPONS = "coupons";                    //我的页优惠券

    /**
     * 登录
     */
    public static final String USER_LOGIN_BUTTON = "user_login_button";

    /**
     * MINE_SUBSCRIPTIONS is plural and differs from MINE_SUBSCRIPTION ("mine_subscription").
     * DETAIL_BOOKMARK uses "detail_", unlike DETAILPAGE_BOOKMARK.
     */
    public static final String MINE_SUBSCRIPTIONS = "mine_subscriptions";    //我的订阅点击
    public static final String DETAIL_BOOKMARK = "detail_bookmark";    //详情页收藏

    /***************************分期相关埋点******************************/
    //分期结果页
    public static final String INSTALMENT_RESULT = "INSTALMENT_RESULT";
    //分期提交
    public static final String INSTALMENT_SUBMIT = "instalment_submit";
    //分期首次测算
    public static final String INSTALMENT_SUBMIT_SELECT_FIRST = "instalment_submit_select_first";
    //分期重新编辑后提交
    public static final String INSTALMENT_SUBMIT_SELECT_FIRST_REEDIT = "instalment_submit_select_first_reedit";
    //分期重新估值
    public static final String INSTALMENT_REEVALUATE = "instalment_reevaluate";
    /**
     * These instalment keys are lower-case, unlike INSTALMENT_RESULT, whose value is upper-case.
     */
    public static final String INSTALMENT_RECOMMEND_CAR_CLICK = "instalment_recommend_car_click";
    public static final String INSTALMENT_RECOMMEND_MORE_CLICK = "instalment_recommend_more_click";
    //首付分期咨询电话拨打
    public static final String INSTALMENT_CONSULT_CLICK = "instalment_consult_click";
    /******************************************************/

    /*************************咨询相关埋点******************************/
    //首页底部咨询电话
    public static final String HOME_BOTTOM_CONSULT_TEL = "home_bottom_consult_tel";
    //首页问题反馈
    public static final String HOME_QUESTION_FEED_BACK = "home_question_feed_back";
    //我的页底部咨询电话
    public static final String MINE_BOTTOM_CONSULT_TEL = "mine_bottom_consult_tel";
    //我的页问题反馈
    public static final String MINE_QUESTION_FEED_BACK = "mine_question_feed_back";
    //详情页信息纠错反馈
    public static final String DETAIL_ERROR_CORRECTION_FEED_BACK = "detail_error_correction_feed_back";
    /**************************************************************/

    /************************图片加载时间统计********************************/
    //图片开始加载
    public static final String IMAGE_START = "image_start";
    //图片加载完毕
    public static final String IMAGE_COMPLETE = "image_complete";
    //图片加载取消
    public static final String IMAGE_CANCEL = "image_cancel";
    //图片加载失败
    public static final String IMAGE_FAIL = "image_fail";
    /******************************************************************/

    /*********************************推送相关**************************************/
    public static final String PUSH = "push";
    /**
     * PUSH_ARRIVE is a different name from PUSH_CLICK, declared further down.
     */
    public static final String PUSH_ARRIVE = "push_arrive";
    //web页跳转统计
    public static final String PUSH_WEB = "push_web";
    //订阅跳转统计
    public static final String PUSH_SUBSCRIPTION = "push_subscription";
    //首页列表跳转统计
    public static final String PUSH_HOME_LIST = "push_home_list";
    //优惠券跳转统计
    public static final String PUSH_COUPONS = "push_coupons";

    /*********************************推送相关**************************************/

    //城市统计
    public static final String CITY = "city";

    //点击过滤城市
    public static final String SEARCH_CITY = "search_city";

    /**
     * ACTIVITY_ID is a parameter key.
     */
    public static final String ACTIVITY_ID = "activity_id";

    /**
     * A complete literal combining the recommend-list stem with the favorite appointment pos_1
     * ending.
     */
    public static final String RECOMMEND_DETAIL_LIST_FAV_APPOINT_POS_1 = "recommend_detail_list_fav_appoint_pos_1";

    //砍价记录页面
    public static final String BARGAIN_RECORD_LIST = "bargain_record_list";

    /**
     * DISCOUNT_RECORD_LIST_PAGE is a separate string from BARGAIN_RECORD_LIST.
     */
    public static final String DISCOUNT_RECORD_LIST_PAGE = "discount_record_list_page";

    //历史交易列表页面统计
    public static final String SAME_SERIES_CAR_TRADE_HISTORY_LIST_PAGE = "same_series_car_trade_history_list_page";
    /**
     * Holds the int 2 rather than a String. To go into a parameter map it has to be converted, and
     * String.valueOf(TRADE_HISTORY_TYPE) gives "2".
     */
    public static final int TRADE_HISTORY_TYPE = 2;

    //详情页 历史交易
    public static final String TRADE_HISTORY = "trade_history";

    //详情页 同款在售车
    public static final String SAME_CAR = "same_car";

    /**
     * 分享弹窗
     */
    public static final String SHARE_POPUP = "share_popup";
    /**
     * SHARE_RESULT is a key. The APPOINT_PRICE_REMIND_ keys name the show, close, submit, slide
     * and phone-input actions as full literals.
     */
    public static final String SHARE_RESULT = "share_result";
    public static final String APPOINT_PRICE_REMIND_SHOW = "appoint_price_remind_show";
    public static final String APPOINT_PRICE_REMIND_CLOSE = "appoint_price_remind_close";
    public static final String APPOINT_PRICE_REMIND_SUBMIT = "appoint_price_remind_submit";
    public static final String APPOINT_PRICE_REMIND_SLIDE = "appoint_price_remind_slide";
    public static final String APPOINT_PRICE_REMIND_PHONE_INPUT_CLICK = "appoint_price_remind_phone_input_click";

    /***************************极速卖车**************************/
    public static final String TRADE_PROCESS = "trade_process";
    /**
     * These three share the "trade_process_navigation_" stem with TRADE_PROCESS, but each is its
     * own literal.
     */
    public static final String TRADE_PROCESS_NAVIGATION_IMAGE_CLICK = "trade_process_navigation_image_click";
    public static final String TRADE_PROCESS_NAVIGATION_BUTTON_CLICK = "trade_process_navigation_button_click";
    public static final String TRADE_PROCESS_NAVIGATION_SHOW = "trade_process_navigation_show";
    /**************************************************************/

    /**
     * 比较页
     */
    public static final String COMPARE = "compare";
    /**
     * COMPARE_2, declared further down, repeats COMPARE's text as its own literal.
     */
    public static final String COMPARE_LIST = "compare_list";
    public static final String COMPARE_RESULT = "compare_result";

    /********************订阅提醒统计************************/
    // 首页
    public static final String HOME_2 = "home";
    // 快速选车页
    public static final String QUICK_PICK = "quick_pick";
    // 列表页
    public static final String LIST = "list";
    /**
     * DETAIL_PAGE is "detail_page", not "detailpage" like DETAILPAGE.
     */
    public static final String DETAIL_PAGE = "detail_page";
    public static final String TUAN_CHE_PAGE = "tuan_che_page";

    /*****************************************************/

    public static final String LIST_BOOKMARK = LIST + "_" + BOOKMARK;

    /*************************降价通知相关统计*****************/
    public static final String LIST_SUBSCRIPTION = "list_subscription";

    /*****************************************************/

    /************************用户需求表单***********************/
    // 用户需求
    public static final String LIST_USER_DEMAND = "list_user_demand";

    /****************************************************/

    /****************砍价相关统计***************************/
    public static final String DETAIL_BARGAIN_BOTTOM = "detail_bargain_bottom";
    public static final String DETAIL_BARGAIN_BOTTOM_HOVER = "detail_bargain_bottom_hover";
    /****************************************************/

    /****************降价相关统计**************************/
    public static final String DETAIL_DISCOUNT_NOTIFICATION_BOTTOM = "detail_discount_notification_bottom";
    public static final String DETAIL_DISCOUNT_NOTIFICATION_BOTTOM_HOVER = "detail_discount_notification_bottom_hover";
    /****************************************************/

    /*****************详情页历史交易相关统计*********************/
    public static final String DETAIL_TRADE_HISTORY = "detail_trade_history";

    /*****************详情页比较相关统计*********************/
    public static final String COMPARE_2 = "compare";

    /**
     * QUESTION is a bare word.
     */
    public static final String QUESTION = "question";

    /**
     * 新用户页面
     */
    public static final String INDEX_NEW_USER = "index_new_user";//新用户
    /**
     * INDEX_NEW_USER and LIST_NEW_USER_SUBSCRIPTION are separate literals. NEW_USER2 is another,
     * distinct string.
     */
    public static final String LIST_NEW_USER_SUBSCRIPTION = "list_new_user_subscription";

    /**
     * 新用户统计
     */
    public static final String NOVICE_LOGIN_SUCCESS_DIALOG_SHOWN = "novice_login_success_dialog_shown";
    /**
     * These keys name the dialog and its two buttons.
     */
    public static final String NOVICE_LOGIN_SUCCESS_RECOMMEND_LATER_CLICKED = "novice_login_success_recommend_later_clicked";
    public static final String NOVICE_LOGIN_SUCCESS_RECOMMEND_CLICKED = "novice_login_success_recommend_clicked";

    /*********************************优惠券*******************************************/
    public static final String COUPON = "coupon";
    /**
     * COUPON_LIST and COUPON_DETAIL extend COUPON's text but are written out in full.
     */
    public static final String COUPON_LIST = "coupon_list";
    public static final String COUPON_DETAIL = "coupon_detail";
    /**********************************优惠券*******************************************/

    /**
     * 我的
     */
    public static final String FAVORITE = "favorite";                  //收藏相关
    /**
     * SCAN, SUBSCRIPTION, FEEDBACK and WEB are bare words, like FAVORITE above.
     */
    public static final String SCAN = "scan";                          //扫描相关
    public static final String SUBSCRIPTION = "subscription";          //订阅相关
    public static final String FEEDBACK = "feedback";                  //意见反馈相关
    public static final String WEB = "web";                            //WEB

    //点击分享
    public static final String SHARE_TRADE_C1 = "share_trade_c1";
    /**
     * The C2 share key differs from the C1 one only in its last token.
     */
    public static final String SHARE_TRADE_C2 = "share_trade_c2";

    /**
     * Both are list page keys in snake_case, unlike the text page labels below.
     */
    public static final String SUBSCRIPTION_DETAIL_LIST = "subscription_detail_list";    //订阅列表页
    public static final String RECOMMEND_DETAIL_LIST = "recommend_detail_list";//推荐列表页

    /**
     * 页面名称
     */
    public static final String TYPE = "type";
    /**
     * The page labels from here on are non-ASCII text rather than snake_case keys, and must be
     * matched exactly. TYPE, on this same run of fields, is a plain key.
     */
    public static final String PAGE_BROWSE_LIST = "浏览列表页";
    public static final String PAGE_SERVICE_ASSURE = "服务保障页";
    public static final String PAGE_GUIDE = "引导页";
    public static final String PAGE_SPLASH = "闪屏页";
    public static final String PAGE_WEB = "Web页";
    public static final String PAGE_SELL_MEMORIAL = "卖车纪念页";
    public static final String PAGE_BUY_MEMORIAL = "买车纪念页";
    public static final String PAGE_BARGAIN_LIST = "砍价列表";
    public static final String PAGE_PRICE_DROP_LIST = "降价通知列表";
    public static final String PAGE_ADD_SUBSCRIPTION = "新增订阅页";
    public static final String PAGE_SELL_ADDITIONAL = "卖车信息补充页";
    /**
     * SELL_ADDITIONAL and DIRECT_INSPECT are snake_case keys, even though they sit among the text
     * page labels.
     */
    public static final String SELL_ADDITIONAL = "sell_additional";
    public static final String DIRECT_INSPECT = "direct_inspect";
    /**
     * The page labels that follow are fixed text, with nothing substituted into them.
     */
    public static final String PAGE_SUBSCRIPTION_CONDITION_LIST = "某个订阅条件列表";
    public static final String PAGE_GOOD_CAR_RECOMMEND = "好车推荐页";
    public static final String PAGE_TRADE_HISTORY = "历史交易";
    public static final String PAGE_CITY_FILTER = "城市筛选页";
    public static final String PAGE_SORT_SELECT = "排序选择页";
    public static final String PAGE_BRAND_FILTER = "品牌筛选页";
    public static final String PAGE_PRICE_FILTER = "价格筛选页";
    public static final String PAGE_MORE_FILTER = "更多筛选页";
    public static final String PAGE_SAME_CAR_LIST = "同款车列表页";
    public static final String PAGE_SHARE_POPUP = "分享弹窗";
    /**
     * PAGE_LOAN_SUBMIT and PAGE_LOAN_SUBMIT_RESULT, just below, are separate labels.
     */
    public static final String PAGE_LOAN_SUBMIT = "贷款提交页";

    public static final String PAGE_LOAN_SUBMIT_RESULT = "贷款提交结果页";
    /**
     * The snake_case keys that follow on this run sit among the text page labels.
     */
    public static final String PAGE_TRADE_SCHEDULE = "买卖车日程";
    /**
     * These keys name pages in snake_case, alongside the text labels.
     */
    public static final String SELL_CERT_PREPARE_PAGE = "sell_cert_prepare_page";
    public static final String RUB_ICON_BRAND_LIST = "rub_icon_brand_list";
    public static final String COMPLETE_CITY_LIST = "complete_city_list";
    public static final String SORT_FILTER_PAGE = "sort_filter_page";
    public static final String BRAND_FILTER_PAGE = "brand_filter_page";
    public static final String PRICE_FILTER_PAGE = "price_filter_page";
    public static final String MORE_FILTER_PAGE = "more_filter_page";
    /**
     * RECOMMEND is a bare word.
     */
    public static final String RECOMMEND = "recommend";

    /**
     * The main page labels are text, distinct from the snake_case page keys such as HOME and SELL.
     */
    public static final String PAGE_HOME = "首页";
    public static final String PAGE_LIST = "列表页";
    public static final String PAGE_SELL = "卖车页";
    public static final String PAGE_BBS = "车友说";
    public static final String PAGE_MINE = "我的";
    public static final String PAGE_SEARCH = "搜索页";
    public static final String PAGE_SETTING = "设置页";
    public static final String PAGE_FEEDBACK = "用户反馈页";
    public static final String PAGE_CITY_SWITCH = "城市切换页";
    public static final String PAGE_LOGIN = "登录页";
    public static final String PAGE_DETAIL = "详情页";
    /**
     * A second literal with the same text as PAGE_DETAIL. The two stay equal only while both are
     * edited together.
     */
    public static final String PAGE_DETAIL_2 = "详情页";
    public static final String PAGE_IMAGE_LIST = "图片列表页";
    public static final String PAGE_IMAGE_DETAIL = "图片详情页";
    public static final String PAGE_MINE_SUBSCRIPTION = "我的订阅";
    public static final String PAGE_COUPON_LIST = "优惠券列表页";
    public static final String PAGE_COUPON_DETAIL = "优惠券详情页";
    /**
     * The last of this run of page labels.
     */
    public static final String PAGE_FAVORITE_LIST = "收藏列表页";

    /**
     * TEL and PHONE are different strings, so data sent under one is not seen under the other.
     */
    public static final String TEL = "tel";
    public static final String PHONE = "phone";
    /**
     * The sell_additional click keys each name one form field.
     */
    public static final String SELL_ADDITIONAL_CITY_CLICK = "sell_additional_city_click";
    public static final String SELL_ADDITIONAL_CAR_CITY_CLICK = "sell_additional_car_city_click";
    public static final String SELL_ADDITIONAL_BRAND_CLICK = "sell_additional_brand_click";
    public static final String SELL_ADDITIONAL_LICENSED_DATE_CLICK = "sell_additional_licensed_date_click";
    public static final String SELL_ADDITIONAL_MILEAGE_CLICK = "sell_additional_mileage_click";
    public static final String SELL_ADDITIONAL_SUBMIT_CLICK = "sell_additional_submit_click";
    /**
     * SELL_ADDITIONAL_SUBMIT_PARAM_VALID is in lower case, unlike SELL_DIRECT_SUBMIT_PARAM_VALID
     * below, whose value is upper-case.
     */
    public static final String SELL_ADDITIONAL_SUBMIT_PARAM_VALID = "sell_additional_submit_param_valid";
    public static final String SALES_APPOINTMENT = "sales_appointment";
    /**
     * The base of the error-notice family that follows.
     */
    public static final String SELL_ADDITIONAL_ERROR_NOTICE = "sell_additional_error_notice";

    /**
     * Each of these equals SELL_ADDITIONAL_ERROR_NOTICE + "_" + a field word; for example, +
     * "_brand" gives SELL_ADDITIONAL_ERROR_NOTICE_BRAND. Each is still typed out as its own
     * literal.
     */
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_BRAND = "sell_additional_error_notice_brand";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_MILEAGE = "sell_additional_error_notice_mileage";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_CAR_CITY = "sell_additional_error_notice_car_city";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_LICENSED_CITY = "sell_additional_error_notice_licensed_city";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_TRANSFER_COUNT = "sell_additional_error_notice_transfer_count";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_LAST_TRANSFER_DATA = "sell_additional_error_notice_last_transfer_data";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_LICENSED_DATE = "sell_additional_error_notice_licensed_date";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_CONDITION = "sell_additional_error_notice_condition";
    public static final String SELL_ADDITIONAL_ERROR_NOTICE_CONTENT = "sell_additional_error_notice_content";
    /**
     * The STATISTICS_SOURCE_ values share a stem and differ only in their ending.
     */
    public static final String CREDIT_SUBMIT = "credit_submit";
    public static final String STATISTICS_SOURCE_NAVIGATION = "statistics_source_navigation";
    public static final String STATISTICS_SOURCE_JUMP_BUTTON = "statistics_source_jump_button";
    public static final String STATISTICS_SOURCE_BUY_LIST_ENTRY = "statistics_source_buy_list_entry";
    public static final String STATISTICS_SOURCE_DETAIL_BOTTOM = "statistics_source_detail_bottom";
    public static final String STATISTICS_SOURCE_SUBMIT_BOTTOM = "statistics_source_submit_bottom";
    public static final String STATISTICS_SOURCE_SPLASH_SELL = "statistics_source_splash_sell";

    //砍价记录中的按钮点击
    public static final String BARGAIN_RECORD_LIST_ITEM_CALL_BTN_CLICK = "bargain_record_list_item_call_btn_click";
    /**
     * Three keys for the three buttons on a bargain record list item.
     */
    public static final String BARGAIN_RECORD_LIST_ITEM_BARGAIN_BTN_CLICK = "bargain_record_list_item_bargain_btn_click";
    public static final String BARGAIN_RECORD_LIST_ITEM_CONSULT_BTN_CLICK = "bargain_record_list_item_consult_btn_click";

    //首页上的车辆列表
    public static final String HOME_CAR_LIST_CONSULT_BTN_CLICK = "home_car_list_consult_btn_click";
    /**
     * Further text page labels, written as fixed text.
     */
    public static final String PAGE_SOLD_SAME_SERIES_LIST = "已售同系车列表";
    public static final String PAGE_COMPARE_LIST = "对比列表页";
    public static final String PAGE_COMPARE_DETAIL = "对比详情页";
    public static final String PAGE_TUAN_CHE_SERIES_SELECT = "团车品牌车系选择页";
    public static final String PAGE_SELL_CERT_PREPARE = "卖车证件准备页";
    public static final String PAGE_ALL_BRAND_SERIES_SELECT = "全品牌-车系选择页面";
    public static final String PAGE_ALL_PROVINCE_CITY_SELECT = "全省份-城市选择界面";

    /**
     * BUY_CAR_SERIES_RANK_TOP ends in "top" and BUY_CAR_SERIES_RANK_BOTTOM ends in "bottom", the
     * same words as TOP and BOTTOM below.
     */
    public static final String BUY_CAR_SERIES_RANK_TOP = "buy_car_series_rank_top";
    public static final String BUY_CAR_SERIES_RANK_BOTTOM = "buy_car_series_rank_bottom";

    /************************************收藏相关埋点************************************/
    public static final String HOME_FAVORITE_PREVIEW = "home_favorite_preview"; //首页收藏预览
    /**
     * MINE_FAVORITE_PREVIEW mirrors HOME_FAVORITE_PREVIEW except for its first word.
     */
    public static final String MINE_FAVORITE_PREVIEW = "mine_favorite_preview"; //我的页收藏预览
    /**********************************************************************************/


    /**********************************订阅相关埋点统计********************************/
    public static final String HOME_SUBSCRIPTION_PV = "home_subscription_pv";
    /**
     * HOME_SUBSCRIPTION_PV ends in lower-case "pv", unlike ADD_SUBSCRIPTION_PV.
     */
    public static final String HOME_SUBSCRIPTION_CLICK = "home_subscription_click";//首页订阅按钮点击
    /****************************************************************************/

    public static final String FILTER_CITY_COMMON = "filter_city_common";
    /**
     * The two city filter keys differ only in their last word.
     */
    public static final String FILTER_CITY_RECOMMEND = "filter_city_recommend";
    public static final String RECOMMEND_LIST_ITEM_BOOKMARK = "recommend_list_item_bookmark";
    public static final String RECOMMEND_LIST_SHOW = "recommend_list_show";
    /**
     * CAR_IDS is camelCase "carIds", a different key from CAR_ID_LIST.
     */
    public static final String CAR_IDS = "carIds";
    /**
     * Separate literals equal to LOG_ID and TRAFFIC, not aliases like LOG_ID_2 and TRAFFIC_2.
     * Their values stay equal only if they are edited together.
     */
    public static final String LOG_ID_3 = "log_id";
    public static final String TRAFFIC_3 = "traffic";

    //登录弹窗
    public static final String DIALOG_LOGIN_SHOW = "dialog_login_show";
    /**
     * buildLoginStatusParams puts "true" or "false" under this key.
     */
    public static final String LOGIN_STATUS = "login_status";
    public static final String DIALOG_LOGIN_SUBMIT = "dialog_login_submit";
    public static final String DIALOG_LOGIN_CLOSE = "dialog_login_close";
    /**
     * DIALOG_LOGIN_SMS_NOT_RECEIVED and DIALOG_LOGIN_SEND_PHONE_SMS are different names for the
     * login dialog.
     */
    public static final String DIALOG_LOGIN_SMS_NOT_RECEIVED = "dialog_login_sms_not_received";
    public static final String DIALOG_LOGIN_SEND_PHONE_SMS = "dialog_login_send_phone_sms";
    /**
     * LOGIN_DIALOG_SEND_IDENTIFYCODE orders its words differently from the DIALOG_LOGIN_ keys
     * above it.
     */
    public static final String LOGIN_DIALOG_SEND_IDENTIFYCODE = "login_dialog_send_identifycode";

    //定位
    public static final String BAIDU_LOCATION = "baidu_location";
    /**
     * Coordinate values go into the map as text. For example, String.valueOf(31.5) gives "31.5".
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";

    //城市选择
    public static final String CITY_SELECT_CONFIRM_CLICK = "city_select_confirm_click";
    /**
     * SELECTED_LICENSE_CITY and SELECTED_SELECT_CAR_CITIES are keys. FROM is a key as well.
     */
    public static final String SELECTED_LICENSE_CITY = "selected_license_city";
    public static final String SELECTED_SELECT_CAR_CITIES = "selected_select_car_cities";
    public static final String FROM = "from";
    /**
     * These two values are CamelCase and keep their exact case.
     */
    public static final String INDEX_MODULE = "IndexModule";
    public static final String LIST_MODULE = "ListModule";
    /**
     * The city_select_ keys each name one action on the city screen, as full literals.
     */
    public static final String CITY_SELECT_LICENSE_CLICK = "city_select_license_click";
    public static final String CITY_SELECT_LICENSE_CHANGE = "city_select_license_change";
    public static final String CITY_SELECT_GPS_BY_MANUAL = "city_select_gps_by_manual";
    public static final String CITY_SELECT_MIDDLE = "city_select_middle";
    public static final String CITY_SELECT_CURRENT_GPS = "city_select_current_gps";
    public static final String CITY_FILTER_QUERY_ANOTHER = "city_filter_query_another";

    //弹窗
    public static final String DIALOG_APPOINT_REMINDER = "dialog_appoint_reminder";
    /**
     * Dialog event names written as full literals.
     */
    public static final String DIALOG_APPOINT_QUESTION = "dialog_appoint_question";
    public static final String DETAIL_PAGE_QUESTION_FIELD_CLICKED = "detail_page_question_field_clicked";
    public static final String DETAIL_PAGE_QUESTION_INPUT_SEND_CLICKED = "detail_page_question_input_send_clicked";
    public static final String DIALOG_BARGAIN_CLOSE = "dialog_bargain_close";
    public static final String DIALOG_BARGAIN_SUBMIT = "dialog_bargain_submit";
    /**
     * This value is upper-case and differs from a lower-case "dialog_bargain_show".
     */
    public static final String DIALOG_BARGAIN_SHOW = "DIALOG_BARGAIN_SHOW";
    public static final String DIALOG_CONSULT_APPOINT_REMINDER = "dialog_consult_appoint_reminder";
    public static final String DIALOG_CONSULT_APPOINT_WELCOME_GIFT = "dialog_consult_appoint_welcome_gift";

    //详情页服务费
    public static final String DETAIL_PAGE_SERVER_CHARGE_DETAIL_CLICKED = "detail_page_server_charge_detail_clicked";
    /**
     * Each of these starts with PRIVATE_DETAIL_PAGE_SERVER_CHARGE_PREFIX's text. PACKAGE_NAME is a
     * key.
     */
    public static final String DETAIL_PAGE_SERVER_CHARGE_PACKAGE_DETAIL_CLICKED = "detail_page_server_charge_package_detail_clicked";
    public static final String DETAIL_PAGE_SERVER_CHARGE_PACKAGE_ITEM_CLICKED = "detail_page_server_charge_package_item_clicked";
    public static final String PACKAGE_NAME = "package_name";

    //线索
    public static final String DETAIL_PAGE_CONSULT_BTN_CLICK = "detail_page_consult_btn_click";
    /**
     * CLUE_PAGE_NAME is a key. The other clue constants are event names.
     */
    public static final String CLUE_CONSULT_CLICK = "clue_consult_click";
    public static final String CLUE_APPOINT_CLICK = "clue_appoint_click";
    public static final String CLUE_APPOINT_DIALOG_LINK_CLICK = "clue_appoint_dialog_link_click";
    public static final String CLUE_PAGE_NAME = "clue_page_name";

    //详情页分享
    public static final String DETAIL_SHARE_WEIXIN_FRIEND = "detail_share_weixin_friend";
    /**
     * The share keys keep mixed case where written: "detail_share_QQ" and "detail_share_Message".
     */
    public static final String DETAIL_SHARE_WEIXIN_CIRCLE = "detail_share_weixin_circle";
    public static final String DETAIL_SHARE_SINA_WEIBO = "detail_share_sina_weibo";
    public static final String DETAIL_SHARE_QQ = "detail_share_QQ";
    public static final String DETAIL_SHARE_MESSAGE = "detail_share_Message";
    public static final String DETAIL_SHARE_MORE = "detail_share_more";
    /**
     * The two bottom share keys carry the separated "detail_page_" stem, unlike the detail_share_
     * keys above.
     */
    public static final String DETAIL_PAGE_BOTTOM_SHARE_TO_WEIXIN = "detail_page_bottom_share_to_weixin";
    public static final String DETAIL_PAGE_BOTTOM_SHARE_TO_FRIEND_CIRCLE = "detail_page_bottom_share_to_friend_circle";

    //快速选车
    public static final String QUICK_PICK_BOOKMARK_ENTRY = "quick_pick_bookmark_entry";
    /**
     * The quick-pick entry keys differ only in their middle word.
     */
    public static final String QUICK_PICK_SUBSCRIPTIONS_ENTRY = "quick_pick_subscriptions_entry";

    //筛选记录
    public static final String FILTER_RECORD_CLICK = "_filter_record_click";
    /**
     * Underscore-led suffixes like FILTER_RECORD_CLICK. For example, HOME +
     * FILTER_RECORD_NEW_SHOWN gives "home_filter_record_new_shown".
     */
    public static final String FILTER_RECORD_NEW_CLICK = "_filter_record_new_click";
    public static final String FILTER_RECORD_NEW_SHOWN = "_filter_record_new_shown";

    /**
     * CAR_IMAGE_SAVE_PICTURE is a full event name.
     */
    public static final String CAR_IMAGE_SAVE_PICTURE = "car_image_save_picture";

    /**
     * A camelCase key, "isAd".
     */
    public static final String IS_AD = "isAd";

    /**
     * TRADE_PROCESS_BOTTOM_LINK_CLICKED shares the "trade_process_" stem but is a full literal.
     */
    public static final String TRADE_PROCESS_BOTTOM_LINK_CLICKED = "trade_process_bottom_link_clicked";

    //应用更新
    public static final String SETTINGS_APP_UPDATE_CHECK_CLICK = "settings_app_update_check_click";
    /**
     * The update dialog keys name the dialog's show event and its update button.
     */
    public static final String APP_UPDATE_DIALOG_SHOW = "app_update_dialog_show";
    public static final String APP_UPDATE_DIALOG_UPDATE_BTN_CLICK = "app_update_dialog_update_btn_click";

    /**
     * Full literals for the trade-history and bargain-list car-item clicks.
     */
    public static final String DETAIL_SAME_SERIES_CAR_TRADE_HISTORY_BTN_CLICK = "detail_same_series_car_trade_history_btn_click";
    public static final String SAME_SERIES_CAR_TRADE_HISTORY_LIST_CAR_ITEM_CLICK = "same_series_car_trade_history_list_car_item_click";
    public static final String BARGAIN_RECORD_LIST_CAR_ITEM_CLICK = "bargain_record_list_car_item_click";
    /**
     * FAVORITE_BARGAIN and FAVORITE_APPOINT lack the leading underscore that the *_SUFFIX
     * constants below carry.
     */
    public static final String FAVORITE_BARGAIN = "favorite_bargain";
    public static final String FAVORITE_APPOINT = "favorite_appoint";
    /**
     * INSERT_PHONE_SUCCESS and INSERT_PHONE_FAIL split the outcome into two names instead of using
     * a result key.
     */
    public static final String INSERT_PHONE_SUCCESS = "insert_phone_success";
    public static final String INSERT_PHONE_FAIL = "insert_phone_fail";

    //卖车上门检测
    public static final String SELL_DIRECT_INSPECT_TIME_ITEM_CLICK = "sell_direct_inspect_time_item_click";
    /**
     * SELL_DIRECT_INSPECT_TIME_ITEM_DESC ends in "desc" and names the same time item that the
     * click key above refers to.
     */
    public static final String SELL_DIRECT_INSPECT_TIME_ITEM_DESC = "sell_direct_inspect_time_item_desc";
    public static final String SELL_DIRECT_INSPECT_LOCATION_CLICK = "sell_direct_inspect_location_click";
    public static final String SELL_DIRECT_INSPECT_DISTRICT_CLICK = "sell_direct_inspect_district_click";
    public static final String SELL_DIRECT_SUBMIT = "sell_direct_submit";
    /**
     * Upper-case value, unlike its lower-case sell_direct_ neighbours.
     */
    public static final String SELL_DIRECT_SUBMIT_PARAM_VALID = "SELL_DIRECT_SUBMIT_PARAM_VALID";
    public static final String SELL_DIRECT_APPOINT_OTHER_TIME_CLICK = "sell_direct_appoint_other_time_click";
    /**
     * SELL_CERTIFICATION_SAVE is a full literal.
     */
    public static final String SELL_CERTIFICATION_SAVE = "sell_certification_save";

    //收藏
    public static final String ALL_FAVORITE_CLICK = "_all_favorite_click";
    /**
     * Suffixes that need a page key in front. For example, HOME + FAVORITE_CAR_ITEM_CLICK gives
     * "home_favorite_car_item_click".
     */
    public static final String FAVORITE_CAR_ITEM_CLICK = "_favorite_car_item_click";
    /**
     * Repeats TYPE's text as a separate literal. TYPE_3 below does the same.
     */
    public static final String TYPE_2 = "type";
    /**
     * The suffix form of FAVORITE_BARGAIN: HOME + FAVORITE_BARGAIN_SUFFIX gives
     * "home_favorite_bargain".
     */
    public static final String FAVORITE_BARGAIN_SUFFIX = "_favorite_bargain";
    public static final String FAVORITE_PRICE_REMIND = "_favorite_price_remind";
    /**
     * The appointment suffixes share "_favorite_appoint". The hot and low-price variants add one
     * more word.
     */
    public static final String FAVORITE_APPOINT_SUFFIX = "_favorite_appoint";
    public static final String FAVORITE_APPOINT_HOT = "_favorite_appoint_hot";
    public static final String FAVORITE_APPOINT_LOW_PRICE = "_favorite_appoint_low_price";
    /**
     * A separate literal equal to BOOKMARK. It is not updated if BOOKMARK changes, and it is not
     * used in building MINE_BOOKMARK or LIST_BOOKMARK.
     */
    public static final String BOOKMARK_2 = "bookmark";

    /**
     * A separate literal equal to TITLE.
     */
    public static final String TITLE_2 = "title";

    /**
     * These two car_images_clue_page_ keys differ only in their last word.
     */
    public static final String CAR_IMAGES_CLUE_PAGE_BARGAIN_CLICK = "car_images_clue_page_bargain_click";

    public static final String CAR_IMAGES_CLUE_PAGE_SHOW = "car_images_clue_page_show";

    /*************排行榜页面统计*************/
    //点击排行榜某一项
    public static final String CAR_LIST_PAGE_CAR_RANK_CLICK_POS = "car_list_page_%1$s_car_rank_click_pos";
    //价格区间
    public static final String PRICE_INTERVAL = "price_interval";
    //车系名称
    public static final String SERIES_NAME = "series_name";
    //上架数量
    public static final String CAR_COUNT = "car_count";
    //点击排行位置
    public static final String CAR_RANK_INDEX = "car_rank_index";

    /**
     * Formatting CAR_LIST_PAGE_CAR_RANK_CLICK_POS with TOP fills %1$s and gives
     * "car_list_page_top_car_rank_click_pos". With BOTTOM it gives
     * "car_list_page_bottom_car_rank_click_pos".
     */
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    /********************************************/

    /****************列表页相似车系推荐统计*********************/
    public static final String BUY_LIST_SIMILAR_SERIES_SHOW = "buy_list_similar_series_show";
    //列表页点击相似车系
    public static final String BUY_LIST_SIMILAR_SERIES_CLICK = "buy_list_similar_series_click";
    /**
     * SHOW_POSITION, SERIES_POSITION and IMAGE_MODE are keys. SMALL and LARGE are bare words.
     */
    public static final String SHOW_POSITION = "show_position";
    public static final String SERIES_POSITION = "series_position";
    public static final String IMAGE_MODE = "image_mode";
    public static final String SMALL = "small";
    public static final String LARGE = "large";

    /*******************************************************/

    /*******************买车列表页卖车入口统计*************************/
    public static final String BUY_LIST_SELL_ENTRY_SHOW = "buy_list_sell_entry_show";//卖车入口show

    /**
     * BUY_LIST_SELL_ENTRY_CLOSE and BUY_LIST_SELL_ENTRY_CLICK are two of the three entry events,
     * alongside show.
     */
    public static final String BUY_LIST_SELL_ENTRY_CLOSE = "buy_list_sell_entry_close";//卖车入口close

    public static final String BUY_LIST_SELL_ENTRY_CLICK = "buy_list_sell_entry_click";//卖车入口click

    /***********************************************************/

    /**********************C2页面相关统计***************************/
    public static final String C2_INTENT_NOT_MEET_EMISSION_PAGE_SHOW = "c2_intent_not_meet_emission_page_show";
    /**
     * The c2_intent_ keys name need and fail cases, each as a full literal.
     */
    public static final String C2_INTENT_NEED_APPOINT_TIME = "c2_intent_need_appoint_time";
    public static final String C2_INTENT_NEED_APPOINT_CITY = "c2_intent_need_appoint_city";
    public static final String C2_INTENT_NEED_APPOINT_ADDRESS = "c2_intent_need_appoint_address";
    public static final String C2_INTENT_FAIL_FILTER_EMISSION = "c2_intent_fail_filter_emission";
    public static final String C2_INTENT_FAIL_CLOSE = "c2_intent_fail_close";
    //C2页面退出
    public static final String C2_INTENT_PAGE_CLOSE = "c2_intent_page_close";
    //保存清单至相册
    public static final String C2_INTENT_MEET_SAVE_TO_ALBUM = "c2_intent_meet_save_to_album";
    //关闭满足页
    public static final String C2_INTENT_MEET_PAGE_CLOSE = "c2_intent_meet_page_close";
    //车辆信息补充提交
    public static final String C2_INTENT_EXTRA_SUBMIT = "c2_intent_extra_submit";
    //车辆信息补充砍价
    public static final String C2_INTENT_EXTRA_ADJUST_PRICE = "c2_intent_extra_adjust_price";
    //车辆信息补充砍价浮层展示
    public static final String C2_INTENT_EXTRA_ADJUST_PRICE_SHOW = "c2_intent_extra_adjust_price_show";
    //车辆信息补充地址输入
    public static final String C2_INTENT_EXTRA_ADDRESS_INPUT = "c2_intent_extra_address_input";
    //车辆信息补充选择城市
    public static final String C2_INTENT_EXTRA_CITY_SELECT_CLICK = "c2_intent_extra_city_select_click";
    //车辆信息补充预约看车时间标签
    public static final String C2_INTENT_EXTRA_APPOINT_TIME_ITEM_CLICK = "c2_intent_extra_appoint_time_item_click";
    //车辆信息补充其他时间
    public static final String C2_INTENT_EXTRA_APPOINT_TIME_OTHER_CLICK = "c2_intent_extra_appoint_time_other_click";
    //c2信息补充页
    public static final String PAGE_C2_ADDITIONAL = "c2信息补充页";
    /**
     * C2_ADDITIONAL is a snake_case key, unlike the text label PAGE_C2_ADDITIONAL just above.
     */
    public static final String C2_ADDITIONAL = "c2_additional";
    //c2信息补充预约成功页
    public static final String PAGE_C2_APPOINT_SUCCESS = "C2信息补充预约成功页";

    /*************************************************************/

    public static final String C2_SEE_CAR_SUBMIT_RESULT = "c2_see_car_submit_result";
    /************************************************************************/

    public static final String IS_SELECTING = "is_selecting";
    /**
     * IS_SELECTING and TIME are keys.
     */
    public static final String TIME = "time";

    /*******************购车流程统计*********************/
    public static final String DETAIL_GUIDE_DOC_SHOW = "detail_guide_doc_show";
    /**
     * The two guide_doc show keys differ only in the page word at the front. GUIDE_DOC is the bare
     * stem.
     */
    public static final String BUY_LIST_GUIDE_DOC_SHOW = "buy_list_guide_doc_show";
    public static final String GUIDE_DOC = "guide_doc";

    //---------------------全局统计-----------------------------
    public static final String GLOBAL_BANNER_SHOW = "_global_banner_show";
    /**
     * Underscore-led like GLOBAL_BANNER_SHOW. For example, HOME + GLOBAL_BANNER_CLICK gives
     * "home_global_banner_click".
     */
    public static final String GLOBAL_BANNER_CLICK = "_global_banner_click";

    /**
     * The mine_owner_ and mine_invite_ keys each come as a show and click pair.
     */
    public static final String MINE_OWNER_DESC_SHOW = "mine_owner_desc_show";
    public static final String MINE_OWNER_DESC_CLICK = "mine_owner_desc_click";
    public static final String MINE_INVITE_NEW_USER_CLICK = "mine_invite_new_user_click";
    public static final String MINE_INVITE_NEW_USER_SHOW = "mine_invite_new_user_show";

    /********************全局图片加载异常捕捉统计*********************************/
    public static final String WIFI_IMAGE_URL_ERROR = "wifi_image_url_error";
    /**
     * NO_WIFI_IMAGE_URL_ERROR and WIFI_IMAGE_URL_ERROR split image URL errors by network state
     * into two names.
     */
    public static final String NO_WIFI_IMAGE_URL_ERROR = "no_wifi_image_url_error";
    /***********************************************************************/

    public static final String DETAIL_NEW_CAR_PRICE_CLICK = "detail_new_car_price_click";
    /**
     * DETAIL_NEW_CAR_PRICE_SHOW pairs with the click key above it.
     */
    public static final String DETAIL_NEW_CAR_PRICE_SHOW = "detail_new_car_price_show";

    //卖车悬浮窗点击量
    public static final String SELL_FLOAT_BUTTON = "sell_float_button";

    /**
     * "installment" with a double l, a different string from INSTALMENT ("instalment").
     */
    public static final String INSTALLMENT = "installment";

    public static final String WD = "wd";
    /**
     * CONTENT is a key.
     */
    public static final String CONTENT = "content";

    /**
     * A String.format pattern with four %s slots. For example, String.format(SEARCH_FORMAT, "a",
     * "b", "c", "d") gives "search+a+b+c+d". Passing fewer than four arguments throws
     * MissingFormatArgumentException, and extra arguments are ignored.
     */
    public static final String SEARCH_FORMAT = "search+%s+%s+%s+%s";

    //意向单提交失败
    public static final String INTENT_SUBMIT_FAILURE = "intent_submit_failure";
    //意向单类型
    public static final String INTENT_TYPE = "intent_type";
    //砍价
    public static final String BARGAIN = "bargain";

    /**
     * Two %s slots: String.format(RECOMMEND_FORMAT, "a", "b") gives "recommend+a+b". A missing
     * argument throws, as with SEARCH_FORMAT.
     */
    public static final String RECOMMEND_FORMAT = "recommend+%s+%s";

    //通用验证码统计
    public static final String COMMON_VERIFY_CODE_SHOW = "common_verify_code_show";
    /**
     * COMMON_VERIFY_CODE_SUBMIT pairs with the show key above it.
     */
    public static final String COMMON_VERIFY_CODE_SUBMIT = "common_verify_code_submit";

    /**********************************************************/
    public static final String RECMD = "recmd";
    /**
     * A third literal with TYPE's text. It stays equal to TYPE and TYPE_2 only if all three are
     * edited together.
     */
    public static final String TYPE_3 = "type";
    /**********************BUY RELATED KEY***********************/
    public static final String BUY_SOLD_CAR_CLICK = "buy_sold_car_click";
    /**
     * The bought-sold keys name a car click, a car show and a subscription click.
     */
    public static final String BUY_SOLD_CAR_SHOW = "buy_sold_car_show";
    public static final String BUY_SOLD_SUBSCRIPTION_CLICK = "buy_sold_subscription_click";
    /**********************ABTEST***********************/
    public static final String ABTEST = "abtest";
    /**
     * ABTEST_CONFIGURE_CHANGE extends ABTEST's text but is written out in full.
     */
    public static final String ABTEST_CONFIGURE_CHANGE = "abtest_configure_change";
    /************************************************************/

    public static final String GOODCAR_RECOMMEND_PRICE_BTN_CLICK = "goodcar_recommend_price_btn_click";
    /**
     * The goodcar_recommend_ keys share a stem without being built from a common constant.
     */
    public static final String GOODCAR_RECOMMEND_PRICE_FILTER_SHOW = "goodcar_recommend_price_filter_show";

    /**
     * The home_middle_ keys name a scroll and an item click. GOODCAR_RECOMMEND_PAGE_IN is the page
     * entry event.
     */
    public static final String HOME_MIDDLE_GOODCAR_RECOMMEND_LEFT_SCROLL = "home_middle_goodcar_recommend_left_scroll";
    public static final String HOME_MIDDLE_GOODCAR_RECOMMEND_ITEM_CLICK = "home_middle_goodcar_recommend_item_click";
    public static final String GOODCAR_RECOMMEND_PAGE_IN = "goodcar_recommend_page_in";

    /**
     * FRAME_SEQ is a key.
     */
    public static final String FRAME_SEQ = "frame_seq";

    /**
     * Private, so other classes cannot name it. logPageView uses it as the key for pageValues[2].
     */
    private static final String PAGE_CONTENT = "page_content";

    //-------------以下内容用作拼接----------------------------------------------
    private static final String PRIVATE_RIGHTUPCORNER = "_rightupcorner";
    /**
     * These fragments are private, so only code in this class can join them. For example, SELL +
     * PRIVATE_RIGHTUPCORNER + PRIVATE_PHONE gives "sell_rightupcorner_phone", the value of
     * SELL_RIGHTUPCORNER_PHONE.
     */
    private static final String PRIVATE_PHONE = "_phone";
    /**
     * HOME_BBS + PRIVATE_POS gives "home_BBS_pos_", the same as HOME_BBS_POS_. The same holds for
     * the filter, banner, category and search pos prefixes.
     */
    private static final String PRIVATE_POS = "_pos_";
    /**
     * HOME + PRIVATE_SCROLL + PRIVATE_BOTTOM gives "home_scroll_bottom", matching
     * HOME_SCROLL_BOTTOM. SELL and DETAILPAGE give their scroll-bottom keys the same way.
     */
    private static final String PRIVATE_BOTTOM = "_bottom";
    private static final String PRIVATE_SCROLL = "_scroll";
    /**
     * HOME + PRIVATE_ENTRY gives "home_entry", the same as HOME_ENTRY.
     */
    private static final String PRIVATE_ENTRY = "_entry";
    /**
     * PRIVATE_DETAIL, PRIVATE_SORT and PRIVATE_IMAGE have no separator of their own. Joining them
     * needs UNDERSCORE or a suffix that starts with one.
     */
    private static final String PRIVATE_DETAIL = "detail";
    private static final String PRIVATE_SORT = "sort";
    private static final String PRIVATE_IMAGE = "image";

    /**
     * Appending HOME, BUY, SELL or MINE gives the four NAVIGATION_* values exactly.
     */
    private static final String PRIVATE_NAVIGATION_PREFIX = "navigation_";
    /**
     * Appending "detail_clicked", "package_detail_clicked" or "package_item_clicked" gives the
     * three DETAIL_PAGE_SERVER_CHARGE_* keys.
     */
    private static final String PRIVATE_DETAIL_PAGE_SERVER_CHARGE_PREFIX = "detail_page_server_charge_";

    /**
     * Text labels rather than keys. LABEL_PRICE_DROP_NOTICE begins with a space, and that space is
     * part of its value in any comparison or concatenation.
     */
    public static final String LABEL_CALL = "来电";
    public static final String LABEL_PRICE_DROP_NOTICE = " 降价通知";
    public static final String LABEL_BARGAIN = "砍价";
    public static final String LABEL_APPOINT = "预约看车";
    public static final String LABEL_CONSULT = "咨询车辆";
    public static final String LABEL_SUBMIT_QUESTION = "提交问题";

    /*******************************************/

    //详情页收藏的礼包弹框
    public static final String DETAIL_FAVORITE_GIFT_SHOW = "detail_favorite_gift_show";
    /**
     * The gift dialog's appoint-click key pairs with DETAIL_FAVORITE_GIFT_SHOW above it.
     */
    public static final String DETAIL_FAVORITE_GIFT_APPOINT_CLICK = "detail_favorite_gift_appoint_click";


    //---------------------收藏-----------------------------
    public static final String DISCOUNT_FAVORITE = "discount_favorite";

    // 通知栏
    public static final String PUSH_CLICK = "push_click";


    /**
     * FAVORITE_ITEM_TYPE is a key, not a suffix.
     */
    public static final String FAVORITE_ITEM_TYPE = "favorite_item_type";

    public static final String FH = "fh";

    /*************************************************************参数方法***********************************************/
    //类型参数
    @NoProguard
    public static class TypeParam {
        /**
         * Public and not final, so any holder of a TypeParam can reassign it after construction.
         */
        public String type;

        /**
         * Stores the argument as given, with no check for null or empty text.
         */
        public TypeParam(String type) {
            this.type = type;
        }
    }


    //上报页面浏览事件：pageValues[0] 为页面名称，pageValues[1] 为 u，可选 pageValues[2] 为页面内容
    public static void logPageView(String[] pageValues) {
        // A null array, or one with fewer than two elements, sends nothing and gives no sign of
        // it. For example, {"首页", "x"} sends page_view with page_name=首页 and u=x.
        if (pageValues != null && pageValues.length >= 2) {
            // A third element goes under page_content. Elements from index 3 on are ignored.
            if (pageValues.length > 2) {
                // This path reports straight through EventTracker. Unlike logEventWithParams, it
                // neither checks KInfocReporter.isInitialized() nor calls Analytics.onEvent.
                new EventTracker(PAGE_VIEW).addParam(PAGE_NAME, pageValues[0]).addParam("u", pageValues[1]).addParam(
                        PAGE_CONTENT, pageValues[2]).report();
            } else {
                // With exactly two elements the same chain runs without page_content.
                new EventTracker(PAGE_VIEW).addParam(PAGE_NAME, pageValues[0]).addParam("u", pageValues[1]).report();
            }
        }
    }

    /**
     * Builds a page_view request but does not send it, so the caller has to report it. It never
     * returns null: null or short input still gets the request back, after invalidate() is called
     * on it. Unlike logPageView, a third element is not read here, so page_content is never added.
     */
    @NonNull
    public static PageRequest buildPageView(String[] pageValues) {
        // Typed as PageRequest so the object each addParam call returns can be stored back in this
        // variable.
        PageRequest pageRequest = new EventTracker(PAGE_VIEW);
        if (pageValues != null && pageValues.length >= 2) {
            // Keeps what the last addParam in the chain returned, so that object is what the
            // method hands back.
            pageRequest = pageRequest.addParam(PAGE_NAME, pageValues[0]).addParam("u", pageValues[1]);
        } else {
            pageRequest.invalidate();
        }
        return pageRequest;
    }

    /**
     * Passes a null map, so the same empty-name check and readiness gate apply, and the tracker
     * reports the bare name.
     */
    public static void logEvent(@Nullable String eventName) {
        logEventWithParams(eventName, null);
    }

    /**
     * Sends the event to two sinks in order. Analytics gets the bare name first; then, once
     * KInfocReporter is initialized, the tracker gets the name with its parameters. Parameters
     * never reach Analytics. For example, ("buy_search", {"pos": "2"}) before initialization
     * reaches Analytics only and logs a message; after initialization both sinks receive it.
     */
    public static void logEventWithParams(@Nullable String eventName, @Nullable Map<String, String> params) {
        // Null and "" both return here, before either sink sees the event.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // This runs before the readiness check, so Analytics counts the event even when the
        // tracker path below returns early.
        Analytics.onEvent(CarApp.getInstance(), eventName);
        // 如果还没初始化好先不提交
        if (!KInfocReporter.isInitialized()) {
            // Nothing here keeps the event, so it is lost for the tracker, and a later call will
            // not resend it.
            LogUtil.logMessage("Statistic is not ready!");
            return;
        }
        // A fresh request on each call. Nothing carries over between calls.
        PageRequest pageRequest = new EventTracker(eventName);
        // Null and empty maps both skip the loop and report just the event name.
        if (!(params == null || params.isEmpty())) {
            // Entries are added in the map's iteration order. With a HashMap, like the one
            // buildLoginStatusParams returns, that order is unspecified.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Skips a null or empty key and a null value, but an empty-string value passes.
                // For example, {"car_id": "12", "": "x", "pos": null} adds only car_id=12.
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                // Called on pageRequest directly each time; unlike buildPageView, the return value
                // is not stored.
                pageRequest.addParam(entry.getKey(), entry.getValue());
            }
        }
        //进行统计
        pageRequest.report();
    }

    /**
     * Passes the throwable to Analytics.reportError along with CarApp.getInstance(). There is no
     * readiness check and no tracker report here.
     */
    public static void logException(Throwable tx) {
        Analytics.reportError(CarApp.getInstance(), tx);
    }

    //默认登录信息
    public static Map<String, String> buildLoginStatusParams() {
        // A new mutable HashMap on each call, so a caller can add its own entries before passing
        // it to logEventWithParams without affecting anyone else.
        Map<String, String> params = new HashMap<>();
        // String.valueOf on the boolean gives "true" or "false". The state is read at call time,
        // so a map built before login keeps "false" afterwards.
        params.put(LOGIN_STATUS, String.valueOf(UserSession.getInstance().isLogin()));
        return params;
    }

}
