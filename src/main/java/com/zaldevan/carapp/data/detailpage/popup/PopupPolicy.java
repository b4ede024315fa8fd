/*
 * Popup policy sent by the server; checkModelDataVaild decides whether it is usable.
 */
package com.zaldevan.carapp.data.detailpage.popup;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class PopupPolicy implements ValidatableModel {

    public int delay;
    public int daily_limit;
    @Nullable
    public String activity_type;
    public int total_limit;

    @Override
    public boolean checkModelDataVaild() {
        // Requires delay and daily_limit of 0 or more and a non-empty activity_type; total_limit
        // is not checked.
        return this.delay >= 0
                && this.daily_limit >= 0
                && !TextUtils.isEmpty(this.activity_type);
    }
}
