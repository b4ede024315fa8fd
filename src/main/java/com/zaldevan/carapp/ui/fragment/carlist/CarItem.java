/*
 * Wraps either a listing record or a recommended-car record into one list-row model. It copies the
 * source fields and builds the display strings (licensed date, mileage text and time span) once,
 * at construction, so every getter just returns a stored value. Listing rows are built through
 * create or createList. The protected recommend constructor fills fewer fields, so down payment,
 * guide doc, sold price and display date stay at 0 or null for those rows. Position and the
 * new-icon flag are the only fields that setters change after construction.
 */
package com.zaldevan.carapp.ui.fragment.carlist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.CarInfo;
import com.zaldevan.carapp.model.CarTag;
import com.zaldevan.carapp.model.recommend.RecommendCarModel;
import com.zaldevan.carapp.model.recommend.RecommendListType;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.util.DateUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarItem implements RecommendListType, ListedCar {

    private List<CarTag> tags;
    private List<String> searchImageUrls;
    private String formattedLicensedDate;
    private String formattedMileage;
    /**
     * For listing rows this is true when the publish time is less than two days old. Recommended
     * rows start at false, and setNewIconVisible can change either kind.
     */
    private boolean newIconVisible;
    private String logId;
    private String traffic;
    private boolean currentCity;
    /**
     * Listing rows are never sold. Only the recommend constructor can set this to true.
     */
    private boolean sold;

    private String carId;
    private String title;
    private float price;
    private String city;
    private String dfrInfo;
    private float discount;
    @Nullable
    private String licensedCity;
    /**
     * Never set by either constructor. It stays 0 until a caller uses setPosition.
     */
    private int position;
    /**
     * Only the recommend constructor assigns this, so listing rows keep 0.
     */
    private int listType;

    // 首付
    private float downPayment;

    @Nullable
    private String guideDoc;
    private double soldPrice;
    @Nullable
    private String displayDate;

    @Override
    public int getModelType() {
        return 3;
    }

    private CarItem(@NonNull CarInfo carInfo) {
        tags = carInfo.getTags();
        searchImageUrls = carInfo.getSearch_image_url();
        formatLicensedDate(carInfo.licensed_date);
        formatMileage(carInfo.mileage);
        newIconVisible = isPublishedRecently(carInfo.publish_time);
        logId = carInfo.getLog_id();
        traffic = carInfo.getTraffic();
        currentCity = carInfo.isCurrentCity();

        carId = carInfo.id;
        title = carInfo.title;
        price = carInfo.price;
        city = carInfo.city;
        discount = carInfo.discount;
        sold = false;
        downPayment = carInfo.down_payment;
        licensedCity = carInfo.licensed_city;
        guideDoc = carInfo.guide_doc;
        soldPrice = carInfo.sold_price;

        // Built from both the publish time and the sold date. Only listing rows get a value;
        // recommended rows keep null.
        displayDate = DateUtil.formatTimeSpan(carInfo.publish_time, carInfo.getSold_date());
    }

    // 推荐车源
    protected CarItem(@NonNull RecommendCarModel recommendCarModel, int listType) {
        this.listType = listType;
        tags = recommendCarModel.getTags();
        searchImageUrls = recommendCarModel.getSearch_image_url();
        formatLicensedDate(recommendCarModel.licensed_date);
        formatMileage(recommendCarModel.mileage);

        newIconVisible = false;
        // This is an exact, case-sensitive string match. A null field or "TRUE" both give false.
        sold = TextUtils.equals(recommendCarModel.sold, "true");
        carId = recommendCarModel.id;
        title = recommendCarModel.title;
        price = recommendCarModel.price;
        city = recommendCarModel.city;
        // Worked out by comparing the row's city with the current location city, because the
        // recommend model does not supply the flag. A null city never matches a non-null location
        // city.
        currentCity = TextUtils.equals(city, LocationUtil.getCityOrDefault());
        dfrInfo = recommendCarModel.getDfr();
        logId = recommendCarModel.getLog_id();
        traffic = recommendCarModel.getTraffic();
        discount = recommendCarModel.getDiscount();

        licensedCity = recommendCarModel.licensed_city;
    }

    private void formatLicensedDate(String licensedDate) {
        formattedLicensedDate = FormatUtils.formatDateChinese(licensedDate);
    }

    private void formatMileage(float mileage) {
        // The pattern comes from string resources and is applied with the default locale. For
        // example, a mileage of 3.5 fills the pattern's float slot with 3.5.
        formattedMileage = String.format(DisplayUtils.getString(R.string.common_mileage_pattern), mileage);
    }

    @Override
    public List<CarTag> getTags() {
        return tags;
    }

    public List<String> getSearchImageUrls() {
        return searchImageUrls;
    }

    @Override
    public String getFormatLicensedDate() {
        return formattedLicensedDate;
    }

    @Override
    public String getFormatMileage() {
        return formattedMileage;
    }

    @Override
    public boolean isNewIconVisible() {
        return newIconVisible;
    }

    public String getLogId() {
        return logId;
    }

    public String getTraffic() {
        return traffic;
    }

    public String getDfrInfo() {
        return dfrInfo;
    }

    public boolean isCurrentCity() {
        return currentCity;
    }

    public String getId() {
        return carId;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public String getCarID() {
        // Returns the same id as getId.
        return carId;
    }

    public String getCity() {
        return city;
    }

    @Nullable
    public String getGuideDoc() {
        return guideDoc;
    }

    @Override
    public String getImageUrl() {
        // The first search image acts as the cover. A null or empty list gives null rather than
        // throwing.
        return (searchImageUrls == null || searchImageUrls.isEmpty()) ? null : searchImageUrls.get(0);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getListType() {
        return listType;
    }

    @Override
    public String getCityInfo(@Nullable CarListLabels labels) {
        // Returns "" when labels is null or its city check rejects this row. If the check passes
        // and this row has no city, the labels' all-city text is returned instead.
        return labels != null && labels.matchesCity(this) ? (TextUtils.isEmpty(city) ? labels.getAllCityLabel() : city) : "";
    }

    @Override
    public float getDiscount() {
        return discount;
    }

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which stays below the int maximum of about 2.147
     * billion, so the product does not overflow.
     */
    private final static int TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000;

    public static boolean isPublishedRecently(String publishDateStr) {
        boolean result = false;
        //不为空，且日期长度不小于10
        if (!TextUtils.isEmpty(publishDateStr) && publishDateStr.length() >= 10) {
            Date publishDate = FormatUtils.parseDate(publishDateStr, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            if (publishDate != null) {
                // For example, a time 47 hours old is 169,200,000 ms behind now, which is below
                // the limit, so the result is true. A publish time in the future gives a negative
                // difference, which also counts as recent. A parse failure (null) leaves the
                // result false.
                result = System.currentTimeMillis() - publishDate.getTime() < TWO_DAYS_MS;
            }
        }
        return result;
    }

    public static CarItem create(CarInfo carInfo) {
        return new CarItem(carInfo);
    }

    @NonNull
    public static List<CarItem> createList(@Nullable List<CarInfo> carInfos) {
        List<CarItem> list = new ArrayList<>();
        if (carInfos != null) {
            for (CarInfo carInfo : carInfos) {
                list.add(create(carInfo));
            }
        }
        return list;
    }

    public void setNewIconVisible(boolean newIconVisible) {
        this.newIconVisible = newIconVisible;
    }

    @Override
    public boolean isSold() {
        return sold;
    }

    public float getDownPayment() {
        return downPayment;
    }

    @Nullable
    public String getLicensedCity() {
        return licensedCity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getSoldPrice() {
        return soldPrice;
    }

    @Nullable
    public String getDisplayDate() {
        return displayDate;
    }

}
