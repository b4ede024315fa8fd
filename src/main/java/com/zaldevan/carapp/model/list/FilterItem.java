/*
 * A read-only view of one filter option: its category name, label and value.
 */
package com.zaldevan.carapp.model.list;

public interface FilterItem {
    String getFilterName();

    String getName();

    String getValue();
}
