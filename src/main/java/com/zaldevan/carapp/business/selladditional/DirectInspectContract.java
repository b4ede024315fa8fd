package com.zaldevan.carapp.business.selladditional;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.PresenterLifecycle;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

import java.util.List;

/**
 * Holder for the view and presenter interfaces of two sell screens. Only the DirectInspect pair is
 * used by DirectInspectFragment.
 */
public class DirectInspectContract {
    public interface SellDetailView extends BaseView {
        void setDistrictAndStreet(String district, String street);

        void setTimeText(String timeLabel);

        void setHintText(CharSequence store);

        void setErrorText(@Nullable String errorText);

        void showPickerResult(String date, String time);

        void setTitleText(String title);

        void setSubtitle(@Nullable String subtitle);

        void showToast(String text);

        void setRefreshing(boolean refreshing);

        void showProgress();

        void hideProgress();

        void showWarning(String content);

        void setVisible(boolean b);

        void setLoading(boolean loading);

        void setCallEnabled(boolean b);

        void openUrl(String dataCheckUrl);

        void setSwitchChecked(boolean b);

        void setAddressText(CharSequence address);

        void setTimeSelection(@Nullable String enableId, @Nullable String disableId, int which, int color);
    }

    public interface SellDetailPresenter extends PresenterLifecycle<SellDetailView> {
        @Nullable
        String getMobileNumber();

        void setMobileNumber(@Nullable String number);

        @Nullable
        String getAddress();

        void setAddress(String address);

        @Nullable
        String getAppointTime();

        @Nullable
        String getStreetName();

        void setAppointTime(String time);

        void setCityAndDistrict(String city, String district);

        void loadInitialData();

        void submitSellInfo();


        String getCity();
        boolean isAgreed();

        void setAgreed(boolean newState);

        void setStreetInfo(@Nullable String stretId, @Nullable String streetName);

        void setCity(@Nullable String cityName);

        void setCityAndPhone(@Nullable String cityName, @Nullable String phone);

        void setAppointment(@Nullable String telTime, @Nullable String checkTime, @Nullable String checkAddress, int which);

        void setPhone(@Nullable String phone);

        void setStreet(@NonNull String stretId);

        void setTuancheInfo(@Nullable TuancheInfo tuanche);

        TuancheInfo getTuancheInfo();

        void startInspect();

        void release();

        String getPhone();

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);
    }

    /**
     * Driven by DirectInspectFragment, which calls attachView after the view is set up and
     * detachView in onDestroy.
     */
    public interface DirectInspectPresenter extends PresenterLifecycle<DirectInspectView> {
        void submit();

        void setContactInfo(String mobile, String city);

        void saveState(Bundle outState);

        /**
         * May receive null on first creation, because the fragment forwards onViewStateRestored's
         * bundle unchanged.
         */
        void restoreState(Bundle savedInstanceState);

        void chooseLocation();

        void selectAddress(MapSuggestionData.Suggestion mSelectedSuggestion);

        /**
         * The fragment passes null here on every resume, after reloading the time items.
         */
        void selectTime(@Nullable InspectTimeItem timeItem);

        @NonNull
        List<InspectTimeItem> getTimeItems();

        void setCallCenterChecked(boolean checked);

        List<DistrictItem> getDistricts();

    }

    public interface DirectInspectView extends BaseView {
        /**
         * In the fragment, this only redraws the time grid from the adapter's current items.
         */
        void isReady();

        void setAppointTime(String date);

        void setExtraAddress(CharSequence address);

        void setDistrictText(String selectedDistrictName);

        void showDialog(@NonNull DialogContentProvider dialog);

        /**
         * time may be null. All three values are sent as query parameters of the certification
         * route.
         */
        void navigateToCertification(String phone, @Nullable String time, String address);

        void startLogin(String phone, LoginDialog.LoginDialogListener listener);

        void setSubmitLoading(boolean submitLoading);

        void finishPage();

        void setCallCenterSelected(boolean isSelected);

    }

    /**
     * value is fixed at construction, while label stays mutable.
     */
    @SuppressWarnings("Unused")
    static class LabeledValue {
        public final String value;

        public String label;

        public LabeledValue(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
