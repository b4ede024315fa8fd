/*
 * Cache key made from a name and optional string parameters. buildKey appends the MD5 of the
 * parameters' JSON to the name. The same name with different parameters therefore maps to
 * different stored keys, while null or empty parameters give the bare name. Instances are created
 * only through of().
 */
package com.zaldevan.carapp.business.datacache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DataFormatUtil;
import com.zaldevan.carapp.util.JsonUtil;

import java.util.Map;

/**
 * 数据的对象键
 */
public class DataKey {
    @NonNull
    private String key;
    @Nullable
    private Map<String, String> params;

    private DataKey(@NonNull String key, @Nullable Map<String, String> params) {
        this.key = key;
        this.params = params;
    }

    public String buildKey() {
        // Example: key "list" with null or empty params gives just "list".
        return key + (CollectionUtils.isEmpty(params) ? "" : DataFormatUtil.md5OfString(JsonUtil.toJson(params)));
    }

    public Map<String, String> getParams() {
        return params;
    }

    @NonNull
    public static DataKey of(String key, Map<String, String> params) {
        return new DataKey(key, params);
    }

    @Override
    public String toString() {
        // Shows only the name, so keys that differ only in their parameters print the same.
        return "[DataKey:" + key + "]";
    }
}
