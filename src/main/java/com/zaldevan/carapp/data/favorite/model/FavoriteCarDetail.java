/*
 * Extends the favorite entry with listing details so one object can serve as a listed car, a sold
 * car and a notice row. Validation first runs the parent check, then requires an image URL, a
 * title, a licensed date and non-NaN price and mileage. It then fills the image fields so
 * getImageUrl has a value. Most getters return fields directly; a few format them or return fixed
 * values.
 */
package com.zaldevan.carapp.data.favorite.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCar;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.view.adapter.favorite.NoticeViewHolder.NoticeData;

import java.util.List;

/**
 * 收藏详情
 */
@NoProguard
public final class FavoriteCarDetail extends FavoriteCar
        implements ValidatableModel, ListedCar, SoldCar, NoticeData {

    public double price;

    private double sold_price;

    public String search_image_url;

    private String image_url;

    public String title;

    public String licensed_date;

    public double mileage;

    public int type;

    private String notice_title;

    private String notice_content;

    private float discount;

    private List<CarTag> tags;

    public FavoriteCarDetail(String id, String action_id, String sold) {
        super(id, action_id, sold);
    }

    @Override
    public boolean checkModelDataVaild() {
        // The parent check runs first and also turns a null id or action_id into an empty string;
        // through short-circuiting, later checks are skipped once one fails. result is taken
        // before the fills below, so a search_image_url of "" (not null) fails the check even when
        // image_url is set.
        boolean result = super.checkModelDataVaild()
                && !TextUtils.isEmpty(search_image_url == null ? image_url : search_image_url)
                && !TextUtils.isEmpty(title)
                && !Double.isNaN(price)
                && !TextUtils.isEmpty(licensed_date)
                && !Double.isNaN(mileage);
        // A null search_image_url is checked as image_url and then filled from it. An empty
        // image_url becomes "" first.
        if (TextUtils.isEmpty(image_url)) {
            image_url = "";
        }
        if (search_image_url == null) {
            search_image_url = image_url;
        }
        // The fills above run whether or not result is true.
        return result;
    }

    @Override
    public String toString() {
        // Fields are joined with semicolons in a fixed order: id, search image, title, price,
        // licensed date, mileage, type, action_id, sold, image_url.
        return (id + ";" + search_image_url + ";" + title + ";" + price
                + ";" + licensed_date + ";" + mileage + ";" + type + ";" + action_id + ";" + sold + ";" + image_url);
    }

    /**
     * 获取车辆缩略图URL
     *
     * @return 车辆缩略图URL
     */
    @Override
    public String getImageUrl() {
        // Returns search_image_url, which after validation holds image_url when it arrived as
        // null.
        return search_image_url;
    }

    /**
     * 获取车辆标题
     *
     * @return 车辆标题
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * 获取城市
     *
     * @param labels {@link CarListLabels}
     * @return 城市
     */
    @Override
    public String getCityInfo(@Nullable CarListLabels labels) {
        return "";
    }

    /**
     * 获取格式化后的上牌日期
     *
     * @return 格式化后的上牌日期
     */
    @Override
    public String getFormatLicensedDate() {
        return FormatUtils.formatDateChinese(licensed_date);
    }

    /**
     * 获取格式化后的里程
     *
     * @return 格式化后的里程
     */
    @Override
    public String getFormatMileage() {
        // Appends the unit to the raw double, so 3.5 gives "3.5万公里" and 3.0 gives "3.0万公里".
        return mileage + "万公里";
    }

    /**
     * 是否显示"new"标志
     *
     * @return 是否显示"new"标志
     */
    @Override
    public boolean isNewIconVisible() {
        return false;
    }

    @Override
    public boolean isSold() {
        return TextUtils.equals(sold, "true");
    }

    /**
     * 获取优惠金额
     *
     * @return 优惠金额
     */
    @Override
    public float getDiscount() {
        return discount;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    @Nullable
    @Override
    public List<CarTag> getTags() {
        return tags;
    }

    /**
     * 获取车价
     *
     * @return 车价
     */
    @Override
    public float getPrice() {
        // Narrowed from the stored double to float, which can drop precision for large or finely
        // divided values.
        return (float) price;
    }

    /**
     * 获取售出价格
     *
     * @return 售出价格
     */
    @Override
    public double getSoldPrice() {
        return sold_price;
    }

    /**
     * 获取车子ID
     *
     * @return 车子ID
     */
    @Override
    public String getCarID() {
        return id;
    }

    /**
     * 获取车辆类型
     *
     * @return 车辆类型
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getNoticeTitle() {
        return notice_title;
    }

    @Override
    public String getNoticeContent() {
        return notice_content;
    }

    public String getTypeDesc() {
        return String.valueOf(type);
    }

}
