/*
 * Requests one page of recommended cars for the current city, platform and device uuid, with the
 * login token. The caller's callback is passed through unchanged, and an optional tag groups the
 * request for cancellation.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页获取推荐车源(收藏页没有收藏时显示).
 */
public class FetchRecommendInfoCtrl {

    /**
     * Rows per page. start counts the rows to skip, so with 20 rows the third page is start = 40.
     */
    private static final int PAGE_SIZE = 20;

    @NoProguard
    public static class RecommendCarsResponse extends BaseResponse {
        @Nullable
        private List<FavoriteCarDetail> recommend;

        @Nullable
        public List<FavoriteCarDetail> getRecommend() {
            return recommend;
        }
    }

    /**
     * @param start    跳过的条数
     * @param callback 回调
     * @param tag      请求分组, 用于取消
     */
    public static void fetchRecommend(int start, ApiCallback<RecommendCarsResponse> callback,
                                      @Nullable String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("os", DeviceInfo.getInstance().getPlatform());
        params.put("uuid", DeviceInfo.getInstance().getUuid());
        RequestHelper.addLoginToken(params);
        params.put("start", String.valueOf(start));
        params.put("rows", String.valueOf(PAGE_SIZE));
        // The tag is handed to ApiUrls.request along with the callback; it may be null.
        ApiUrls.request(ApiUrls.recommendDetailUrl, params, callback, tag, 0);
    }
}
