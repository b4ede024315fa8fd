/*
 * Listing status record whose title and price come from an attached PriceSuggestion, along with
 * location, year, inquiry and favorite counts and a status string.
 */
package com.zaldevan.carapp.business.listing;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.view.noreuse.PriceSuggestion;

public class ListingState {

    /**
     * Exact, case-sensitive status value that isPublished compares against.
     */
    private static final String STATUS_PUBLISHED = "PUBLISHED";

    private String modelName;
    /**
     * Only source of getDetailTitle and getPrice; there is no separate price field.
     */
    private PriceSuggestion detail;
    private String city;
    private String district;
    private int year;
    private int inquiries;
    private int favorites;
    private String status;

    @Nullable
    public String getDetailTitle() {
        return detail == null ? null : detail.getTitle();
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public PriceSuggestion getDetail() {
        return detail;
    }

    public void setDetail(PriceSuggestion detail) {
        this.detail = detail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public double getPrice() {
        // Returns 0 when detail is null, e.g. before setDetail is called, so 0 cannot be told
        // apart from a real zero price.
        return detail == null ? 0 : detail.getPrice();
    }

    public int getInquiries() {
        return inquiries;
    }

    public void setInquiries(int inquiries) {
        this.inquiries = inquiries;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isPublished() {
        // False for a null status or any different casing, since TextUtils.equals compares
        // exactly.
        return TextUtils.equals(status, STATUS_PUBLISHED);
    }

}
