/*
 * Caches the list-page label strings, which are read once per instance through DisplayUtils. It
 * also keeps the city used to decide whether a car's city text should appear. The city starts as
 * LocationUtil's current or default city and can be replaced with setCity. matchesCity passes it,
 * together with the item's current-city flag, to the static isCityMatched.
 */
package com.zaldevan.carapp.presenter;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LocationUtil;

/**
 * 标识View层显示所需要使用的文字
 */
public class CarListLabels {

    @NonNull
    private final String priceLabel = DisplayUtils.getString(R.string.list_item_price);
    @NonNull
    private final String carInfoLabel = DisplayUtils.getString(R.string.list_item_car_info);

    // 显示在车辆信息位置的描述
    @NonNull
    private final String smallImageCarInfoLabel = DisplayUtils.getString(R.string.list_item_small_image_car_info);

    @NonNull
    private final String allCityLabel = DisplayUtils.getString(R.string.city_default_all);


    private String city;

    public CarListLabels() {
        city = LocationUtil.getCityOrDefault();
    }

    public boolean matchesCity(@NonNull CarItem item) {
        return isCityMatched(item.isCurrentCity(), city);
    }

    /**
     * Returns true, meaning the city should be shown, when any one of these holds: the car is not
     * in the current city, the city equals the all-cities option, the city filter contains that
     * option, or more than one city filter is set. For example, a current-city car with a single
     * ordinary city filter yields false.
     */
    public static boolean isCityMatched(boolean isCurrentCity, String city) {
        boolean shouldShowCity;
        String allCity = ResourceStrings.getInstance().getString(R.string.city_default_all);
        FilterManager filterManager = FilterManager.getInstance();
        shouldShowCity = !isCurrentCity || city.equals(allCity) || filterManager.hasFilterValue(Filter.FilterType.FILTER_CITY, allCity) || filterManager.countOfType(Filter.FilterType.FILTER_CITY) > 1;
        return shouldShowCity;
    }

    public String getCity() {
        return city;
    }


    public void setCity(String city) {
        this.city = city;
    }


    @NonNull
    private final String originPriceTemplate = DisplayUtils.getString(R.string.fav_origin_price_template);

    @NonNull
    public String getPriceLabel() {
        return priceLabel;
    }

    @NonNull
    public String getCarInfoLabel() {
        return carInfoLabel;
    }

    @NonNull
    public String getSmallImageCarInfoLabel() {
        return smallImageCarInfoLabel;
    }

    // 城市的默认全部选项文字
    @NonNull
    public String getAllCityLabel() {
        return allCityLabel;
    }

    @NonNull
    public String getOriginPriceTemplate() {
        return originPriceTemplate;
    }
}
