/*
 * Wires optional consult and appoint buttons so that each click logs a statistics event tagged
 * with the page description, then dials the buy phone number.
 */
package com.zaldevan.carapp.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.util.HashMap;
import java.util.Map;

public class ClueClickBinder {
    public void bindClueButtons(final Context context, @Nullable View btnConsult,
                                @Nullable View btnAppoint, String pageDescWithType) {

        // Both listeners share this one map, so both events carry the same clue_page_name.
        final Map<String, String> params = new HashMap<>();
        params.put("clue_page_name", pageDescWithType);

        // A null button is skipped while the other can still be bound.
        if (null != btnConsult) {
            // Both buttons dial the same buy phone number, read from PhoneNumberConfig at click
            // time, so a refresh after binding is picked up. Only the event name differs.
            btnConsult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 统计
                    StatisticUtils
                            .logEventWithParams("clue_consult_click",
                                    params);
                    // 拨打电话
                    IntentUtil.callPhone(context,
                            PhoneNumberConfig.getInstance().getBuyPhone());
                }
            });
        }

        if (null != btnAppoint) {
            btnAppoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 统计
                    StatisticUtils
                            .logEventWithParams("clue_appoint_click",
                                    params);
                    // 拨打电话
                    IntentUtil.callPhone(context,
                            PhoneNumberConfig.getInstance().getBuyPhone());
                }
            });
        }
    }
}
