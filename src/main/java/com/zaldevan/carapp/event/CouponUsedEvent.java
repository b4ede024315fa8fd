package com.zaldevan.carapp.event;

/**
 * 优惠券使用事件: showDetail true opens the detail of couponId, false goes back to the list.
 */
public class CouponUsedEvent {
    public String couponId;
    public boolean showDetail;

    public CouponUsedEvent(String couponId, boolean showDetail) {
        this.couponId = couponId;
        this.showDetail = showDetail;
    }
}
