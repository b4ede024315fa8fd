/*
 * Read-only model of customer service phone numbers, one string per business line. Each field has
 * only a getter, and it stays null when the response omits it.
 */
package com.zaldevan.carapp.business.phonelist;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.response.BaseResponse;

/**
 * 各业务的客服电话
 */
@NoProguard
public class PhoneData extends BaseResponse {
    private String buyer;
    private String sale;
    /**
     * Getter names keep the snake_case of their fields, e.g. getSell_to_friend for sell_to_friend.
     */
    private String sell_to_friend;
    private String auction_phone;
    private String adjust_price;
    private String car_search_phone;
    private String installment_phone;

    public String getBuyer() {
        return buyer;
    }

    public String getSale() {
        return sale;
    }

    public String getSell_to_friend() {
        return sell_to_friend;
    }

    public String getAuction_phone() {
        return auction_phone;
    }

    public String getAdjust_price() {
        return adjust_price;
    }

    public String getCar_search_phone() {
        return car_search_phone;
    }

    public String getInstallment_phone() {
        return installment_phone;
    }
}
