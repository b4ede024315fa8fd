/*
 * Collects the parameter names and request settings that are shared across requests. It also fills
 * the parameters that every request carries. addCommonParams adds location, device, version,
 * channel, user and session values to a parameter map. addLoginToken adds only the token, and only
 * when one exists. buildUrl turns a base URL and a map into one URL with a query string, using
 * CustomURI. The timeouts and the URL schemes are constants for the request code to read.
 */
package com.zaldevan.carapp.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DeviceUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.util.Map;

/**
 * 请求辅助类，负责集中注入参数等与业务无关的内容。
 */
public class RequestHelper {

    /**
     * Same key names as in ParamKeys; here they are what addCommonParams writes.
     */
    public static final String osKey = "os";
    public static final String svKey = "sv";
    public static final String uuidKey = "uuid";
    public static final String imKey = "im";
    public static final String mbKey = "mb";
    public static final String deviceIdKey = "device_id";
    public static final String loginTokenKey = "login_token";
    public static final String cityKey = "city";
    public static final String gpsCityKey = "gps_city";
    public static final String channelKey = "channel";
    public static final String ovKey = "ov";

    public static final String mobileKey = "mobile";

    /**
     * 请求超时毫秒.默认8s.
     */
    public static final int timeoutMs = 8000;
    /**
     * 长请求超时毫秒.默认208s.
     */
    public static final int longTimeoutMs = 208000;
    /**
     * http://开头
     */
    public static final String httpScheme = "http";
    /**
     * https://开头
     */
    public static final String httpsScheme = "https";
    /**
     * Log tag used by buildUrl for its before and after messages.
     */
    public static final String httpRequestTag = "HttpRequest";

    /**
     * 往请求中统一添加常用参数，包括城市、设备信息、渠道、登录令牌及会话等。
     *
     * @param params map集合的参数,为空时新建.
     * @return 添加公共参数后的参数集合.
     */
    @NonNull
    public static Map<String, String> addCommonParams(@Nullable Map<String, String> params) {
        // The map passed in is filled in place and returned, so the caller's own map gains all the
        // common keys.
        if (params == null) {
            params = new ArrayMap<>();
        }

        String currentCity = LocationUtil.getCityOrDefault();
        // city and channel are only added when absent, so a value the caller set wins. Every other
        // common key below overwrites what the caller put in.
        if (!params.containsKey(cityKey)) {
            params.put(cityKey, currentCity);
        }

        // loc_city is only sent when a GPS city is known; otherwise any caller value under that
        // key is left as it was.
        if (!TextUtils.isEmpty(LocationUtil.getGpsCity())) {
            params.put("loc_city", LocationUtil.getGpsCity());
        }

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // No device id (or token) is sent as an empty value, as RequestSigner does, not as "null".
        params.put(imKey, deviceInfo.getDeviceId() == null ? "" : deviceInfo.getDeviceId());
        params.put(mbKey, deviceInfo.getModel());
        params.put(ovKey, deviceInfo.getOsVersion());
        params.put(svKey, VersionUtil.getVersionName());
        params.put(osKey, deviceInfo.getPlatform());

        // device_id comes from DeviceUtil, separate from the im value taken from DeviceInfo above.
        params.put(deviceIdKey, DeviceUtil.getDeviceId(CarApp.getInstance()));

        if (!params.containsKey(channelKey)) {
            // Reads the analytics library's channel for the application context.
            params.put(channelKey, com.umeng.analytics.AnalyticsConfig.getChannel(CarApp.getInstance()));
        }
        params.put(mobileKey, UserSession.getInstance().getEncodedPhoneNum());
        String loginToken = UserSession.getInstance().getLoginToken();
        // A missing login token is sent as an empty string, so the key is always present after
        // this call.
        params.put(loginTokenKey, loginToken == null ? "" : loginToken);

        params.put(uuidKey, deviceInfo.getUuid());

        params.put("fr", ChannelUtil.getMediumChannel());
        params.put("rukou", ChannelUtil.getRukouChannel());
        params.put("tg_aid", ChannelUtil.getTgAidChannel());

        params.put("ss", SessionManager.getInstance().getSession());

        // The result always has at least the fixed keys written above, even when the caller passed
        // null.
        return params;
    }

    /**
     * 有登录令牌时添加到参数中.
     *
     * @param params Map<String, String>添参的键值对值.
     */
    public static void addLoginToken(final Map<String, String> params) {
        // params must not be null. With a null or empty token, the map is left untouched, unlike
        // addCommonParams, which writes an empty value.
        String loginToken = UserSession.getInstance().getLoginToken();
        if (loginToken != null && loginToken.length() > 0) {
            params.put(loginTokenKey, loginToken);
        }
    }

    public static final String timestampKey = "timestamp";
    public static final String methodKey = "method";
    public static final String phoneKey = "phone";

    /**
     * 构建完整URL,添加请求参数.
     *
     * @param url    请求的url.
     * @param params 请求参数.
     * @return 请求url.
     */
    @NonNull
    public static String buildUrl(@NonNull final String url, @Nullable final Map<String, String> params) {
        LogUtil.logValue(httpRequestTag, "The url before combine is " + url);
        String fullUrl = url;
        // With a null or empty map, the URL is returned exactly as given.
        if (!CollectionUtils.isEmpty(params)) {
            CustomURI customURI = new CustomURI(fullUrl);
            customURI.addQueryParams(params);
            // If CustomURI reports the combined URI as invalid, the original URL is returned and
            // the parameters are not appended.
            if (customURI.isValid()) {
                fullUrl = customURI.toUri().toString();
            }
            LogUtil.logValue(httpRequestTag, "The url after combine is " + fullUrl);
        }
        return fullUrl;
    }

    public static final String dateKey = "date";

    public static final String selectedCitiesKey = "selected_cities";
    public static final String carIdKey = "car_id";
    public static final String carSeriesKey = "car_series";
    public static final String priceKey = "price";
    public static final String ownerPriceKey = "owner_price";
    /**
     * Has the same text as priceKey, so both refer to one parameter; putting both into one map
     * keeps only the later value.
     */
    public static final String listingPriceKey = "price";
    public static final String bargainPriceKey = "bargain_price";
    public static final String verifyCodeKey = "verify_code";
    public static final String submitSourcesKey = "submit_sources";
    public static final String quizDescriptionKey = "quiz_description";
    public static final String startKey = "start";
    public static final String rowsKey = "rows";
}
