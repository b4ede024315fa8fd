/*
 * Holds request parameter names as string constants. Several, such as city, uuid, sv, os and
 * login_token, have the same values as constants in RequestHelper, so either can be used for the
 * same key.
 */
package com.zaldevan.carapp.library;

/**
 * 请求参数Key.
 */
public class ParamKeys {

    public static final String methodKey = "method";
    public static final String phoneKey = "phone";
    public static final String sellSourceKey = "sell_source";
    public static final String cityKey = "city";
    public static final String osKey = "os";
    public static final String androidKey = "android";
    public static final String verifyCodeKey = "verify_code";
    public static final String loginTokenKey = "login_token";
    public static final String brandKey = "brand";

    public static final String carSeriesKey = "car_series";
    public static final String pageNameKey = "page_name";
    public static final String actionIdKey = "action_id";
    public static final String typeKey = "type";
    /**
     * start and rows are paging parameters, sent together to pick a slice of a list.
     */
    public static final String startKey = "start";
    public static final String rowsKey = "rows";
    public static final String carIdKey = "car_id";
    public static final String uuidKey = "uuid";
    public static final String svKey = "sv";
    public static final String latKey = "lat";
    public static final String lngKey = "lng";
    public static final String zoomKey = "zoom";
    public static final String packageIdKey = "package_id";
    /**
     * Unlike the others, this is an HTTP header name, not a query parameter.
     */
    public static final String contentTypeHeader = "Content-Type";
}
