/*
 * Builds requests for the user's sold-car area: offer records, same-car info, related recommended
 * cars and a price change, each carrying the login token. The offer record request passes the
 * caller's ApiCallback through unchanged. The same-car and related-car requests wrap it into a
 * ResponseCallback. The price change forwards every hook to the caller and then posts
 * AdjustPriceEvent through EventDispatcher after a successful change. The model id is sent under
 * one shared key by the offer record, same-car and price requests.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.OfferRecordResponse;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.samecar.SameCarInfo;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的页面的数据请求: 出价记录, 同款车, 相关车源, 修改卖车价格.
 */
public class FetchMineCtrl {

    /**
     * Parameter name shared by the offer record, same-car and price change requests.
     */
    private static final String MODEL_ID_KEY = "model_id";

    /**
     * 相关推荐车源的返回
     */
    @NoProguard
    public static class RelatedCarResponse extends BaseResponse {
        @Nullable
        public List<CarSummary> related_recommend;
        public String log_id;
        public String traffic;
        public String dfr;
    }

    /**
     * 修改卖车价格的返回, 带有服务器的提示文字
     */
    @NoProguard
    public static class C1AdjustPriceResponse extends SubmitResponse {
        @Nullable
        private String notice_message;

        @Nullable
        public String getNoticeMessage() {
            return notice_message;
        }
    }

    /**
     * 我的页面的 banner 加载完成
     */
    public static class BannerLoadedEvent {
        /**
         * Payload of the event: whether the banner finished loading.
         */
        public final boolean loaded;

        public BannerLoadedEvent(boolean loaded) {
            this.loaded = loaded;
        }
    }

    /**
     * 卖车价格修改成功
     */
    public static class AdjustPriceEvent {
    }

    /**
     * 获取卖车记录的出价记录
     *
     * @param modelId  卖车记录的 model id
     * @param callback 回调
     */
    public static void fetchOfferRecord(String modelId, ApiCallback<OfferRecordResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put(MODEL_ID_KEY, modelId);
        // The caller's callback is passed through unchanged, so it sees the raw
        // OfferRecordResponse, including failures.
        ApiUrls.request(ApiUrls.offerRecordUrl, params, callback, 0);
    }

    /**
     * 获取同款车信息(在售的同款车和其他平台的同款车成交)
     *
     * @param modelId  卖车记录的 model id
     * @param type     查询类型
     * @param callback 回调, 请求失败时 onFailure
     */
    public static void fetchSameCar(String modelId, int type,
                                    @NonNull final ResponseCallback<SameCarInfo> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put(MODEL_ID_KEY, modelId);
        // type is sent as a decimal string.
        params.put("type", String.valueOf(type));
        ApiUrls.request(ApiUrls.salesSameCarUrl, params, new ApiCallback<SameCarInfo>() {
            @Override
            public void onSuccess(@Nullable SameCarInfo result) {
                super.onSuccess(result);
                // onResult receives the parsed result as is, with no isSuccess check, so it may be
                // null or an unsuccessful response. Only request errors go to onFailure.
                callback.onResult(result);
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                super.onError(error);
                // The failure text is the RequestError's message.
                callback.onFailure(error.getMessage());
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return SameCarInfo.class;
            }
        }, 0);
    }

    /**
     * 获取和卖车相关的推荐车源
     *
     * @param callback 回调, 请求失败时 onFailure
     */
    public static void fetchRelatedCar(@NonNull final ResponseCallback<RelatedCarResponse> callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        // Only the city and login token are sent; no model id.
        params.put("city", LocationUtil.getCityOrDefault());
        ApiUrls.request(ApiUrls.referencesUrl, params, new ApiCallback<RelatedCarResponse>() {
            @Override
            public void onSuccess(@Nullable RelatedCarResponse result) {
                super.onSuccess(result);
                // As with same-car info, the result is passed on unchecked.
                callback.onResult(result);
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                super.onError(error);
                callback.onFailure(error.getMessage());
            }

            @NonNull
            @Override
            public Type getResponseType() {
                return RelatedCarResponse.class;
            }
        }, 0);
    }

    /**
     * 修改卖车价格. 成功后发出 AdjustPriceEvent.
     *
     * @param modelId    卖车记录的 model id
     * @param oldPrice   当前价格
     * @param price      新的价格
     * @param verifyCode 验证码, 可为空
     * @param callback   回调
     */
    public static void adjustC1Price(String modelId, String oldPrice, String price,
                                     @Nullable String verifyCode,
                                     @NonNull final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.addLoginToken(params);
        params.put(MODEL_ID_KEY, modelId);
        params.put("price", price);
        params.put("old_price", oldPrice);
        // The verify code is added only when non-empty; a null or "" value sends no verify_code
        // key.
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verify_code", verifyCode);
        }
        ApiUrls.request(ApiUrls.priceUrl, params, new ApiCallback<C1AdjustPriceResponse>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onWorkerResult(@Nullable C1AdjustPriceResponse result) {
                callback.onWorkerResult(result);
            }

            @Override
            public void onSuccess(@Nullable C1AdjustPriceResponse result) {
                // The caller's onSuccess runs first. The event is posted afterwards, and only for
                // a successful response; a null or failed one posts nothing.
                callback.onSuccess(result);
                if (result != null && result.isSuccess()) {
                    EventDispatcher.post(new AdjustPriceEvent());
                }
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError error) {
                callback.onError(error);
            }

            @NonNull
            @Override
            public Type getResponseType() {
                // The body is parsed as C1AdjustPriceResponse, which is the object the caller's
                // raw callback receives.
                return C1AdjustPriceResponse.class;
            }
        }, 2);
    }
}
