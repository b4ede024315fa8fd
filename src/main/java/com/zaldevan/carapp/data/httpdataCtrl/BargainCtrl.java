/*
 * Builds the parameter map for a bargain (price offer) submission and posts it to the bargain
 * endpoint. submitBargain and submitBargainForCar both go through buildBargainParams, which fills
 * in the request fields, the logged-in phone and a submit-source label picked from the entry
 * string. submitBargain adapts the result to a BargainCallback and hands back a BargainParams copy
 * of its arguments. submitBargainForCar passes the caller's ApiCallback straight through and may
 * replace the phone. sourceForEntry gives the same entry-to-label mapping without building a
 * request.
 */
package com.zaldevan.carapp.data.httpdataCtrl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.bargain.BargainResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 砍价相关数据控制器。
 */
public class BargainCtrl {
    /**
     * Submit-source labels sent under SubmitCtrl.submitSourcesKey. Each label pairs with one entry
     * string in both buildBargainParams and sourceForEntry, so adding an entry means updating both
     * chains.
     */
    private static final String bargainRecordSource = "砍价页-android-砍价-1";
    private static final String detailHoverSource = "详情页-android-砍价-1";
    private static final String detailBottomSource = "详情页-android-砍价-2";
    private static final String detailPriceEvaluateSource = "详情页-android-砍价-3";
    private static final String detailPosOwnerSource = "详情页-android-砍价-4";
    private static final String detailPosCarSource = "详情页-android-砍价-5";
    private static final String favoriteSource = "收藏页-Android-砍价-1";
    private static final String carImagesSource = "图片详情页-Android-砍价-1";
    /**
     * Key under which submitBargainForCar writes the offer id. It equals the literal "phone" that
     * buildBargainParams already filled from the session, so that put replaces the session phone.
     */
    private static final String phoneKey = "phone";

    /**
     * 砍价请求时候的参数
     */
    public static class BargainParams {
        /**
         * Set from submitBargain's argument and handed back to the callback; it is not put into
         * the request map.
         */
        public int requestType;
        public String price;
        public String carId;
        public String entry;
        @Nullable
        public String verifyCode;
        public float ownerPrice;
    }

    /**
     * Receives the success flag, the parsed response (null on error) and the BargainParams
     * describing what was submitted.
     */
    public interface BargainCallback {
        void onBargainResult(boolean success, BargainResponse bargainResponse,
                             BargainParams bargainParams);
    }

    /**
     * 提交砍价信息，发送到服务端
     *
     * @param strPrice    砍价价格
     * @param fPrice      车源报价
     * @param strCarId    车源 ID
     * @param strEntry    砍价的入口标识
     * @param requestType 请求类型
     * @param verifyCode  验证码
     * @param callback    回调
     */
    public static void submitBargain(String strPrice, float fPrice, String strCarId,
                                     String strEntry, int requestType,
                                     @Nullable String verifyCode, final BargainCallback callback) {
        // bargainParams is final because the anonymous callback below captures it and returns it
        // with every result.
        Map<String, String> params = buildBargainParams(strPrice, fPrice, strCarId, strEntry, verifyCode);
        final BargainParams bargainParams = new BargainParams();
        bargainParams.price = strPrice;
        bargainParams.carId = strCarId;
        bargainParams.entry = strEntry;
        bargainParams.verifyCode = verifyCode;
        bargainParams.ownerPrice = fPrice;
        bargainParams.requestType = requestType;

        // 发送数据
        ApiUrls.request(ApiUrls.bargainUrl, params, new ApiCallback<BargainResponse>() {
            @Override
            public Type getResponseType() {
                return BargainResponse.class;
            }

            @Override
            public void onSuccess(@Nullable BargainResponse response) {
                if (null != callback) {
                    // Here success means only that a response object arrived; any status inside it
                    // is left for the callback to read.
                    callback.onBargainResult(response != null, response, bargainParams);
                }
            }

            @Override
            public void onError(ApiErrorCodes.RequestError error) {
                if (null != callback) {
                    // Network or parse failures report false with a null response but still return
                    // the submitted parameters.
                    callback.onBargainResult(false, null, bargainParams);
                }
            }
        }, null, 1);
    }

