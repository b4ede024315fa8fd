/*
 * Immutable comparison-list item built from a CompareCarDetail and served to list adapters through
 * the ListedCar and SoldCar interfaces. The constructor converts each display value once: it
 * formats the licensing date, turns mileage into text and narrows price and discount to float. The
 * getters then only return those stored values. City text and the new-car icon are fixed to empty
 * and hidden.
 */
package com.zaldevan.carapp.business.compare.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCar;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.List;

/**
 * 车型对比所需要的数据
 * 在列表展示里面的时候需要实现 ListedCar 接口
 * 在列表展示里面车签时需要实现 SoldCar 接口
 */
public class CompareCarItem implements ListedCar, SoldCar {

    /**
     * 车源Id
     */
    public final String carId;

    /**
     * 是否出售，true为已出售
     */
    public final boolean sold;

    /**
     * 标题
     */
    public final String title;

    /**
     * 格式化了的上牌时间
     */
    public final String formatLicensedDate;

    /**
     * 公里数
     * 如12.6万公里
     * 无则为“”
     */
    public final String formatMileage;

    /**
     * 搜索图片地址
     */
    public final String imageUrl;
    /**
     * 车价格
     */
    public final float price;

    /**
     * 二手车成交价
     */
    public final double soldPrice;

    /**
     * 车型直降金额
     */
    public final float discount;

    /**
     * 车源标识
     */
    public final List<CarTag> tags;

    /**
     * 城市
     */
    public final String city;

    /**
     * 品牌名
     */
    public final String brand;

    /**
     * Reads every value from the detail once, so later changes to the detail are not seen, except
     * for the tags list, whose reference is shared.
     */
    public CompareCarItem(@NonNull CompareDataRepository.CompareCarDetail carItem) {
        carId = carItem.id;
        sold = carItem.sold;
        title = carItem.title;
        formatLicensedDate = FormatUtils.formatDateChinese(carItem.licensed_date);
        // A mileage of 0 means no mileage to show, so the string is left empty. Any other value
        // gets the unit suffix appended, so 12.6 becomes "12.6万公里".
        formatMileage = (carItem.mileage == 0 ? "" : (carItem.mileage + "万公里"));
        imageUrl = carItem.search_image_url;
        // The detail's price and discount are narrowed to float because the ListedCar and SoldCar
        // getters return float, while soldPrice keeps double.
        price = (float) carItem.price;
        soldPrice = carItem.sold_price;
        discount = (float) carItem.discount;
        tags = carItem.tags;
        city = carItem.city;
        brand = carItem.brand;
    }

    @Override
    public String toString() {
        // Reads through the getters, so any null id, brand or title prints as "null" rather than
        // throwing.
        return "CarId:" + getCarID() + " brand:" + getBrand() + " title:" + getTitle();
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getFormatLicensedDate() {
        return this.formatLicensedDate;
    }

    @Override
    public String getFormatMileage() {
        return this.formatMileage;
    }

    @Override
    public boolean isSold() {
        return this.sold;
    }

    @Override
    public float getPrice() {
        return this.price;
    }

    @Override
    public String getCarID() {
        return this.carId;
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels carListLabels) {
        return "";
    }

    @Override
    public boolean isNewIconVisible() {
        // Comparison items never show the new icon.
        return false;
    }

    @Override
    public float getDiscount() {
        return this.discount;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        return tags;
    }

    @Override
    public double getSoldPrice() {
        return this.soldPrice;
    }

    public String getBrand() {
        return brand;
    }
}
