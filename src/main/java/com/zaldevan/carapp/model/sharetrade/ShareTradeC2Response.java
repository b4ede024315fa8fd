/*
 * Holds the buyer-side share fields; sold_time is a long count of seconds, so building a Java Date
 * from it needs a multiplication by 1000 first.
 */
package com.zaldevan.carapp.model.sharetrade;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 买家(C2)成交分享信息: 车辆图片、成交时间(秒)、车系.
 */
@NoProguard
public class ShareTradeC2Response extends BaseResponse {
    private String image_url;
    private long sold_time;
    private String car_series;

    public String getImage_url() {
        return image_url;
    }

    public long getSold_time() {
        return sold_time;
    }

    public String getCar_series() {
        return car_series;
    }
}