    public static void submitBargainForCar(
            @NonNull final BargainInfo bargainInfo, @Nullable final String verifyCode, ApiCallback<BargainResponse> callback) {
        // The offered price is the max price the dialog set from the input; the suggest price is
        // sent as owner_price, bargain id as car_id, description as entry. The submit source is
        // therefore chosen from the description.
        Map<String, String> params = buildBargainParams(String.valueOf(bargainInfo.getMaxPrice()),
                bargainInfo.getSuggestPrice(), bargainInfo.getBargainId(),
                bargainInfo.getDescription(), verifyCode);
        // A non-empty offer id replaces the session phone set in buildBargainParams, because put
        // overwrites the existing phone key. A null or empty offer id leaves the session phone in
        // place.
        if (!TextUtils.isEmpty(bargainInfo.getOfferId())) {
            params.put(phoneKey, bargainInfo.getOfferId());
        }
        // Unlike submitBargain, no adapter is added, so the caller's callback gets the raw
        // BargainResponse.
        ApiUrls.request(ApiUrls.bargainUrl, params, callback, null, 1);
    }

    public static Map<String, String> buildBargainParams(String price, float fPrice, String carId,
                                                          String entry, @Nullable String verifyCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "submit_user_bargain");
        params.put("car_id", carId);
        params.put("price", price);
        params.put("city", LocationUtil.getCityOrDefault());
        params.put("type", "Android");
        params.put("entry", entry);
        LogUtil.logValue("combinationParams", entry);
        // The phone comes from the login session, not from the arguments.
        params.put("phone", UserSession.getInstance().getLoginPhoneNum());
        // The float is stringified with Java's default formatting: for example 12.5f becomes
        // "12.5" and 10f becomes "10.0".
        params.put("owner_price", String.valueOf(fPrice));
        // 统计信息
        if (TextUtils.equals("detail_bottom", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, detailBottomSource);
        } else if (TextUtils.equals("detail_hover", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, detailHoverSource);
        } else if (TextUtils.equals("bargain_record_list", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, bargainRecordSource);
        } else if (TextUtils.equals("detail_price_evaluate", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, detailPriceEvaluateSource);
        } else if (TextUtils.equals("detail_pos_owner_info", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, detailPosOwnerSource);
        } else if (TextUtils.equals("favorite_list", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, favoriteSource);
        } else if (TextUtils.equals("detail_pos_car_info", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, detailPosCarSource);
        } else if (TextUtils.equals("car_images", entry)) {
            params.put(SubmitCtrl.submitSourcesKey, carImagesSource);
        }
        LogUtil.log("Bargain submit source " + params.get(SubmitCtrl.submitSourcesKey));
        // 验证码
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verify_code", verifyCode);
        }
        return params;
    }

    /**
     * Returns the label buildBargainParams would send for the same entry, or null when the entry
     * matches none of the eight known strings. For example, "car_images" gives the image-page
     * label and "unknown" gives null.
     */
    @Nullable
    public static String sourceForEntry(String entry) {
        String source = null;
        if (TextUtils.equals("detail_bottom", entry)) {
            source = detailBottomSource;
        } else if (TextUtils.equals("detail_hover", entry)) {
            source = detailHoverSource;
        } else if (TextUtils.equals("bargain_record_list", entry)) {
            source = bargainRecordSource;
        } else if (TextUtils.equals("detail_price_evaluate", entry)) {
            source = detailPriceEvaluateSource;
        } else if (TextUtils.equals("detail_pos_owner_info", entry)) {
            source = detailPosOwnerSource;
        } else if (TextUtils.equals("favorite_list", entry)) {
            source = favoriteSource;
        } else if (TextUtils.equals("detail_pos_car_info", entry)) {
            source = detailPosCarSource;
        } else if (TextUtils.equals("car_images", entry)) {
            source = carImagesSource;
        }
        return source;
    }
}
