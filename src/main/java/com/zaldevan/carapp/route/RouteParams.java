/*
 * Collects route parameter key constants and, for three of the keys, a matching flag value that is
 * the string 1.
 */
package com.zaldevan.carapp.route;

public class RouteParams {
    public static final String KEY_LAST_PAGE_NAME = "last_page_name";

    public static final String KEY_ENTRY = "entry";

    public static final String KEY_UI_SUBSCRIBE = "ui_subscribe";
    public static final String VALUE_SUBSCRIBE = "1";

    public static final String KEY_UI_TARGET_WEBVIEW = "ui_target_webview";
    public static final String VALUE_WEBVIEW_TARGET = "1";

    public static final String KEY_REBASE_HOME = "rebase_home";
    public static final String VALUE_REBASE = "1";
}
