/*
 * Read-only accessors for the core car fields that both list row binders display.
 */
package com.zaldevan.carapp.presenter;

public interface CarSummary {
    String getCarID();

    String getImageUrl();

    float getPrice();

    boolean isSold();

    String getTitle();

    String getFormatMileage();

    String getFormatLicensedDate();
}
