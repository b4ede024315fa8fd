package com.zaldevan.carapp.event;

/**
 * 客服电话号码更新事件, phone is the new buyer service number.
 */
public class PhoneChangedEvent {
    public String phone;

    public PhoneChangedEvent(String phone) {
        this.phone = phone;
    }
}
