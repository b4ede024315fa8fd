/*
 * Defines the route vocabulary as string constants: host names, user paths and full URIs built
 * from the scheme prefix. It also provides helpers that classify a CustomURI by authority and
 * path, and one that turns an incoming Android Uri into a CustomURI. Router registers the HOST and
 * PATH constants with its policies, and ActivityLauncher uses KEY_ROUTE_URI as the extra name for
 * the routed URI.
 */
package com.zaldevan.carapp.route;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.util.LogUtil;

/**
 * 路由定义
 */
public class RouteUris {
    // rrc://user/comparisons
    // 对比车单入口
    public static final String URI_COMPARISONS_USER = "rrc://user/comparisons";
    // rrc://user/schedules
    // 看车单入口
    public static final String PATH_SCHEDULES = "/schedules";
    /**
     * The schedules path is registered under the user authority in Router; the c1 variant adds a
     * further path segment and has no registration of its own.
     */
    public static final String URI_SCHEDULES_USER = "rrc://user/schedules";
    public static final String URI_SCHEDULE_C1 = "rrc://user/schedules/c1";
    // rrc://user/transactions
    // 成交单入口
    public static final String PATH_TRANSACTIONS = "/transactions";
    public static final String URI_TRANSACTIONS_USER = "rrc://user/transactions";
    // rrc://user/postcard
    // 我的卖车明信片入口
    public static final String PATH_POSTCARD = "/postcard";
    public static final String URI_POSTCARD_USER = "rrc://user/postcard";
    // rrc://cities
    public static final String HOST_CITIES = "cities";
    public static final String URI_CITIES = RouteUris.SCHEME_PREFIX + HOST_CITIES;

    // rrc://recommends
    public static final String HOST_RECOMMENDS = "recommends";
    public static final String URI_RECOMMENDS = RouteUris.SCHEME_PREFIX + HOST_RECOMMENDS;

    // rrc://user/subscriptions
    public static final String PATH_SUBSCRIPTIONS = "/subscriptions";
    public static final String URI_SUBSCRIPTIONS_USER = "rrc://user/subscriptions";

    // rrc://user/coupons
    public static final String PATH_COUPONS = "/coupons";
    public static final String URI_COUPONS_USER = "rrc://user/coupons";

    // rrc://user/coupon
    public static final String PATH_COUPON = "/coupon";
    public static final String URI_COUPON_USER = "rrc://user/coupon";

    // rrc://webview
    public static final String HOST_WEBVIEW = "webview";
    public static final String URI_WEBVIEW = RouteUris.SCHEME_PREFIX + HOST_WEBVIEW;
    public static final String URI_WEBVIEW_USER = "rrc://user/webview";
    public static final String PATH_WEBVIEW = "/webview";

    // rrc://user/sale
    public static final String PATH_SALE = "/sale";

    // 降价车入口 rrc://user/bargains
    public static final String PATH_BAGRAINS = "/bargains";
    /**
     * The bargains, discount and bookmarks paths all open the same activity in Router.
     */
    public static final String URI_BARGAINS_USER = "rrc://user/bargains";

    // 票券入口 rrc://user/discount
    public static final String PATH_DISCOUNT = "/discount";
    public static final String URI_DISCOUNT_USER = "rrc://user/discount";

    // 预约记录入口 rrc://user/apointrecords
    public static final String PATH_APPOINT_RECORDS = "/apointrecords";
    public static final String URI_APPOINT_RECORDS_USER = "rrc://user/apointrecords";

    // 按 host 匹配
    public static final String HOST_HISTORIES = "histories";
    public static final String URI_HISTORIES = RouteUris.SCHEME_PREFIX + HOST_HISTORIES;

    // 按 host 匹配
    public static final String HOST_FEEDBACK = "feedback";
    public static final String URI_FEEDBACK = RouteUris.SCHEME_PREFIX + HOST_FEEDBACK;

    /**
     * Trade URIs pass isUserOrTrade with any path or none.
     */
    public static final String HOST_TRADE = "trade";
    public static final String URI_TRADE = RouteUris.SCHEME_PREFIX + HOST_TRADE;

    public static final String HOST_AUTOLOGIN = "autologin";
    public static final String URI_AUTOLOGIN = RouteUris.SCHEME_PREFIX + HOST_AUTOLOGIN;

