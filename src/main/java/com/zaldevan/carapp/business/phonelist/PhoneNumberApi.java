/*
 * Issues the request for the phone-number list.
 */
package com.zaldevan.carapp.business.phonelist;

import java.util.HashMap;

import com.zaldevan.carapp.library.ApiUrls;

import rx.Observable;

/**
 * 电话号码列表Api
 */
public class PhoneNumberApi {

    private static final String FETCH_PHONE_NUMBER_TAG = "fetch_phone_number";
    /**
     * 获取电话号码列表
     *
     * @return PhoneData请求
     */
    protected static Observable<PhoneData> fetchPhoneNumber() {
        // Cancels any request still pending under the same tag before starting a new one, so
        // repeated refreshes leave only the latest in flight.
        ApiUrls.cancelRequests(FETCH_PHONE_NUMBER_TAG);
        HashMap<String, String> params = new HashMap<>();
        return ApiUrls.request(ApiUrls.resourcePhoneUrl, params, FETCH_PHONE_NUMBER_TAG,
                0, PhoneData.class);
    }
}
