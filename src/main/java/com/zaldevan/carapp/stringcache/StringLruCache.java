/*
 * Makes LruResourceCache work for strings by loading each missing id through
 * DisplayUtils.getString. fetchString is protected, so a subclass can change where strings are
 * loaded from.
 */
package com.zaldevan.carapp.stringcache;

import com.zaldevan.carapp.util.DisplayUtils;

/**
 * 仍然封装成lrucache，这样可以对string进行缓存读取了
 */
public class StringLruCache extends LruResourceCache<String> {
    @Override
    protected String create(int resId) {
        // Every cache miss is routed through fetchString, which a subclass can override.
        return fetchString(resId);
    }


    public StringLruCache(int maxCacheResourceSize) {
        super(maxCacheResourceSize);
    }

    public StringLruCache(int maxCacheResourceSize, int minRemoveSize) {
        super(maxCacheResourceSize, minRemoveSize);
    }

    protected String fetchString(int resId) {
        return DisplayUtils.getString(resId);
    }
}
