/*
 * Keeps a server session cookie across requests. appendParams reads a Set-Cookie header that
 * starts with the session cookie name and stores its value in ConfPrefs. appendUrlParams writes
 * the stored value back into a Cookie header. The two methods share state only through that stored
 * preference, so a value saved from one request is sent with every later one until it is replaced.
 */
package com.zaldevan.carapp.framework.request.cookie;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.request.DefaultRequestInterceptor;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class SessionCookieInterceptor extends DefaultRequestInterceptor {

    private static final String SESSION_COOKIE_NAME = "laravel_session";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String COOKIE_HEADER = "Cookie";

    /**
     * Parse and save returned cookie
     */
    @NonNull
    @Override
    public final <T extends BaseResponse> Map<String, String> appendParams(@NonNull HermesRequest<T> request, @NonNull Map<String, String> originalHeaders) {
        // The lookup uses the exact key Set-Cookie, and only a value that begins with the session
        // cookie name is stored; any other cookie leaves the saved value untouched.
        if (originalHeaders.containsKey(SET_COOKIE_HEADER) && originalHeaders.get(SET_COOKIE_HEADER).startsWith(SESSION_COOKIE_NAME)) {
            String cookie = originalHeaders.get(SET_COOKIE_HEADER);
            if (cookie.length() > 0) {
                // Keeps the text between the first = and the first semicolon, so a header of
                // name=abc; path=/ stores abc.
                final String sessionCookie = cookie.split(";")[0].split("=", -1)[1];
                LogUtil.logValue("Hermes", "Get cookie from response");
                ConfPrefs.putString(SESSION_COOKIE_NAME, sessionCookie);
            }
        }
        return originalHeaders;
    }

    @NonNull
    @Override
    public final <T extends BaseResponse> Map<String, String> appendUrlParams(@NonNull HermesRequest<T> request, @NonNull Map<String, String> originalHeaders) {
        String sessionCookie = ConfPrefs.getString(CarApp.getInstance(), SESSION_COOKIE_NAME);
        if (!TextUtils.isEmpty(sessionCookie)) {
            StringBuilder cookieBuilder = new StringBuilder();
            cookieBuilder.append(SESSION_COOKIE_NAME);
            cookieBuilder.append("=");
            cookieBuilder.append(sessionCookie);

            if (originalHeaders.containsKey(COOKIE_HEADER)) {
                cookieBuilder.append("; ");
                cookieBuilder.append(originalHeaders.get(COOKIE_HEADER));
            }

            // Puts the session pair before any existing Cookie value, so a stored abc and an
            // existing a=1 give name=abc; a=1. With nothing stored, the map is returned unchanged.
            originalHeaders.put(COOKIE_HEADER, cookieBuilder.toString());
        }
        return originalHeaders;
    }
}
