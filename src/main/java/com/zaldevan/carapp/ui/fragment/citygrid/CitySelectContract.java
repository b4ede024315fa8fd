/*
 * Defines the two sides of the city-selection screen: the view can open the full city list and
 * show a car count, and the presenter receives confirm, licensed-city and selection-change
 * callbacks from that screen.
 */
package com.zaldevan.carapp.ui.fragment.citygrid;

import android.app.Activity;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.PresenterLifecycle;

import java.util.Set;

public interface CitySelectContract {

    interface View2 extends BaseView {
        /**
         * Returns the host activity, or null when there is none.
         */
        Activity isReady();

        void showCompleteCityList();

        void showCarCount(int carNumber);
    }

    interface Presenter extends PresenterLifecycle<View2> {
        void onConfirm();

        void onLicenseCityClick(String cityName);

        /**
         * fromUser tells the presenter whether the change came from an explicit pick, which it
         * saves at once, or from an automatic choice, which waits for onConfirm.
         */
        void onLicenseCityChanged(String cityName, boolean fromUser);

        void onSelectedCitiesChanged(Set<String> cities);
    }
}
