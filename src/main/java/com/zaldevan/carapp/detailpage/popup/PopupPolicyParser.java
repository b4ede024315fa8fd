/*
 * Converts the raw policy list from the data layer into PopupPolicy objects, keeping the server's
 * order and skipping null entries or ones that fail checkModelDataVaild; a null or empty list
 * gives an empty result, never null.
 */
package com.zaldevan.carapp.detailpage.popup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.detailpage.popup.RawPopupPolicies;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Popup policy parser.
 */
class PopupPolicyParser {

    /**
     * Parse list.
     *
     * @param rawPopupPolicies the raw popup policies
     * @return the list
     */
    @NonNull
    public List<PopupPolicy> parse(@Nullable RawPopupPolicies rawPopupPolicies) {
        List<PopupPolicy> popupPolicies = new ArrayList<>();
        if (rawPopupPolicies != null && !CollectionUtils.isEmpty(rawPopupPolicies.activities)) {
            for (com.zaldevan.carapp.data.detailpage.popup.PopupPolicy rawPopupPolicy : rawPopupPolicies.activities) {
                if (rawPopupPolicy != null && rawPopupPolicy.checkModelDataVaild()) {
                    // Unknown activity_type strings map to NONE and are later dropped by
                    // PopupManager; delay stays in seconds, which BasePopupProvider converts to
                    // milliseconds.
                    popupPolicies.add(
                            new PopupPolicy(rawPopupPolicy.delay, rawPopupPolicy.daily_limit,
                                    rawPopupPolicy.total_limit,
                                    PopupType.fromKey(rawPopupPolicy.activity_type)));
                }
            }
        }
        return popupPolicies;
    }

}
