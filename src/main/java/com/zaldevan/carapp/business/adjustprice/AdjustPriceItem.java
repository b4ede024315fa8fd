/*
 * Holds one car in the price-drop list. It is filled by the presenter from the API response, or
 * rebuilt from the cache using a Gson TypeToken for a list of this class. The adapter displays its
 * fields, and CarItemInfo exposes them to the sold-car binder.
 */
package com.zaldevan.carapp.business.adjustprice;

public class AdjustPriceItem {
    private String carId;
    private String title;
    /**
     * Holds the licensed date as received. The adapter passes it through
     * FormatUtils.formatDateChinese before showing it.
     */
    private String formatLicensedDate;
    /**
     * Decides whether the car is placed in the normal section or the sold section when rows are
     * built.
     */
    private boolean sold;
    /**
     * Already formatted with the mileage unit template. It is left null when the mileage from the
     * API is 0 or below.
     */
    private String formatMileage;
    /**
     * Filled from the discount entry's notice title and shown as the discount label; when empty,
     * the label is hidden.
     */
    private String discountPrice;
    /**
     * Kept as a double here. CarItemInfo narrows it to a float for the sold-car binder.
     */
    private double price;
    private double soldPrice;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFormatLicensedDate() {
        return formatLicensedDate;
    }

    public void setFormatLicensedDate(String formatLicensedDate) {
        this.formatLicensedDate = formatLicensedDate;
    }

    public String getFormatMileage() {
        return formatMileage;
    }

    public void setFormatMileage(String formatMileage) {
        this.formatMileage = formatMileage;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public double getSoldPrice() {
        return soldPrice;
    }

    public void setSoldPrice(double soldPrice) {
        this.soldPrice = soldPrice;
    }
}
