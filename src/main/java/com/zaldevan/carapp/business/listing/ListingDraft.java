/*
 * Mutable holder for filter input: a selected flag, optional brand and series, price and year
 * bounds, and a keyword.
 */
package com.zaldevan.carapp.business.listing;

import android.support.annotation.Nullable;

public class ListingDraft {

    /**
     * Starts false until setSelected is called.
     */
    private boolean selected = false;
    @Nullable
    private String brand;
    @Nullable
    private String series;
    /**
     * Both bounds default to 0, and the setters accept any value without checking that min is at
     * most max.
     */
    private int minPrice, maxPrice;
    /**
     * Year bounds default to 0 and are not checked against each other.
     */
    private int minYear,maxYear;
    /**
     * Null until set.
     */
    private String keyword;

    public boolean getSelected(){
        return selected;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    @Nullable
    public String getBrand() {
        return brand;
    }

    public void setBrand(@Nullable String brand) {
        this.brand = brand;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinYear() {
        return minYear;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Nullable
    public String getSeries() {
        return series;
    }

    public void setSeries(@Nullable String series) {
        this.series = series;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

}
