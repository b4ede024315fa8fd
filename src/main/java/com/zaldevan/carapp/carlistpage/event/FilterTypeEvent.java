/*
 * Event naming one filter header type, which must be non-null; BuyRouter posts it to open that
 * filter panel.
 */
package com.zaldevan.carapp.carlistpage.event;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.carlistpage.FilterHeaderController;

public class FilterTypeEvent {
    public FilterHeaderController.FilterType type;

    public FilterTypeEvent(@NonNull FilterHeaderController.FilterType type) {
        this.type = type;
    }
}
