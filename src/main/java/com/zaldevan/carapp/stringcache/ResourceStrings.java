/*
 * Provides string resources through one process-wide StringLruCache that holds up to 30 strings.
 * When full, it drops the default batch of 5 least recently used strings.
 */
package com.zaldevan.carapp.stringcache;

import android.support.annotation.StringRes;

/**
 * 获取string资源的工具类，用lrucache缓存string。
 */
public class ResourceStrings {
    private static final ResourceStrings INSTANCE = new ResourceStrings();
    private final StringLruCache cache;

    private ResourceStrings() {
        cache = new StringLruCache(30);
    }

    public static ResourceStrings getInstance() {
        return INSTANCE;
    }

    /**
     * 传入string资源id，获取对应的缓存出来的字符串
     */
    public String getString(@StringRes int resId) {
        // 从lrucache里拿
        String result = cache.get(resId);
        // A string is loaded on its first request and served from the cache afterwards, until it
        // is evicted.
        return result;
    }
}
