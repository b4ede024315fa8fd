package com.zaldevan.carapp.detailpage.gift;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.IntentResponse;

/**
 * 概述: 领取限时礼包的返回
 */
@NoProguard
public class GiftResponse extends IntentResponse {
    /**
     * 参加活动的状态, 见 GiftAppointInfo.STATUS_AVAILABLE / STATUS_RECEIVED
     */
    public int participate_status;
}
