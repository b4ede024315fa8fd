/*
 * Sends the coupon requests through ApiUrls.request, each carrying the login token from
 * RequestHelper, and keeps coupons in a local ActiveAndroid table. The list request hands its
 * parsed response straight to the caller's ApiCallback. The detail and redeem requests go through
 * CouponCallback, which unwraps the single coupon into a ResponseCallback. For redemption only,
 * CouponCallback also saves the coupon in onWorkerResult. Both clear methods delete every Coupon
 * row.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.model.response.BaseResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券的数据请求: 列表, 详情, 兑换码兑换. 优惠券保存在本地 coupon 表中.
 */
public class FetchCouponCtrl {

    /**
     * Group name given to a redeemed coupon that arrives without one, so it is filed under
     * "availables".
     */
    private static final String COLUMN_AVAILABLE = "availables";

    /**
     * 优惠券列表, 按分组名(如 "availables", "used")分组
     */
    @NoProguard
    public static class CouponListResponse extends BaseResponse {
        @Nullable
        public Map<String, List<Coupon>> coupon;
    }

    /**
     * 单张优惠券的返回(详情和兑换)
     */
    @NoProguard
    public static class CouponResponse extends BaseResponse {
        @Nullable
        public Coupon coupon;
    }

    /**
     * 获取优惠券列表
     *
     * @param loginRequired 为 true 时未登录不发请求
     * @param callback      回调
     */
    public static void fetchCoupons(boolean loginRequired, ApiCallback<CouponListResponse> callback) {
        // When login is required but missing, the method returns before any request, and the
        // callback is never invoked, not even with a failure.
        if (loginRequired && !UserSession.getInstance().isLogin()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        ApiUrls.request(ApiUrls.couponsUrl, params, callback, 0);
    }

    /**
     * 获取一张优惠券的详情
     */
    public static void fetchCoupon(String couponId, @NonNull final ResponseCallback<Coupon> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("id", couponId);
        // store is false, so the coupon detail goes to the caller but is not written to the table.
        ApiUrls.request(ApiUrls.couponDetailUrl, params, new CouponCallback(callback, false), 0);
    }

    /**
     * 用兑换码兑换一张优惠券, 兑换到的券保存到本地
     */
    public static void convertCoupon(String code, @NonNull final ResponseCallback<Coupon> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put("code", code);
        // store is true, so a successfully redeemed coupon is also written to the local table.
        ApiUrls.request(ApiUrls.couponGenerateUrl, params, new CouponCallback(callback, true), 1);
    }

    /**
     * 清除本地保存的优惠券, 在子线程中调用
     */
    public static void clearStoredCoupons() {
        // Deletes all rows of the Coupon table with no condition.
        new Delete().from(Coupon.class).execute();
    }

    /**
     * 登出时清除本地优惠券
     */
    public static void clearCoupons() {
        clearStoredCoupons();
    }

    private static class CouponCallback extends ApiCallback<CouponResponse> {
        @NonNull
        private final ResponseCallback<Coupon> callback;
        /**
         * 兑换到的券需要入库
         */
        private final boolean store;

        CouponCallback(@NonNull ResponseCallback<Coupon> callback, boolean store) {
            this.callback = callback;
            this.store = store;
        }

        @Override
        public void onWorkerResult(@Nullable CouponResponse result) {
            super.onWorkerResult(result);
            // All four checks must hold before anything is written. A null, failed or coupon-less
            // response leaves the table unchanged.
            if (store && result != null && result.isSuccess() && result.coupon != null) {
                // For example, a redeemed coupon with an empty colume_name is saved as
                // "availables".
                if (TextUtils.isEmpty(result.coupon.colume_name)) {
                    result.coupon.colume_name = COLUMN_AVAILABLE;
                }
                result.coupon.save();
            }
        }

        @Override
        public void onSuccess(@Nullable CouponResponse result) {
            super.onSuccess(result);
            // If any check fails, onFailure gets the server errmsg, or null when the response
            // itself is null.
            if (result != null && result.isSuccess() && result.coupon != null) {
                callback.onResult(result.coupon);
            } else {
                callback.onFailure(result == null ? null : result.errmsg);
            }
        }

        @Override
        public void onError(@NonNull ApiErrorCodes.RequestError error) {
            super.onError(error);
            // A request error reaches the caller as onFailure(null), without the error's message.
            callback.onFailure(null);
        }

        @NonNull
        @Override
        public Type getResponseType() {
            // Tells ApiCallback to parse the body as CouponResponse.
            return CouponResponse.class;
        }
    }
}
