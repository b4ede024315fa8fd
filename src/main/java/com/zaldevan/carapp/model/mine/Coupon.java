/*
 * ActiveAndroid coupon record whose state comes from the colume_name group and its start time.
 * isAvailable and isUsed compare the group string, and isEffective also requires the start time to
 * have passed. compareTo uses both to order coupons.
 */
package com.zaldevan.carapp.model.mine;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;

import java.util.concurrent.TimeUnit;

/**
 * 优惠券. colume_name 是服务器返回时所在的分组("availables" 可用, "used" 已使用, 其他为已过期),
 * start_time / end_time 是秒级时间戳, content 是 JSON 形式的附加信息(tel, url, note, txt).
 */
@NoProguard
@Table(name = "coupon", id = "_id")
public class Coupon extends AbstractModel implements Comparable<Coupon> {

    /**
     * 微信券: 详情页直接核销
     */
    public static final String TYPE_WEIXIN = "weixin";

    /**
     * Group names matched against colume_name; any other value, including null, makes both checks
     * false.
     */
    private static final String COLUMN_AVAILABLE = "availables";
    private static final String COLUMN_USED = "used";

    @Column
    public String id;
    @Column
    public String code;
    @Column
    public String title;
    @Column
    public String value;
    @Column
    public String type;
    @Column
    public String content;
    @Column
    public String start_time;
    @Column
    public String end_time;
    @Column
    public String colume_name;

    /**
     * 是否在可用分组中
     */
    public boolean isAvailable() {
        return TextUtils.equals(colume_name, COLUMN_AVAILABLE);
    }

    public boolean isUsed() {
        return TextUtils.equals(colume_name, COLUMN_USED);
    }

    /**
     * 可用且已到生效时间
     */
    public boolean isEffective() {
        // For example, start_time "90" becomes 90000 ms, and the coupon is effective once the
        // clock reaches that value.
        return isAvailable() && startMillis() <= System.currentTimeMillis();
    }

    private long startMillis() {
        try {
            return TimeUnit.SECONDS.toMillis(Long.parseLong(start_time));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 可用的排在前面, 同一分组内开始时间晚的排在前面.
     */
    @Override
    public int compareTo(@NonNull Coupon another) {
        if (isAvailable() != another.isAvailable()) {
            // Available coupons sort before all others; used and expired coupons are treated as
            // one group here.
            return isAvailable() ? -1 : 1;
        }
        long start = startMillis();
        long anotherStart = another.startMillis();
        // Descending by start: with starts of 200 s and 100 s, the 200 s coupon gets -1 and comes
        // first. Explicit comparisons avoid the overflow that subtracting longs could cause.
        return start == anotherStart ? 0 : (start > anotherStart ? -1 : 1);
    }

    @Override
    public void addExtraInfo() {
    }

    @Override
    public boolean checkModelDataVaild() {
        // id and title are required; code, value and the times may be empty.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
    }
}
