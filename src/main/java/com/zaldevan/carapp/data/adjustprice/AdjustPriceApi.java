/*
 * Builds requests against the discount-list endpoint, and every call sends the platform and the
 * current login token. fetchAdjustPrices asks for a range of price adjustments, with
 * fetchAdjustPricesPage fixing the row count. fetchAdjustPriceStatus uses the same URL with an
 * optional id and a different numeric argument to ApiUrls.request, and parses only the base
 * response.
 */
package com.zaldevan.carapp.data.adjustprice;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;

import rx.Observable;

/**
 * 调价Api。
 */
public class AdjustPriceApi {
    public static final String ADJUST_PRICE_CACHE_KEY = "adjust_price_cache_key";

    private static final String ID_PARAM = "id";

    private static final int PAGE_SIZE = 10;

    private static final AdjustPriceApi INSTANCE = new AdjustPriceApi();

    public static AdjustPriceApi getInstance() {
        return INSTANCE;
    }

    private AdjustPriceApi() {

    }

    public Observable<AdjustPriceResponse> fetchAdjustPrices(int start, int length) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("login_token", UserSession.getInstance().getLoginToken());
        // Both numbers are sent as decimal strings, e.g. start 0 and length 10 become "0" and
        // "10".
        params.put("start", String.valueOf(start));
        params.put("rows", String.valueOf(length));
        return ApiUrls.request(ApiUrls.discountListUrl, params, null, 0, AdjustPriceResponse.class);
    }

    public Observable<AdjustPriceResponse> fetchAdjustPricesPage(int page) {
        // The argument is forwarded unchanged as the start parameter, with PAGE_SIZE as the row
        // count.
        return fetchAdjustPrices(page, PAGE_SIZE);
    }

    /**
     * @param id If null not assign data id.
     */
    public Observable<BaseResponse> fetchAdjustPriceStatus(@Nullable String id) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("login_token", UserSession.getInstance().getLoginToken());
        // A null or empty id leaves the parameter out, which is what fetchAllAdjustPriceStatus
        // relies on by passing null.
        if (!TextUtils.isEmpty(id)) {
            params.put(ID_PARAM, id);
        }
        return ApiUrls.request(ApiUrls.discountListUrl, params, null, 2, BaseResponse.class);
    }

    public Observable<BaseResponse> fetchAllAdjustPriceStatus() {
        return fetchAdjustPriceStatus(null);
    }
}
