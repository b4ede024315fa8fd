/*
 * Holds the four values shown in the mine page header, set once in the constructor and never
 * changed. They are read back through the getters listed in the class comment.
 */
package com.zaldevan.carapp.data.user;

import android.support.annotation.Nullable;

/**
 * 我的页面顶部的计数信息: 收藏数, 订阅数, 浏览记录数, 订阅新车数的描述(如 "99+").
 * <p>
 * MineItemMapper 按位置取值: getMinPrice 为收藏数, getMaxPrice 为订阅数, getMinYear 为浏览记录数,
 * getKeyword 为订阅新车数描述.
 */
public class UserProfile {
    private final int favoriteCount;
    private final int subscriptionCount;
    private final int scanCount;
    @Nullable
    private final String subscriptionNewCarCountDesc;

    /**
     * Arguments come in the order favorite, subscription, scan, then the description. All three
     * counts are int, so swapping them still compiles.
     */
    public UserProfile(int favoriteCount, int subscriptionCount, int scanCount,
                       @Nullable String subscriptionNewCarCountDesc) {
        this.favoriteCount = favoriteCount;
        this.subscriptionCount = subscriptionCount;
        this.scanCount = scanCount;
        this.subscriptionNewCarCountDesc = subscriptionNewCarCountDesc;
    }

    /**
     * 收藏数
     */
    public int getMinPrice() {
        return favoriteCount;
    }

    /**
     * 订阅数
     */
    public int getMaxPrice() {
        return subscriptionCount;
    }

    /**
     * 浏览记录数
     */
    public int getMinYear() {
        return scanCount;
    }

    /**
     * 订阅新车数的描述
     */
    @Nullable
    public String getKeyword() {
        return subscriptionNewCarCountDesc;
    }

    /**
     * 订阅入口角标上显示的新车数描述, "0" 表示没有新车
     */
    @Nullable
    public String getSubscriptionCount() {
        // Returns the same field as getKeyword, so both give the same string or null.
        return subscriptionNewCarCountDesc;
    }
}
