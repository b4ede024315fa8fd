/*
 * Holds the seller-side share fields as strings exactly as received; usage and mileage are not
 * parsed into numbers here, so any unit or formatting is left to whoever displays them.
 */
package com.zaldevan.carapp.model.sharetrade;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 卖家(C1)成交分享信息: 卖家性别、车辆图片、使用年限、里程、车系.
 */
@NoProguard
public class ShareTradeC1Response extends BaseResponse {
    private String sex;
    private String image_url;
    private String usage;
    private String mileage;
    private String car_series;

    public String getSex() {
        return sex;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUsage() {
        return usage;
    }

    public String getMileage() {
        return mileage;
    }

    public String getCar_series() {
        return car_series;
    }
}
