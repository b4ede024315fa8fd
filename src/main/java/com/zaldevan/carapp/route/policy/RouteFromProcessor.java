/*
 * Fills the last_page_name query parameter used for statistics. Requests whose scheme is empty,
 * mailto or tel are returned as they are. For non-push requests without the parameter, it writes
 * the foreground page's title, followed by "-" and the entry parameter when that is present; with
 * no foreground record, nothing is added. Push requests without the parameter get the PUSH page
 * key. A non-empty value already present is never overwritten, and changes are made on the
 * request's own URI, so the same request object is returned.
 */
package com.zaldevan.carapp.route.policy;

import android.text.TextUtils;

import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 处理用于统计的 from 参数。
 * 从推送打开且没有 from 的，From 为 PUSH 页面的 key
 * 从 apk 内进入的 From 为：从上个页面的 PageTitle + 从当前页面的 entry
 */

public class RouteFromProcessor implements RouteProcessor {

    private static final String TAG = "process_route_from";

    /**
     * Joins the page title and the entry value.
     */
    private static final String SEPARATOR = "-";

    @Override
    public RouteRequest process(RouteRequest request) {
        final CustomURI customURI = request.getUri();
        // A null scheme is also skipped, because TextUtils.isEmpty treats null as empty.
        final String scheme = customURI.getScheme();
        // scheme 为空，或是 tel 和 mailto 的不参与统计。
        if (TextUtils.isEmpty(scheme) || TextUtils.equals(scheme, "mailto") || TextUtils.equals(scheme, "tel")) {
            return request;
        }
        // from 非 push ，pageTitle-entry
        if (request.getSource() != RoutingPolicy.OpenMode.PUSH) {
            final String fromParam = customURI.getQueryParam("last_page_name");
            if (TextUtils.isEmpty(fromParam)) {
                final PageLifecycleTracker.PageRecord record =
                        PageLifecycleTracker.getInstance().getForegroundRecord();
                // Without a foreground page there is no title, so the URI stays without
                // last_page_name.
                if (record != null) {
                    // With page title Home and entry banner the value becomes Home-banner; with no
                    // entry it is just Home.
                    final String entry = customURI.getQueryParam("entry");
                    customURI.addQueryParam("last_page_name",
                            record.page.getPageId().pageTitle
                                    + (TextUtils.isEmpty(entry) ? "" : SEPARATOR + entry));
                    LogUtil.logValue(TAG, customURI.toString() + " append the entry");
                }
            } else {
                // An existing value wins over the computed one.
                LogUtil.logValue(TAG, customURI.toString() + " already has a valid from.");
            }
        } else {
            final String fromParam = customURI.getQueryParam("last_page_name");
            if (TextUtils.isEmpty(fromParam)) {
                LogUtil.logValue(TAG, customURI.toString()
                        + " from push, but has no from, set default push for it");
                // Push requests keep an existing value and otherwise get the PUSH key, never a
                // page title.
                customURI.addQueryParam("last_page_name", PageId.PUSH.pageKey);
            }
        }

        return request;
    }
}
