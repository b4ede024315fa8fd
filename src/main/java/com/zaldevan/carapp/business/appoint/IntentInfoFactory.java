/*
 * Builds an IntentInfo from a server intent response, the car id and the phone the user entered.
 */
package com.zaldevan.carapp.business.appoint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.ctrl.gsonmodel.IntentResponse;

public class IntentInfoFactory {
    @Nullable
    public static IntentInfo create(@NonNull String carId,
                                    @Nullable String phone,
                                    @NonNull IntentResponse responseInfo) {
        // Stays null when the response has no base block, so callers must check the result.
        IntentInfo info = null;
        if (responseInfo.base != null) {
            IntentResponse.BaseInfo base = responseInfo.base;
            // Owner address comes from the top level of the response; the other listing fields
            // come from base.
            info = new IntentInfo(phone, base.getTitle(), base.getPrice(),
                    base.getSearch_image_url(),
                    responseInfo.owner_address, carId, base.getLicensed_city());
        }
        return info;
    }
}
