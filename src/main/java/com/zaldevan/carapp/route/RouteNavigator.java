/*
 * Offers static shortcuts that assemble route URIs. One returns a webview route string; the others
 * build a car detail URI and hand it to the Router as an inner request. The list-page variant
 * reads filter state from FilterManager and adds it, with tracking values, as query parameters
 * before delegating to openCarPage.
 */
package com.zaldevan.carapp.route;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class RouteNavigator {

    public static final String SERVICE_URL = "https://m.usedcars.example/service";
    public static final String REFUND_URL = "https://m.usedcars.example/refund";
    public static final String QUALITY_URL = "https://m.usedcars.example/quality";

    @Nullable
    public static String webviewUrl(@NonNull String url) {
        return webviewUrl(url, null);
    }

    @Nullable
    public static String webviewUrl(@NonNull String url, @Nullable Map<String, String> params) {
        // The target goes in as the url query parameter before the extra params, so an extra entry
        // keyed url would replace it; null is returned only if the webview URI could not be
        // parsed.
        CustomURI uri = new CustomURI(RouteUris.URI_WEBVIEW)
                .addQueryParam("url", url)
                .addQueryParams(params);
        java.net.URI javaUri = uri.toUri();
        return javaUri == null ? null : javaUri.toString();
    }

    public static void openCarPage(@NonNull String carId) {
        openCarPage(carId, null);
    }

    public static void openCarPage(@NonNull String carId, @Nullable Map<String, String> params) {
        CustomURI uri = new CustomURI(RouteUris.URI_CAR);
        uri.addPathSegment(carId)
                .addQueryParams(params);
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
    }

    /**
     * 从车源列表进入车辆详情页，并带上车源列表的筛选参数
     */
    public static void openDetailFromList(@NonNull String carId, @Nullable String carBrandId,
                                          @Nullable String carSeriesId, float carPrice) {
        Map<String, String> params = new ArrayMap<>();
        // The dfr value is built only when both ids are present, in the order brand id, series
        // name, brand name, series id; with brand id 12, series id 34 and both filter lookups
        // returning null, it is search+12+++34.
        if (carBrandId != null && carSeriesId != null) {
            FilterInfo brand = FilterManager.getInstance().getFilterInfo(Filter.FilterType.FILTER_BRAND);
            String brandName = brand != null ? brand.filterValue : "";
            FilterInfo series = FilterManager.getInstance().getFilterInfo(Filter.FilterType.FILTER_SEARCH_KEY);
            String seriesName = series != null ? series.filterValue : "";
            final String dfr = String.format("search+%s+%s+%s+%s", carBrandId, seriesName, brandName, carSeriesId);
            params.put("dfr", dfr);
            LogUtil.logValue("carapp_statistic", "detail page lunch from buy-car-list, dfr is " + dfr);
        }
        params.put("car_filter_params_json", JsonUtil.toJson(FilterManager.getInstance().getValueMap()));
        params.put("refer_page_name", "列表页");
        // The float is turned into text by String.valueOf, so 12.5f becomes 12.5.
        params.put("car_price_from_list_page", String.valueOf(carPrice));

        openCarPage(carId, params);
    }

}
