/*
 * Collects an inspection appointment for a given phone and city, checks it and submits it through
 * SellRepository. The constructor starts an asynchronous load of the city's districts into
 * `districts`. An empty list means chooseLocation shows no picker and validation does not require
 * a district; a district picked in the dialog comes back through setContactInfo. A time slot and
 * the call-center option exclude each other: selectTime unchecks call center, and checking call
 * center clears the slot. submit turns the slot into an absolute time, validates, posts `info`,
 * and on success either finishes the page or navigates to certification.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.data.sell.DistrictStreetResponse;
import com.zaldevan.carapp.data.sell.SellRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DataFormatUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.dialog.PriceFilterDialogContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;
import rx.Subscriber;

public class DirectInspectPresenter implements DirectInspectContract.DirectInspectPresenter {
    /**
     * Key under which `info` is parcelled by saveState and read back by restoreState.
     */
    private static final String BUNDLE_KEY = "DIRECT_INSPECT";

    /**
     * Format of the inspect time string stored in `info` and sent on submit; the slash variant is
     * only used for the text shown in the view.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SLASH_DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    /**
     * Used with the slot's label appended to build the date text handed to the certification page.
     */
    private static final String MONTH_DAY_WEEK_PATTERN = "MM月dd日（EE）";

    @Nullable
    private DirectInspectContract.DirectInspectView view;

    /**
     * The slot currently marked selected; selectTime keeps the item's own selected flag in step
     * with this field. It is null when nothing is picked or call center is checked.
     */
    @Nullable
    private InspectTimeItem selectedInspectTime;

    /**
     * Replaced by a freshly created list on each getTimeItems call.
     */
    @Nullable
    private List<InspectTimeItem> inspectTimeItems;

    /**
     * The same list object is kept for the presenter's lifetime and refilled in place, so a list
     * obtained from getDistricts sees later loads. It stays empty until the load delivers, or if
     * the load errors.
     */
    @NonNull
    private final List<DistrictItem> districts = new ArrayList<>();

    /**
     * Not final because restoreState can swap in the parcelled copy.
     */
    @NonNull
    private DirectInspectInfo info = new DirectInspectInfo();

    public DirectInspectPresenter(@NonNull String phone, @NonNull String cityName) {
        info.setMobileNumber(phone);
        info.setCityName(cityName);
        // Each district in the response becomes one DistrictItem; a null or empty district list
        // maps to an empty list rather than null.
        SellRepository.getInstance().fetchDistrictStreets(cityName)
                .map(new Func1<DistrictStreetResponse, List<DistrictItem>>() {
                    @Override
                    public List<DistrictItem> call(DistrictStreetResponse response) {
                        List<DistrictItem> list = new ArrayList<>();
                        List<DistrictStreetResponse.District> districts = response.getDistricts();
                        if (!CollectionUtils.isEmpty(districts)) {

                            for (DistrictStreetResponse.District district : districts) {
                                list.add(new DistrictItem(district));
                            }
                        }
                        return list;
                    }
                })
                .subscribe(new Subscriber<List<DistrictItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DistrictItem> districtItems) {
                        onDistrictsLoaded(districtItems);
                    }

                    // Clear before adding so a reload replaces the entries instead of appending to
                    // them.
                    void onDistrictsLoaded(List<DistrictItem> districtItems) {
                        districts.clear();
                        if (districtItems != null) {
                            districts.addAll(districtItems);
                        }
                    }
                });
    }

    @Override
    public void setContactInfo(@NonNull String name, String telephone) {
        // The first argument is stored as the district and the second as the street; the view
        // shows the two strings joined with no separator.
        info.setDistrict(name);
        info.setStreet(telephone);
        if (view != null) {
            view.setDistrictText(name + telephone);
        }
    }

    @Override
    public void submit() {
        // The absolute time is derived from the slot's day offset and hour against the current
        // clock at submit time. With no slot the time is cleared, so validation then passes only
        // if call center is checked.
        if (selectedInspectTime != null) {
            Calendar calendar = computeInspectCalendar(selectedInspectTime);
            info.setInspectTime(FormatUtils.formatDate(calendar.getTime(), DATE_TIME_PATTERN));
            info.setInspectTimeMillis(calendar.getTimeInMillis());
        } else {
            info.setInspectTime(null);
        }
        // Filled on both branches and logged once at the end, so every submit tap is counted with
        // its validity.
        Map<String, String> params = new ArrayMap<>();
        if (validateInput()) {
            params.put("SELL_DIRECT_SUBMIT_PARAM_VALID", "true");
            if (view != null) {
                view.setSubmitLoading(true);
            }
            SellRepository.getInstance().submitDirectInspectInfo(info)
                    .filter(new Func1<BaseResponse, Boolean>() {
                        @Override
                        public Boolean call(BaseResponse response) {
                            boolean success = response != null && response.isSuccess();
                            if (!success) {
                                // notice error
                                ToastUtil.showFailToast(R.string.common_submit_failed);
                            }
                            return success;
                        }
                    })
                    .doOnTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            if (view != null) {
                                view.setSubmitLoading(false);
                            }
                        }
                    })
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (view != null) {
                                ToastUtil.showToast(R.string.common_network_error_retry);
                            }
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            onSubmitResult(response);
                        }

                        void onSubmitResult(BaseResponse response) {
                            if (view != null) {
                                // No slot or call center: show the call-center notice and close.
                                // Otherwise build the date and address texts for the certification
                                // page.
                                if (selectedInspectTime == null || info.isCallCenter()) {
                                    ToastUtil.showSubmitFinishToast(DisplayUtils
                                            .getString(R.string.inspect_call_center_notice));
                                    view.finishPage();
                                } else {
                                    if (UserSession.getInstance().isLogin()) {
                                        ToastUtil
                                                .showToast(R.string.common_appoint_success);
                                    }
                                    // Reuses the millis stored by submit rather than recomputing,
                                    // so the shown date matches what was sent.
                                    String dateInfo = FormatUtils.formatDate(new Date(
                                            info.getInspectTimeMillis()), MONTH_DAY_WEEK_PATTERN) +
                                            selectedInspectTime.getTimeSlotLabel();
                                    // Each part is turned from null into an empty string so a
                                    // missing street or address does not add text to the joined
                                    // string.
                                    String appointment = DataFormatUtil
                                            .nullToEmpty(info.getDistrict()) +
                                            DataFormatUtil.nullToEmpty(info.getStreet()) +
                                            DataFormatUtil.nullToEmpty(info.getAddress());

                                    view.navigateToCertification(info.getMobileNumber(), dateInfo, appointment);
                                }
                            }
                        }
                    });
        } else {
            params.put("SELL_DIRECT_SUBMIT_PARAM_VALID", "false");
        }
        StatisticUtils.logEventWithParams("sell_direct_submit", params);
    }

    /**
     * Starts from the current date and time. An offset of 1 or 2 adds that many days; any other
     * offset keeps today. The hour is then set and minutes and seconds are zeroed. For example, at
     * 10:37 today with offset 1 and hour 14, the result is tomorrow 14:00:00.
     */
    private Calendar computeInspectCalendar(@NonNull InspectTimeItem item) {
        Calendar calendar = new GregorianCalendar();
        int hour = item.getHour();
        if (item.getDayOffset() == 1) {// tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (item.getDayOffset() == 2) { // the day after tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 2);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * The do/while(false) lets each check break at the first failure, so only one toast is shown.
     * The order is: time unless call center, then district only when districts were loaded, then
     * address.
     */
    private boolean validateInput() {
        boolean error = true;
        do {
            if (!info.isCallCenter() && TextUtils.isEmpty(info.getInspectTime())) {
                ToastUtil.showToast(R.string.extra_inspect_time_empty_error);
                break;
            }

            if (!CollectionUtils.isEmpty(districts) && TextUtils.isEmpty(info.getDistrict())) {
                ToastUtil.showToast(R.string.extra_district_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getAddress())) {
                ToastUtil.showToast(R.string.extra_address_empty_error);
                break;
            }
            error = false;
        } while (false);
        return !error;
    }

    @Override
    public void attachView(@Nullable DirectInspectContract.DirectInspectView view) {
        this.view = view;
    }

    @Override
    public void detachView(DirectInspectContract.DirectInspectView view) {
        this.view = null;
    }

    @Override
    public void selectTime(@Nullable InspectTimeItem time) {
        // Compares by identity, so selecting the already selected item does nothing.
        if (selectedInspectTime != time) {
            if (selectedInspectTime != null) {
                selectedInspectTime.setSelected(false);
            }
            selectedInspectTime = time;
            if (selectedInspectTime != null) {
                selectedInspectTime.setSelected(true);
                // setCallCenterChecked(false) does not call back into selectTime, so there is no
                // recursion here.
                setCallCenterChecked(false);
            }
            if (view != null) {
                view.isReady();
                // update selected text
                if (selectedInspectTime != null) {
                    Calendar calendar = computeInspectCalendar(selectedInspectTime);
                    view.setAppointTime(
                            FormatUtils.formatDate(calendar.getTime(),
                                    SLASH_DATE_TIME_PATTERN));
                } else {
                    view.setAppointTime((String) null);
                }
            }
        }
    }

    @Override
    public void setCallCenterChecked(boolean checked) {
        // Checking clears the slot through selectTime(null). That path calls setCallCenterChecked
        // only for a non-null item, so the two methods do not loop.
        if (checked) {
            selectTime(null);
        }

        info.setCallCenter(checked);
        if (view != null) {
            view.setCallCenterSelected(checked);
        }
    }

    @NonNull
    @Override
    public List<InspectTimeItem> getTimeItems() {
        // Every call creates new items, so flags set on earlier items are not carried into the
        // returned list.
        inspectTimeItems = InspectTimeItem.createItems();
        return inspectTimeItems;
    }

    @Override
    public List<DistrictItem> getDistricts() {
        return districts;
    }

    @Override
    public void chooseLocation() {
        if (view != null) {
            // The dialog is offered only once districts are loaded; the chosen pair is stored
            // through setContactInfo.
            if (!CollectionUtils.isEmpty(getDistricts())) {
                view.showDialog(new PriceFilterDialogContent(
                        info.getDistrict(),
                        info.getStreet(),
                        new PriceFilterDialogContent.OnOptionSelectedListener() {
                            @Override
                            public void onOptionSelected(
                                    @NonNull String district, @Nullable String telephone) {
                                setContactInfo(district, telephone);
                            }
                        }, getDistricts()));
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Only `info` is saved; the selected slot and the district list are not part of the
        // bundle.
        outState.putParcelable(BUNDLE_KEY, info);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // `info` is replaced only when the key is present and the parcel is non-null; the view is
        // not refreshed here.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY)) {
            DirectInspectInfo info = savedInstanceState.getParcelable(BUNDLE_KEY);
            if (info != null) {
                this.info = info;
            }
        }
    }

    @Override
    public void selectAddress(MapSuggestionData.Suggestion data) {
        // The suggestion is stored first, and the view is then shown whatever address `info`
        // derives from it.
        info.setAddressSuggestion(data);
        updateAddress();
    }

    private void updateAddress() {
        if (view != null) {
            view.setExtraAddress(info.getAddress());
        }
    }
}
