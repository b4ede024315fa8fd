/*
 * Response holding a count, a price range as strings, and two nullable lists whose nested items
 * are filled from JSON through their public fields.
 */
package com.zaldevan.carapp.samecar;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 同款车信息: 平台上的同款车(在售和已售)及其价格区间, 其他平台的同款车成交记录
 */
@NoProguard
public class SameCarInfo extends BaseResponse {
    /**
     * 同款车的数量
     */
    public int car_count;
    /**
     * The range stays as strings, read through getMinPrice and getMaxprice, whereas the item
     * prices below are doubles.
     */
    private String min_price;
    private String max_price;
    /**
     * Either list can be null when the response leaves it out, so a null check is needed before
     * iterating.
     */
    @Nullable
    public List<SameCarItem> rrc_samecar;
    @Nullable
    public List<SameCarHistory> online_samecar;

    public String getMinPrice() {
        return min_price;
    }

    public String getMaxprice() {
        return max_price;
    }

    /**
     * 平台上的一辆同款车
     */
    @NoProguard
    public static class SameCarItem {
        public String id;
        public String title;
        public String image_url;
        public double price;
        public String licensed_date;
        public double mileage;
        /**
         * 1 为已售
         */
        public int sold;
        public String sold_date;

        public boolean isSold() {
            // Any value other than 1, including the default 0, counts as unsold.
            return sold == 1;
        }
    }

    /**
     * 其他平台的一条同款车成交记录
     */
    @NoProguard
    public static class SameCarHistory {
        public String licensed_date;
        public double mileage;
        public double price;
        public String sold_date;
    }
}
