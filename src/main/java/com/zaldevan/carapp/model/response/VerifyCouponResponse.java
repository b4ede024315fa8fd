package com.zaldevan.carapp.model.response;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 优惠券核销结果, 只看 status.
 */
@NoProguard
public class VerifyCouponResponse extends BaseResponse {
}
