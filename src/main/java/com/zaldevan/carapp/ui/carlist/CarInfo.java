/*
 * Read-only accessors describing one car listing: identity, text, image, licensing date, mileage,
 * price.
 */
package com.zaldevan.carapp.ui.carlist;

public interface CarInfo {

    String getId();

    String getTitle();

    String getTags();

    String getImageUrl();

    String getLicensedDate();

    double getMileage();

    double getPrice();
}
