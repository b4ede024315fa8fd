/*
 * Declares the view and presenter contracts for the sell-detail and direct-inspection screens.
 * Each view interface lists what a presenter may ask its screen to show, and each presenter
 * interface lists what the screen reports back. Attaching and detaching come from
 * PresenterLifecycle. DirectInspectFragment implements DirectInspectView and drives a
 * DirectInspectPresenter. It forwards taps to the presenter and hands it the state Bundle on save
 * and restore. LabeledValue pairs a display label with a value.
 */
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

public class DirectInspectContract {
    /**
     * Screen side of the sell-detail form; the nullable show methods accept a missing value for a
     * field.
     */
    public interface SellDetailView extends BaseView {
        /**
         * The plan row is offered only where tuanche new cars are sold.
         */
        void showTuancheEntry(boolean visible);

        void showCarModel(@Nullable String carModel);

        void showLicensedCity(@Nullable String cityName);

        void showLicensedDate(@Nullable String licensedDate);

        void showCarCondition(@Nullable String condition);

        void showBuyPlan(CharSequence plan);

        /**
         * The tuanche new-car brand row and its notice.
         */
        void showTuancheInfoEntry(boolean visible);

        void showLastTransferDate(@Nullable String transferDate);

        void showTransferCount(String times);

        void showLastTransferDateEntry(boolean visible);

        void showCarCity(@Nullable String city);

        void showLicensedCityEntry(boolean visible);

        void showTuancheInfo(CharSequence tuanche);

        /**
         * Year and month arrive as separate non-null strings rather than as one formatted date.
         */
        void setLicensedDate(@NonNull String year, @NonNull String month);

        void onSubmitFailed();

        void onSubmitSuccess();

        void showLoading(boolean loading);

        void showBrandPicker(String brand, String series);

        /**
         * Province and city are nullable. The request code and title resource are passed through
         * with each picker request.
         */
        void showCityPicker(@Nullable String province, @Nullable String city, int requestCode, int titleResId);
    }

    /**
     * Presenter for the sell-detail form, exposing setters the screen calls as the user fills
     * fields and getters for the current values.
     */
    public interface SellDetailPresenter extends PresenterLifecycle<SellDetailView> {
        @Nullable
        String getMobileNumber();

        void setMobileNumber(@Nullable String number);

        @Nullable
        String getAddress();

        void setRemark(String remark);

        @Nullable
        String getAppointTime();

        @Nullable
        String getStreet();

        void setAppointTime(String time);

        void setCityAndDistrict(String city, String district);

        void loadInitialData();

        void submitSellInfo();


        String getCity();
        boolean isAgreed();

        void setAgreed(boolean newState);

        void setStreetInfo(@Nullable String stretId, @Nullable String streetName);

        void setVehicleType(String mileage);

        void setSellPhone(@Nullable String phone);

        void setCityAndPhone(@Nullable String cityName, @Nullable String phone);

        void setAppointment(@Nullable String telTime, @Nullable String checkTime, @Nullable String checkAddress, int which);

        void setPhone(@Nullable String phone);

        void setStreet(@NonNull String stretId);

        void setTuancheInfo(@Nullable TuancheInfo tuanche);

        TuancheInfo getTuancheInfo();

        void startInspect();

        void release();

        String getPhone();

        /**
         * Persists the form into the activity's state Bundle so that restoreState can rebuild it
         * after the screen is recreated.
         */
        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);
    }

    /**
     * Presenter for direct inspection. DirectInspectFragment calls submit from the submit button,
     * chooseLocation from the map button, and selectAddress from the suggestion dialog. It calls
     * selectTime on a grid tap and with null on resume. It calls setCallCenterChecked(true) after
     * the user confirms the call-center dialog.
     */
    public interface DirectInspectPresenter extends PresenterLifecycle<DirectInspectView> {
        void submit();

        void setContactInfo(String mobile, String city);

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);

        void chooseLocation();

        void selectAddress(MapSuggestionData.Suggestion mSelectedSuggestion);

        /**
         * Null is passed by the fragment each time it resumes, right after reloading the slots.
         */
        void selectTime(@Nullable InspectTimeItem timeItem);

        /**
         * Never null, so the fragment can hand the result straight to the time adapter.
         */
        @NonNull
        List<InspectTimeItem> getTimeItems();

        void setCallCenterChecked(boolean checked);

        /**
         * Districts as picker groups, each holding its streets as options.
         */
        List<DistrictItem> getDistricts();

    }

    public interface DirectInspectView extends BaseView {
        /**
         * In DirectInspectFragment this only redraws the time grid from the adapter's current
         * items.
         */
        void isReady();

        void setAppointTime(String date);

        void setExtraAddress(CharSequence address);

        void setDistrictText(String selectedDistrictName);

        void showDialog(@NonNull DialogContentProvider dialog);

        /**
         * Time may be null; it is added to the route URI as a query parameter either way.
         */
        void navigateToCertification(String phone, @Nullable String time, String address);

        void startLogin(String phone, LoginDialog.LoginDialogListener listener);

        void setSubmitLoading(boolean submitLoading);

        void finishPage();

        void setCallCenterSelected(boolean isSelected);

    }

    /**
     * Label is mutable while value is fixed at construction.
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
