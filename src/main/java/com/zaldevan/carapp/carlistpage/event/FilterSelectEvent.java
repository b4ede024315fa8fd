/*
 * Event pairing a filter header type with a chosen string value; the constructor fills both public
 * fields.
 */
package com.zaldevan.carapp.carlistpage.event;

import com.zaldevan.carapp.carlistpage.FilterHeaderController;

public class FilterSelectEvent {
    public FilterHeaderController.FilterType type;
    public String value;

    public FilterSelectEvent(FilterHeaderController.FilterType type, String value) {
        this.type = type;
        this.value = value;
    }
}