    // 准备卖车认证入口 rrc://certification_prepare
    public static final String HOST_CERTIFICATION_PREPARE = "certification_prepare";
    public static final String URI_CERTIFICATION_PREPARE = RouteUris.SCHEME_PREFIX + HOST_CERTIFICATION_PREPARE;

    // rrc://zdrecommend
    public static final String HOST_ZD_RECOMMEND = "zdrecommend";
    public static final String URI_ZD_RECOMMEND = RouteUris.SCHEME_PREFIX + HOST_ZD_RECOMMEND;

    private static final String FRAGMENT_SEPARATOR = "#";
    /**
     * Scheme matched by parseValidUri and by the rrc branch of the Router's policy tree.
     */
    public static final String SCHEME_RRC = "rrc";
    public static final String SCHEME_PREFIX = SCHEME_RRC + "://";
    public static final String HOST_MAIN = "main";
    public static final String URI_MAIN = SCHEME_PREFIX + HOST_MAIN;
    public static final String URI_INDEX = SCHEME_PREFIX + "index";
    public static final String URI_CARS = SCHEME_PREFIX + "cars";
    public static final String URI_SALES = SCHEME_PREFIX + "sales";
    public static final String URI_USER = SCHEME_PREFIX + "user";

    public static final String HOST_SETTING = "setting";
    public static final String URI_SETTING = SCHEME_PREFIX + HOST_SETTING;

    public static final String HOST_LOGIN = "login";
    public static final String URI_LOGIN = SCHEME_PREFIX + HOST_LOGIN;

    public static final String HOST_SEARCH = "search";
    public static final String URI_SEARCH = SCHEME_PREFIX + HOST_SEARCH;

    public static final String HOST_CAR = "car";
    public static final String URI_CAR = SCHEME_PREFIX + HOST_CAR;

    public static final String URI_CARS_SORT = URI_CARS + FRAGMENT_SEPARATOR + "sort";
    public static final String URI_CARS_BRAND = URI_CARS + FRAGMENT_SEPARATOR + "brand";
    public static final String URI_CARS_PRICE = URI_CARS + FRAGMENT_SEPARATOR + "price";
    public static final String URI_CARS_MORE = URI_CARS + FRAGMENT_SEPARATOR + "more";
    public static final String URI_CARS_QUICK_PICK = URI_CARS + FRAGMENT_SEPARATOR + "quick_pick";

    public static final String HOST_USER = "user";
    // 收藏单入口
    public static final String PATH_BOOKMARKS = "/bookmarks";
    public static final String URI_BOOKMARKS_USER = "rrc://user/bookmarks";
    // 比对单入口
    public static final String PATH_COMPARISONS = "/comparisons";
    /**
     * Intent extra key under which ActivityLauncher stores the routed URI string.
     */
    public static final String KEY_ROUTE_URI = "route_uri";

    public static boolean isUserOrTrade(@Nullable CustomURI uri) {
        return uri != null
                && ((TextUtils.equals(uri.getAuthority(), RouteUris.HOST_USER) && !TextUtils.isEmpty(uri.getPath()))
                || TextUtils.equals(uri.getAuthority(), RouteUris.HOST_TRADE));
    }

    public static boolean isUserRoot(@Nullable CustomURI uri) {
        return uri != null
                && TextUtils.equals(uri.getAuthority(), RouteUris.HOST_USER)
                && TextUtils.isEmpty(uri.getPath());
    }

    /**
     * Returns a CustomURI only for a non-null Uri whose scheme equals rrc and whose string parses;
     * any other scheme, including http, yields null.
     */
    @Nullable
    public static CustomURI parseValidUri(@Nullable Uri fromIntentUri) {
        if (fromIntentUri != null) {
            String scheme = fromIntentUri.getScheme();
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE,
                    "Check uri: " + fromIntentUri.toString() + " is valid RRC uri: Scheme is " + scheme);

            // The comparison is exact, so a scheme spelled in another letter case is rejected.
            if (TextUtils.equals(RouteUris.SCHEME_RRC, scheme)) {
                CustomURI fromIntent = new CustomURI(fromIntentUri.toString());
                if (!fromIntent.isValid()) {
                    fromIntent = null;
                }
                return fromIntent;
            }
        }
        return null;
    }
}
