/*
 * Requests the server's cache configuration, sending the device platform under the "os" key, and
 * on a successful reply stores the detail-page data lifetime in the shared static
 * DetailPageLoader.maxAge. Success is decided by CacheControlInfo.isSuccess, which also requires a
 * non-null cache block. A missing or incomplete reply therefore leaves maxAge at whatever value it
 * already held. getResponseType supplies CacheControlInfo as the expected reply type.
 */
package com.zaldevan.carapp.cachecontrol;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.detailpage.data.DetailPageLoader;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端获取服务端下发缓存配置
 */
public class CacheControlInfoFetcher {

    /**
     * 获取缓存配置
     */
    public static void fetch() {
        // The platform string is the only request parameter.
        Map<String, String> params = new HashMap<>();
        params.put("os", DeviceInfo.getInstance().getPlatform());
        ApiUrls.request(
                ApiUrls.configCacheUrl,
                params,
                new ApiCallback<CacheControlInfo>() {
                    @Override
                    public void onSuccess(@Nullable CacheControlInfo response) {
                        super.onSuccess(response);
                        LogUtil.logValue("fetchCacheControlInfo", "execute");
                        // A null reply or a failed check skips the update, so the previous maxAge
                        // stays in force.
                        if (response != null && response.isSuccess()) {
                            LogUtil.logValue("fetchCacheControlInfo", response.toString());
                            // 服务器返回的是秒为单位的，客户端使用的是毫秒为单位的，换算一下
                            DetailPageLoader.maxAge = response.cache.detail * 1000L;
                            // A detail value of 600 seconds is stored as 600000.
                            LogUtil.logValue("detailpagelog",
                                    "Detail page data lifetime is " + DetailPageLoader.maxAge);
                        }
                    }

                    @Override
                    public Type getResponseType() {
                        return CacheControlInfo.class;
                    }
                },
                0
        );
    }

    /**
     * 缓存控制信息
     * 详情缓存时间
     */
    @NoProguard
    public static class CacheControlInfo extends BaseResponse {
        public CacheConfig cache;

        @Override
        public boolean isSuccess() {
            // A reply that passes the base check but lacks the cache block still counts as failed,
            // so onSuccess never dereferences a null cache.
            return super.isSuccess() && cache != null;
        }
    }

    @NoProguard
    public static class CacheConfig {
        /**
         * Lifetime in seconds, as sent by the server.
         */
        public long detail;
    }
}
