/*
 * Mutable listing record that implements CarInfo with plain fields, plus an optional Badge with a
 * label, color, icon and count.
 */
package com.zaldevan.carapp.business.listing;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.ui.carlist.CarInfo;

public class CarListing implements CarInfo {

    /**
     * Immutable badge values set only through the constructor.
     */
    public static class Badge {
        private final String label;
        private final String color;
        private final String icon;
        /**
         * Public and final, so it can be read directly or through getCount with the same result.
         */
        public final int count;

        public Badge(String label, String color, String icon, int count) {
            this.label = label;
            this.color = color;
            this.icon = icon;
            this.count = count;
        }

        public String getLabel() {
            return label;
        }

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }

        public int getCount() {
            return count;
        }
    }

    private String imageUrl;
    private String id;
    private String title;
    private String licensedDate;
    private double price;
    private double mileage;
    /**
     * Null when the listing carries no badge; getBadge returns it unchanged, so callers must
     * check.
     */
    @Nullable
    private Badge badge;

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String getLicensedDate() {
        return licensedDate;
    }

    public void setLicensedDate(String licensedDate) {
        this.licensedDate = licensedDate;
    }

    @Override
    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    @Override
    public String getTags() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public Badge getBadge() {
        return badge;
    }

    public void setBadge(@Nullable Badge badge) {
        this.badge = badge;
    }
}
