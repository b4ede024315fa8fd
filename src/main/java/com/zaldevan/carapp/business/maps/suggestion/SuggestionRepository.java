/*
 * Sends place-suggestion look-ups over HTTP and publishes each parsed reply on a stream that the
 * dialog observes. search builds the URL from the keyword and region, optionally swaps the host
 * for one named by a system property, and queues a string request through the app's request
 * helper. A successful reply is parsed and pushed to resultSubject; a failed one is only logged.
 */
package com.zaldevan.carapp.business.maps.suggestion;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldevan.carapp.request.RequestIdentity;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;

import rx.Observable;
import rx.subjects.PublishSubject;

class SuggestionRepository {

    private static final String TAG = "map_suggestion";

    /**
     * Placeholder %1$s takes the encoded keyword and %2$s the encoded region.
     */
    private static final String URL_TEMPLATE = "http://api.map.baidu.com/place/v2/suggestion?query=%1$s&region=%2$s&output=json&ak=YOUR_BAIDU_MAP_AK&mcode=YOUR_BAIDU_MAP_MCODE";
    /**
     * Java system property naming another host for the look-up (e.g. http://127.0.0.1:8080); when
     * set, it takes the place of the map maker's host in URL_TEMPLATE.
     */
    static final String MAP_HOST_PROPERTY = "carapp.maps.base";
    private static final String TEMPLATE_HOST = "http://api.map.baidu.com";
    /**
     * A PublishSubject replays nothing, so only results arriving after a subscriber attaches reach
     * it.
     */
    private PublishSubject<MapSuggestionData> resultSubject = PublishSubject.create();

    private RequestIdentity requestConfig = new RequestIdentity(TAG, "");

    private SuggestionResponseParser parser = new SuggestionResponseParser();

    Observable<MapSuggestionData> observeResults() {
        // onTerminateDetach drops the links between subject and subscriber once the subscriber
        // unsubscribes, so a dismissed dialog is not kept alive by this repository.
        return resultSubject.asObservable().onTerminateDetach();
    }

    public void search(@NonNull String keyword, @NonNull String region) {
        String url = String.format(URL_TEMPLATE,
                FormatUtils.encodeUrl(keyword),
                FormatUtils.encodeUrl(region));
        String host = System.getProperty(MAP_HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            // Everything after TEMPLATE_HOST, the path and query, is kept; a property value H
            // turns the URL into H followed by "/place/v2/suggestion?query=…".
            url = host + url.substring(TEMPLATE_HOST.length());
        }
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.logValue(TAG, "Get response " + response);
                // The parser never returns null, so every successful reply emits exactly one
                // value, possibly with no suggestions.
                resultSubject.onNext(parser.parse(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures emit nothing, so the list keeps showing the previous results.
                LogUtil.logValue(TAG, "Get fail: " + error);
            }
        });
        // The helper is asked to cancel requests matching TAG before the new one is queued;
        // requestConfig carries the same TAG.
        CarApp.getHelper().cancelRequestsByTagFilter(TAG);
        CarApp.getHelper().addRequest(request, requestConfig);
    }
}
