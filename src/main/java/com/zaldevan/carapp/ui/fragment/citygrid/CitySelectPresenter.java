/*
 * Turns the screen's city choices into stored location settings and car-count requests. A licensed
 * city change is held in pendingCity and fromUser. An explicit pick is saved at once, while other
 * changes wait for onConfirm. Each selection change builds a city filter and asks CarNumCtrl for a
 * matching car count, and the result goes to the view only while one is attached. The selected set
 * is stored as well, and onConfirm saves it.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.MultiValueFilter;
import com.zaldevan.carapp.data.httpdataCtrl.CarNumCtrl;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LocationUtil;

import java.util.Map;
import java.util.Set;

public class CitySelectPresenter implements CitySelectContract.Presenter {

    private CitySelectContract.View2 view;
    private String pendingCity;
    private boolean fromUser;
    /**
     * Stays null until the first selection change, so a confirm without any change does not save
     * the selection again.
     */
    private Set<String> selectedCities;
    private final int selectFrom;

    public CitySelectPresenter(int selectFrom) {
        this.selectFrom = selectFrom;
    }

    @Override
    public void attachView(CitySelectContract.View2 view) {
        this.view = view;
        // Requests an initial count for the stored selection as soon as a view is attached.
        applyCityFilter(LocationUtil.getSelectCarCitiesOrDefault());
    }

    @Override
    public void detachView(CitySelectContract.View2 view) {
        this.view = null;
    }

    @Override
    public void onLicenseCityClick(String cityName) {
        if (view != null)
            view.showCompleteCityList();
    }

    @Override
    public void onLicenseCityChanged(String cityName, boolean fromUser) {
        pendingCity = cityName;
        this.fromUser = fromUser;
        if (fromUser) {
            saveLocation();
        }
    }

    @Override
    public void onSelectedCitiesChanged(Set<String> cities) {
        selectedCities = cities;
        applyCityFilter(cities);
    }

    private void applyCityFilter(Set<String> cities) {
        if (CollectionUtils.isEmpty(cities)) {
            if (view != null) {
                // With no cities selected, the count shown is Integer.MAX_VALUE rather than a
                // fetched value.
                view.showCarCount(Integer.MAX_VALUE);
            }
        } else {
            Filter filter = new MultiValueFilter(Filter.FilterType.FILTER_CITY);
            for (String city : cities) {
                filter.addValue(Filter.FilterType.FILTER_CITY, city, new FilterInfo(city));
            }
            Map<String, String> filterMap;
            // When selectFrom is 0, only the city values are used. Otherwise the city filter
            // replaces the one in the shared FilterManager, and the full combined map is sent, so
            // other active filters also narrow the count.
            if (selectFrom == 0) {
                filterMap = filter.getValueMap();
            } else {
                FilterManager.getInstance().replaceFilter(filter);
                filterMap = FilterManager.getInstance().getValueMap();
            }
            // If the map has no city value, the default city name is filled in, so the count
            // request always names a city.
            if (TextUtils.isEmpty(filterMap.get("city"))) {
                filterMap.put("city", LocationUtil.DEFAULT_CITY_NAME);
            }
            CarNumCtrl.fetchCarNumFound(filterMap, new ResponseCallback<Integer>() {
                @Override
                public void onResult(@Nullable Integer data) {
                    // A failed request reports null and shows a count of 0.
                    showCarCount(data == null ? 0 : data);
                }

                @Override
                public void onFailure(@Nullable String errorMsg) {
                    showCarCount(0);
                }
            });
        }
    }

    private void showCarCount(int carNumber) {
        // Responses can arrive after detachView, and those are dropped here.
        if (view != null) {
            view.showCarCount(carNumber);
        }
    }

    @Override
    public void onConfirm() {
        saveLocation();
        // An empty or never-changed selection is not written.
        if (!CollectionUtils.isEmpty(selectedCities)) {
            LocationUtil.updateSelectCarCities(selectedCities, 3);
        }
    }

    private void saveLocation() {
        // An empty or default city name is never stored. Source code 3 goes with a user pick and 0
        // with any other pick, and the manual flag follows fromUser.
        if (!TextUtils.isEmpty(pendingCity) && !TextUtils.equals(pendingCity, LocationUtil.DEFAULT_CITY_NAME)) {
            LocationUtil.updateCity(pendingCity, fromUser ? 3 : 0);
            LocationUtil.setManualCity(fromUser);
        }
    }
}
