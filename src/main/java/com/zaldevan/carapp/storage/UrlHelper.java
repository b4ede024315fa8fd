/*
 * Holds the app's fixed endpoints and paging defaults, and builds the parameters that web pages
 * and API requests share. appendParams uses CustomURI to add channel, version, user and launch
 * markers to a URL. commonParams assembles the city, the platform and, when present, the login
 * token.
 */
package com.zaldevan.carapp.storage;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.net.URI;
import java.util.Map;

/**
 * URL 相关
 */
public class UrlHelper {

    /**
     * Default page length and starting offset for paged requests.
     */
    public static final int PAGE_SIZE = 20;
    public static final int PAGE_OFFSET = 0;

    public static final String PARAM_FROM = "fr";

    public static final String KEY_LOGIN_TOKEN = "login_token";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_LAUNCH = "launch";
    public static final String VALUE_APP = "app";

    public static final String URL_GUZHI = "https://guzhi.car-market.example/index.html";

    public static final String URL_PASSENGER_HISTORY = "https://m.car-market.example/dd/passenger/history";

    public static final String ENCODING = "UTF-8";

    /**
     * The static block sets this to true only when DeviceInfo reports the device as unsupported.
     */
    public static boolean USE_TEST_SERVER = false;

    public static String BASE_URL = "https://m.car-market.example/car/";

    static {
        if (!DeviceInfo.getInstance().isSupported()) {
            BASE_URL = "https://203.0.113.10:8091/car/";
            USE_TEST_SERVER = true;
        }

        BASE_URL = "https://m.car-market.example/car/";
    }

    /**
     * 在url 后面塞 参数
     *
     * @return new url
     */
    public static String appendParams(String url) {
        return appendParams(url, ChannelUtil.getMediumChannel());
    }

    /**
     * A null or empty url comes back unchanged. Otherwise the query gains fr (the channel id), sv
     * (the version name), user_id when someone is logged in, and launch=app.
     */
    public static String appendParams(String url, String channelId) {
        LogUtil.log("Url before append params: " + url);
        if (!TextUtils.isEmpty(url)) {
            CustomURI uri = new CustomURI(url);
            uri.addQueryParam(PARAM_FROM, channelId)
                    .addQueryParam("sv", VersionUtil.getVersionName())
            ;

            String userId = UserSession.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // Uses a literal equal to KEY_USER_ID, and the parameter is left out when no user
                // is logged in.
                uri.addQueryParam("user_id", userId);
            }
            uri.addQueryParam(KEY_LAUNCH, VALUE_APP);

            URI newUri = uri.toUri();
            // If CustomURI cannot build a URI, the input string is returned without the new
            // parameters.
            if (newUri != null) {
                url = newUri.toString();
            }
        }
        LogUtil.log("Url after append params: " + url);
        return url;
    }

    /**
     * 公共参数
     */
    public static Map<String, String> commonParams() {
        // login_token is added only when the session holds a non-empty token, while app_city and
        // os are always present.
        Map<String, String> params = new ArrayMap<>();
        params.put("app_city", LocationUtil.getCityOrDefault());
        params.put("os", DeviceInfo.getInstance().getPlatform());

        String loginToken = UserSession.getInstance().getLoginToken();
        if (!TextUtils.isEmpty(loginToken)) {
            params.put(KEY_LOGIN_TOKEN, loginToken);
        }

        return params;
    }

}
