/*
 * Records the server's clock from responses to the daily switch url by parsing their Date header
 * and passing the time to RecommendTimeHelper; other urls are left to the default behaviour.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.zdrecommend.RecommendTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Interceptor for time update
 */
public class ServerTimeInterceptor extends DefaultRequestInterceptor {

    @Override
    public <T extends BaseResponse> Map<String, String> appendParams(@NonNull HermesRequest<T> request, @NonNull Map<String, String> originalHeaders) {
        if (ApiUrls.dailySwitchUrl.equals(request.getUrl())) {
            // Parse server time from the Date header
            long timestamp = parseDate(originalHeaders);
            // A missing or unparsable header yields 0, which is still passed to both saves.
            RecommendTimeHelper.saveServerDate(timestamp);
            RecommendTimeHelper.saveServerDelta(timestamp);
        }
        return super.appendParams(request, originalHeaders);
    }

    public long parseDate(Map<String, String> headers) {
        if (headers != null) {
            String timeString = headers.get("Date");
            if (!TextUtils.isEmpty(timeString)) {
                // Locale.ENGLISH lets day and month names parse on devices set to other languages.
                // Because the pattern includes the zone field, a zone written in the header, such
                // as GMT, decides the instant, and the result is in epoch milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                TimeZone gmt = TimeZone.getTimeZone("GMT+8");
                sdf.setTimeZone(gmt);
                try {
                    Date date = sdf.parse(timeString);
                    return date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
