package com.zaldevan.carapp.business.appointbuy;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.view.adapter.TypedItem;

public class AppointRecordRow extends TypedItem<AppointRecordItem> {

    /**
     * The presenter passes this as the type argument, so every record item carries 0.
     */
    public static final int TYPE_RECORD = 0;

    public AppointRecordRow(int type, @Nullable AppointRecordItem value) {
        super(type, value);
    }

}
