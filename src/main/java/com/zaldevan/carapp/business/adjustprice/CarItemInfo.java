/*
 * Wraps an AdjustPriceItem behind the SoldCar interface so that SoldCarViewHolder can bind it.
 * Each getter reads the wrapped item at call time instead of copying its values.
 */
package com.zaldevan.carapp.business.adjustprice;

import com.zaldevan.carapp.presenter.SoldCar;

class CarItemInfo implements SoldCar {

    private final AdjustPriceItem item;

    public CarItemInfo(AdjustPriceItem item) {
        this.item = item;
    }

    @Override
    public String getImageUrl() {
        return item.getImageUrl();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    @Override
    public String getFormatLicensedDate() {
        return item.getFormatLicensedDate();
    }

    @Override
    public String getFormatMileage() {
        return item.getFormatMileage();
    }

    @Override
    public boolean isSold() {
        return item.isSold();
    }

    @Override
    public float getPrice() {
        // The double price is narrowed to the float that SoldCar requires, so very precise values
        // can lose digits.
        return (float) item.getPrice();
    }

    @Override
    public String getCarID() {
        // This interface method is spelled getCarID and maps to the item's getCarId.
        return item.getCarId();
    }

    @Override
    public double getSoldPrice() {
        return item.getSoldPrice();
    }
}
