/*
 * Declares both sides of the bid page. BidView holds the display and navigation calls that the
 * presenter makes, and Presenter receives the user's clicks, selections and chosen price, with its
 * view attached through PresenterLifecycle.
 */
package com.zaldevan.carapp.business.c2additional;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.PresenterLifecycle;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.c2additional.result.SeeCarResult;
import com.zaldevan.carapp.business.selladditional.InspectTimeItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * 出价页面的 contract
 */
public interface BidContract {

    interface BidView extends BaseView {

        void showCarImage(String url);

        /**
         * 显示车辆名称
         */
        void showCarTitle(String title);

        void showCarAddress(String address);

        void showCarPrice(double carPrice);

        void showNotice(int noticeTextId);

        /**
         * Loads the item list from Presenter.getInspectTimes, while notifyInspectTimesChanged only
         * redraws the items already held.
         */
        void bindInspectTimes();

        /**
         * The chosen city comes back through Presenter.onCitySelected.
         */
        void openCitySelect(@Nullable String licensedProvince,
                            @Nullable String licensedCity);

        void notifyInspectTimesChanged();

        void setCallCenterSelected(boolean selected);

        void showLicensedCity(@Nullable String licensedCity);

        void showResult(SeeCarResult result);

        void setSubmitProgressing(boolean progressing);

        void showAddress(String address);
    }

    interface Presenter extends PresenterLifecycle<BidView> {

        void setIntentInfo(IntentInfo intentInfo);

        List<InspectTimeItem> getInspectTimes();

        void onCallCenterClick();

        void onCitySelected(String licensedProvince, String licensedCity);

        void onCityClick();

        void onInspectTimeClick(@Nullable InspectTimeItem item);

        void onAddressSelected(String address, double lat, double lng);

        void onSubmitClick();

        /**
         * BidPriceManager calls this with the price of the slider's right thumb each time it
         * moves.
         */
        void onPriceChanged(BigDecimal price);
    }

}
