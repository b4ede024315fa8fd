/*
 * Server response for the subscription list; SubscriptionRepository reads subscriptions only after
 * isSuccess passes.
 */
package com.zaldevan.carapp.data.subscription.response;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.subscription.model.SubscriptionInfo;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.util.List;

/**
 * 订阅信息 Response
 */
@NoProguard
public class SubscriptionListResponse extends BaseResponse {
    public List<SubscriptionInfo> subscriptions;
}
