/*
 * Bargain record that is both stored as a table row through ActiveAndroid annotations and shown as
 * a row in the bargain list. getModelType picks one of three item view types from the sold flag
 * and the sold price. checkModelDataVaild decides whether the manager keeps the record. The
 * ListedCar and SoldCar methods feed list rendering from the same fields. The sold state is the
 * string field sold, and it counts as sold only when it equals "true" exactly.
 */
package com.zaldevan.carapp.model.bargain;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.model.AbstractModel;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCar;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.List;

/**
 * ActiveAndroid maps this class to the named table and uses _id as its own key column, so the
 * server id below is stored as an ordinary column.
 */
@Table(name = "rrc_bargain_record", id = "_id")
@NoProguard
public class BargainListItemModel extends AbstractModel implements BargainListType, ListedCar, SoldCar {
    // 最多的议价次数
    private static final int MAX_OFFER_COUNT = 9999;

    /**
     * Unique column: two stored rows cannot share the same server id.
     */
    @Column(unique = true)
    private String id;

    @Column
    private String title;

    @Column
    private float price;

    /**
     * A value of zero or less on a sold record means no deal price, which changes its view type.
     */
    @Column
    private float sold_price;

    @Column
    private String sold;

    @Column
    private String search_image_url;

    @Column
    private String licensed_date;

    @Column
    private float mileage;

    @Column
    private String city;

    // 上次议价价格
    @Column
    private float last_offer;

    // 优惠
    @Column
    private float discount;

    /**
     * Raw count as received; the getter caps it at MAX_OFFER_COUNT.
     */
    @Column
    private int offer_count;

    // 意向状态
    @Column
    private int intent_status;

    /**
     * Example: sold "true" with sold_price 12.5 gives SOLD_OUT, and sold "true" with 0 gives
     * UNSHELVE. Any other sold value, including null or "TRUE", gives ON_SOLD.
     */
    @Override
    public int getModelType() {
        // 判断是否已售出
        if (!TextUtils.equals(sold, "true")) {
            // 未售出
            return BargainListType.BARGAIN_LIST_TYPE_ITEM_ON_SOLD;
        }
        // 已售出时，有成交价与无成交价分别处理
        return this.sold_price > 0 ? BargainListType.BARGAIN_LIST_TYPE_ITEM_SOLD_OUT : BargainListType.BARGAIN_LIST_TYPE_ITEM_UNSHELVE;
    }

    public String getID() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLicensed_date() {
        return licensed_date;
    }

    public void setLicensed_date(String licensed_date) {
        this.licensed_date = licensed_date;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getLast_offer() {
        return last_offer;
    }

    public void setLast_offer(float last_offer) {
        this.last_offer = last_offer;
    }

    public float getSold_price() {
        return sold_price;
    }

    public void setSold_price(float sold_price) {
        this.sold_price = sold_price;
    }

    public String getSearch_image_url() {
        return search_image_url;
    }

    public void setSearch_image_url(String search_image_url) {
        this.search_image_url = search_image_url;
    }

    public String getSold() {
        return sold;
    }

    public void setSold(String sold) {
        this.sold = sold;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public float getDiscount() {
        return discount;
    }

    public int getOffer_count() {
        // Caps the count for display: 12000 returns 9999, while 42 returns 42. Negative values
        // pass through unchanged.
        return offer_count <= MAX_OFFER_COUNT ? offer_count : MAX_OFFER_COUNT;
    }

    public int getIntent_status() {
        return intent_status;
    }

    @Override
    public void addExtraInfo() {

    }

    @Override
    public boolean checkModelDataVaild() {
        // NaN is rejected for the float fields but zero is not, so a record with price 0 still
        // passes. sold must be non-empty, but any text is accepted here. discount, city,
        // offer_count and intent_status are not checked.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(search_image_url)
                && !TextUtils.isEmpty(title) && !Float.isNaN(price)
                && !Float.isNaN(sold_price) && !Float.isNaN(last_offer)
                && !TextUtils.isEmpty(licensed_date) && !Float.isNaN(mileage) && !TextUtils.isEmpty(sold);
    }


    @Override
    public String getImageUrl() {
        return search_image_url;
    }

    @Override
    public String getFormatLicensedDate() {
        return FormatUtils.formatDateChinese(licensed_date);
    }

    @Override
    public String getFormatMileage() {
        // The raw float is printed, so 3.5 yields "3.5万公里" and 3 yields "3.0万公里".
        return mileage + "万公里";
    }

    @Override
    public boolean isSold() {
        // Uses the same test as getModelType, so this is true exactly for the SOLD_OUT and
        // UNSHELVE view types.
        return TextUtils.equals(sold, "true");
    }

    @Override
    public double getSoldPrice() {
        // Widened from float to double to match the SoldCar contract.
        return sold_price;
    }

    @Override
    public String getCarID() {
        // Same value as getID.
        return id;
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels pageLabels) {
        // Always empty, whatever pageLabels holds, even though city is stored.
        return "";
    }

    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Nullable
    @Override
    public List<CarTag> getTags() {
        // Always null, so callers must handle a missing tag list.
        return null;
    }
}
