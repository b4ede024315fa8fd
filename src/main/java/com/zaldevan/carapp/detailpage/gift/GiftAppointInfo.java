/*
 * Carries the request for claiming a time-limited gift: the base appointment fields plus a gift
 * type and a participation status that a successful claim fills in from the server reply.
 */
package com.zaldevan.carapp.detailpage.gift;

import com.zaldevan.carapp.business.appoint.AppointRequest;

/**
 * 概述: 领取限时礼包预约信息
 */

public class GiftAppointInfo extends AppointRequest {
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_RECEIVED = 1;
    public GiftType type = GiftType.WELCOME;
    public int participateStatus = STATUS_AVAILABLE;

    public GiftAppointInfo(String carId, String submitSource, String trackingKey, GiftType type) {
        super(carId, submitSource, trackingKey);
        this.type = type;
    }

    public enum GiftType {
        /**
         * The tag returned by toString is sent as the activity_type request parameter.
         */
        WELCOME("timelimit_appointment");

        private String tag;

        GiftType(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }
}
