/*
 * Records a car the user has scanned, stored in the rrc_scan_record table and shown in car lists
 * through the ListedCar getters. Before saving, addExtraInfo copies the received image_url into
 * the stored search_image_url column, which is the URL that getImageUrl returns. A record is valid
 * only when every text field is non-empty and neither number is NaN.
 */
package com.zaldevan.carapp.model.mine;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.List;

/**
 * 我的 扫描过的车辆 的信息
 */
@NoProguard
@Table(name = "rrc_scan_record", id = "_id")
public final class ScanRecord extends AbstractModel implements ListedCar {

    public static final String TYPE_SCANRECORD = "scanrecord";
    public static final String TYPE_SALE_RELATED = "TYPE_SALE_RELATED";

    @Column
    public String licensed_date;

    @Column
    public double mileage;

    @Column
    public String title;

    @Column
    public String search_image_url;
    /**
     * This is not a column, so it is not stored itself. Its value persists only through
     * search_image_url.
     */
    public String image_url;

    @Column
    public String id;

    @Column
    public double price;

    @Column
    public String sold;

    @Column
    public String type;

    @Column
    private float discount;

    @Override
    public void addExtraInfo() {
        // An existing search_image_url is never overwritten, so image_url only fills a missing
        // one.
        if (search_image_url == null) {
            search_image_url = image_url;
        }
    }

    @Override
    public boolean checkModelDataVaild() {
        return !(
                TextUtils.isEmpty(id)
                        || TextUtils.isEmpty(licensed_date)
                        || Double.isNaN(mileage)
                        || TextUtils.isEmpty(title)
                        || Double.isNaN(price)
                        || TextUtils.isEmpty(search_image_url)
                        || TextUtils.isEmpty(sold)
                        || TextUtils.isEmpty(type)
        );
    }

    @Override
    public String getCarID() {
        return id;
    }

    @Override
    public String getImageUrl() {
        return search_image_url;
    }

    @Override
    public float getPrice() {
        return (float) price;
    }

    @Override
    public boolean isSold() {
        // Only the exact string "true" counts as sold, so "TRUE", "1" or null give false.
        return TextUtils.equals(sold, "true");
    }

    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        // 没有自定义标签
        return null;
    }

    @Override
    public float getDiscount() {
        return discount;
    }

    @Override
    public String getFormatLicensedDate() {
        return FormatUtils.formatDateChinese(licensed_date);
    }

    @Override
    public String getFormatMileage() {
        // Appends the unit to the raw double, so 3.5 gives "3.5万公里" and 3 gives "3.0万公里".
        return mileage + "万公里";
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels carListLabels) {
        return "";
    }

    @Override
    public String getTitle() {
        return title;
    }
}
