/*
 * Holds one banner ready for display. Equality and hashing use only key, so two entries with the
 * same key count as the same banner in sets and maps, whatever their other fields hold.
 */
package com.zaldevan.carapp.data.banner.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Banner数据实体
 */
public class BannerEntry {
    @NonNull
    public String key;
    // Banner 的图片
    @NonNull
    public String imageUrl;
    // Banner的标题
    @NonNull
    public String title;
    // Banner的位置
    public int position;
    // Banner 跳转链接
    @NonNull
    public String link;
    // 是否是广告
    public boolean isAd;
    // 查看id
    @NonNull
    public String motionId;
    // Banner总限制
    public int totalLimit;
    // Banner每日限制
    public int daily_limit;
    // Banner的帧序号
    public int frame;

    @Override
    public boolean equals(Object o) {
        if (o instanceof BannerEntry) {
            return TextUtils.equals(key, ((BannerEntry) o).key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which matches equals, where TextUtils.equals treats two null
        // keys as equal.
        return key == null ? 0 : key.hashCode();
    }
}
