/*
 * Carries one buyer's price offer on a car, with its highest and newest flags, contact phone and
 * time, and can turn itself into the data needed to accept that bargain. Price and time stay
 * strings as received. checkModelDataVaild decides whether the offer is usable from price, time
 * and phone alone.
 */
package com.zaldevan.carapp.model.mine;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.user.AcceptBargainInfo;

/**
 * 纠价信息
 */
@NoProguard
public class Offer {

    /**
     * Compared against highest, where a value of 1 marks this offer as the top one.
     */
    public static final int HIGHEST_FLAG = 1;  //有最高价标记
    private String buyer_id;
    private String car_id;
    private String price;
    private String phone;
    private int newest;
    private int highest;
    private String offer_time;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setHighest(int highest) {
        this.highest = highest;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    public void setOffer_time(String offer_time) {
        this.offer_time = offer_time;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    /**
     * buyer_id and car_id are not checked, so a valid offer can still convert into an
     * AcceptBargainInfo whose ids are null.
     */
    public boolean checkModelDataVaild() {
        // 这三个字段是必达的,如果有一个为空都表示数据无效
        return !TextUtils.isEmpty(price)
                && !TextUtils.isEmpty(offer_time)
                && !TextUtils.isEmpty(phone);
    }


    public int getHighest() {
        return highest;
    }

    public int getNewest() {
        return newest;
    }

    public String getOffer_time() {
        return offer_time;
    }

    public String getBuyerId() {
        return buyer_id;
    }

    public String getCar_id() {
        return car_id;
    }

    @NonNull
    public AcceptBargainInfo convertToAcceptBargainInfo() {
        // Arguments go in the order price, car id, buyer id, and the price stays the raw string.
        return new AcceptBargainInfo(this.price, this.car_id, this.buyer_id);
    }


}
