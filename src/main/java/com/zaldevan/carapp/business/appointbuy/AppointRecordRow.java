package com.zaldevan.carapp.business.appointbuy;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.view.adapter.PositionedItem;

public class AppointRecordRow extends PositionedItem<AppointRecordItem> {

    /**
     * The presenter passes this as the position argument, so every record item carries 0.
     */
    public static final int TYPE_RECORD = 0;

    public AppointRecordRow(int position, @Nullable AppointRecordItem value) {
        super(position, value);
    }

}
