/*
 * Holds the extra car details of a sell order in an AdditionalInfo, pushes each change to an
 * optional view, validates the form and submits it through SellRepository. Setters map their
 * arguments onto AdditionalInfo fields as the code shows, e.g. setPhone stores the car condition
 * and setStreet the transfer count. Some fields drive the visibility of others: a transfer count
 * other than zero or unknown shows the last-transfer entry, and a buy plan equal to the new-car
 * label in a listed city shows the tuanche info entry. attachView and restoreState re-run these
 * visibility rules through refreshAll. On a successful submit, a direct-inspect response posts a
 * LabeledValue event instead of calling onSubmitSuccess.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.sell.SellExtraResponse;
import com.zaldevan.carapp.data.sell.SellRepository;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class SellAdditionalPresenter implements DirectInspectContract.SellDetailPresenter {

    /**
     * Key for parcelling `info` in saveState and reading it back in restoreState.
     */
    private static final String BUNDLE_KEY = "sell_additional_filter";

    @Nullable
    private DirectInspectContract.SellDetailView view;

    @NonNull
    private AdditionalInfo info = new AdditionalInfo();

    /**
     * Template handed to getLicensedDateText to format the licensed date for display.
     */
    @NonNull
    private final String licensedDateInfo = DisplayUtils
            .getString(R.string.additional_licensed_date_info);

    /**
     * hasTransferCount compares against these two labels by text; either one counts as having no
     * transfer.
     */
    private final String transferCountZero = DisplayUtils
            .getString(R.string.additional_transfer_count_0);
    private final String transferCountUnknown =
            DisplayUtils.getString(R.string.additional_transfer_count_unknown);

    /**
     * The buy plan must equal this label, together with a listed city, for the tuanche info entry
     * to show.
     */
    private final String newCarLabel = DisplayUtils.getString(R.string.tuanche_new_car);

    /**
     * Cities read from a resource array; the located city must be among them for either tuanche
     * entry to appear.
     */
    @NonNull
    private final List<String> cities =
            Arrays.asList(CarApp.getInstance().getResources().getStringArray(R.array.tuanche_city));

    /**
     * When the located city is listed, a saved plan is reapplied through setAppointTime, which
     * also re-evaluates the tuanche info entry.
     */
    private void updateTuancheState() {
        if (view != null) {
            String locationCity = LocationUtil.getCityOrDefault();
            if (cities.contains(locationCity)) {
                view.showTuancheEntry(true);
                if (!TextUtils.isEmpty(info.getPlan())) {
                    setAppointTime(info.getPlan());
                }
            } else {
                view.showTuancheEntry(false);
            }
        }
    }

    @Override
    public void setAppointment(
            @Nullable String brand, @Nullable String series, @Nullable String model,
            int tuanche) {
        // An empty brand clears brand, series and model and sets the model id to -1. Otherwise all
        // four are stored, with the `tuanche` argument used as the model id.
        if (TextUtils.isEmpty(brand)) {
            info.setBrand((String) null);
            info.setSeries(null);
            info.setModel(null);
            info.setModelId(-1);
        } else {
            info.setBrand(brand);
            info.setSeries(series);
            info.setModel(model);
            info.setModelId(tuanche);
        }

        if (view != null) {
            view.showCarModel(buildCarModelText());
        }
    }

    /**
     * The model text wins when present. Otherwise the brand is used, with "-series" appended only
     * when both are non-empty. For example, brand "X", series "Y" and no model give "X-Y"; an
     * empty brand gives the brand value itself.
     */
    private String buildCarModelText() {
        String carModelText;
        if (TextUtils.isEmpty(info.getCarModel())) {
            carModelText = info.getBrand();
            String series = info.getCarSeries();
            if (!TextUtils.isEmpty(carModelText) && !TextUtils.isEmpty(series)) {
                carModelText += "-" + series;
            }
        } else {
            carModelText = info.getCarModel();
        }
        return carModelText;
    }

    @Override
    public void setCityAndPhone(@Nullable String city, @Nullable String phone) {
        // The first argument is stored as the licensed city code and the second as the licensed
        // city name, which is what the view displays.
        info.setLicensedCityCode(city);
        info.setLicensedCity(phone);
        if (view != null) {
            view.showLicensedCity(phone);
        }
    }

    @Override
    public void setCityAndDistrict(@Nullable String city, @Nullable String district) {

        // Both values are required; if either is empty both are cleared, so the licensed date is
        // never half set.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            info.setLicensedYear(null);
            info.setLicensedMonth(null);
        } else {
            info.setLicensedYear(city);
            info.setLicensedMonth(district);
        }

        // update view
        if (view != null) {
            view.showLicensedDate(info.getLicensedDateText(licensedDateInfo));
        }
    }

    /**
     * Returns the licensed year; getCity below returns the licensed month.
     */
    @Override
    public String getPhone() {
        return info.getLicensedYear();
    }

    @Override
    public String getCity() {
        return info.getLicensedMonth();
    }

    @Nullable
    @Override
    public String getAddress() {
        return info.getCarCondition();
    }

    @Override
    public void setPhone(String phone) {
        info.setCarCondition(phone);
        if (view != null) {
            view.showCarCondition(phone);
        }
    }

    @Nullable
    @Override
    public String getAppointTime() {
        return info.getPlan();
    }

    @Override
    public void setAppointTime(@Nullable String time) {
        // Re-checking the tuanche info entry happens only with a view attached, since it depends
        // on the plan just stored.
        info.setBuyPlan(time);
        if (view != null) {
            view.showBuyPlan(time);
            updateLastTransferVisibility();
        }
    }

    private void updateLastTransferVisibility() {
        if (view != null) {
            String city = LocationUtil.getCityOrDefault();
            // In any other case the entry is hidden and the stored tuanche info is cleared through
            // setTuancheInfo(null).
            if (cities.contains(city) && TextUtils.equals(newCarLabel, info.getPlan())) {
                view.showTuancheInfoEntry(true);
            } else {
                view.showTuancheInfoEntry(false);
                setTuancheInfo((TuancheInfo) null);
            }
        }
    }

    @Nullable
    @Override
    public String getMobileNumber() {
        return info.getLastTransferDate();
    }

    @Override
    public void setMobileNumber(String mobileNumber) {
        info.setLastTransferDate(mobileNumber);
        if (view != null) {
            view.showLastTransferDate(mobileNumber);
        }
    }

    @Nullable
    @Override
    public String getStreet() {
        return info.getTransferTimes();
    }

    @Override
    public void setStreet(String street) {
        // Showing the last-transfer entry and clearing the last transfer date for a zero, unknown
        // or empty count both run only while a view is attached.
        info.setTransferCount(street);
        if (view != null) {
            view.showTransferCount(street);
            updateNewCarState();
            if (!hasTransferCount(street)) {
                setMobileNumber(null);
            }
        }
    }

    private void updateNewCarState() {
        if (view != null) {
            view.showLastTransferDateEntry(hasTransferCount(info.getTransferTimes()));
        }
    }

    @Override
    public void setVehicleType(String vehicleType) {
        // Stored as the mileage with no view update.
        info.setMileage(vehicleType);
    }

    @Override
    public void setStreetInfo(@Nullable String date, @Nullable String address) {
        info.setCarCityCode(date);
        info.setCarCity(address);
        if (view != null) {
            view.showCarCity(address);
        }
    }

    @Override
    public void setRemark(String remark) {
        // Stored as the note with no view update.
        info.setNote(remark);
    }

    /**
     * The phone the sell order was placed with; it is sent with the extra info and handed on to
     * the direct inspect page.
     */
    @Override
    public void setSellPhone(@Nullable String phone) {
        info.setMobileNumber(phone);
    }

    @Override
    public void setAgreed(boolean agree) {
        // The licensed-city entry is then shown only when `info` reports the car is not licensed
        // in the inspect city.
        info.setSameLicensedCity(agree);
        updateLicensedCityState();
    }

    private void updateLicensedCityState() {
        if (view != null) {
            view.showLicensedCityEntry(!info.isLicensedInInspectCity());
        }
    }

    @Override
    public boolean isAgreed() {
        return info.isLicensedInInspectCity();
    }

    @Override
    public TuancheInfo getTuancheInfo() {
        return info.getTuanche();
    }

    @Override
    public void setTuancheInfo(@Nullable TuancheInfo tuancheInfo) {
        info.setTuanche(tuancheInfo);
        if (view != null) {
            String text;
            if (tuancheInfo == null) {
                text = null;
            } else {
                // Shown as "name-date"; a null argument clears the shown text.
                text = tuancheInfo.getName() + "-" + tuancheInfo.getDate();
            }
            view.showTuancheInfo(text);
        }
    }

    private void restoreInfo(@NonNull AdditionalInfo info) {
        this.info = info;
        refreshAll();
    }

    /**
     * The tuanche step may already re-evaluate the tuanche info entry through setAppointTime. The
     * final call makes sure it runs even when the plan is empty or the city is not listed.
     */
    private void refreshAll() {
        updateLicensedCityState();
        updateNewCarState();
        updateTuancheState();
        updateLastTransferVisibility();
    }

    @Override
    public void saveState(Bundle bundle) {
        bundle.putParcelable(BUNDLE_KEY, info);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // After restoring, a licensed date with both year and month present is pushed back to the
        // view's picker.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY)) {
            AdditionalInfo info = savedInstanceState.getParcelable(BUNDLE_KEY);
            if (info != null) {
                restoreInfo(info);
                if ((view != null) && !TextUtils.isEmpty(this.info.getLicensedYear())
                        && !TextUtils
                        .isEmpty(this.info.getLicensedMonth())) {
                    view.setLicensedDate(
                            this.info.getLicensedYear(),
                            this.info.getLicensedMonth());
                }
            }
        }
    }

    @Override
    public void submitSellInfo() {
        Map<String, String> params = new ArrayMap<>();
        // Filled on both branches and logged once at the end of every submit tap.
        if (validateInput()) {
            params.put("sell_additional_submit_param_valid", "true");
            setLoading(true);
            SellRepository.getInstance().submitSellInfo(info)
                    .doAfterTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            setLoading(false);
                        }
                    })
                    .subscribe(new Subscriber<SellExtraResponse>() {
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
                        public void onNext(SellExtraResponse response) {
                            handleSubmitResult(response);
                        }

                        void handleSubmitResult(SellExtraResponse response) {
                            if (view != null) {
                                // A null or unsuccessful response calls onSubmitFailed. A
                                // direct-inspect success posts the mobile number and inspect city
                                // as an event, and onSubmitSuccess is not called in that case.
                                if (response == null || !response.isSuccess()) {
                                    view.onSubmitFailed();
                                } else {
                                    if (response.isDirectInspect()) {
                                        EventDispatcher.post(new DirectInspectContract.LabeledValue(
                                                info.getMobileNumber(), info.getInspectCity()));
                                    } else {
                                        view.onSubmitSuccess();
                                    }
                                }
                            }
                        }
                    });
        } else {
            params.put("sell_additional_submit_param_valid", "false");
        }
        StatisticUtils.logEventWithParams("sell_additional_submit_click", params);
    }

    private void setLoading(boolean loading) {
        if (view != null) {
            view.showLoading(loading);
        }
    }

    /**
     * The first failing check shows its toast and logs its own event, then breaks. The order is:
     * brand, mileage, inspect city, licensed city only when not licensed in the inspect city,
     * transfer count, last transfer date only when there were transfers, licensed year, car
     * condition.
     */
    private boolean validateInput() {
        boolean error = true;
        do {

            if (TextUtils.isEmpty(info.getBrand())) {
                ToastUtil.showToast(R.string.additional_brand_empty_error);
                trackError("sell_additional_error_notice_brand",
                        R.string.additional_brand_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getMileage())) {
                ToastUtil.showToast(R.string.additional_mileage_empty_error);
                trackError("sell_additional_error_notice_mileage",
                        R.string.additional_mileage_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getInspectCity())) {
                ToastUtil.showToast(R.string.additional_car_city_empty_error);
                trackError("sell_additional_error_notice_car_city",
                        R.string.additional_car_city_empty_error);
                break;
            }

            if (!info.isLicensedInInspectCity() && TextUtils.isEmpty(info.getLicensedCity())) {
                ToastUtil.showToast(R.string.additional_licensed_city_empty_error);
                trackError("sell_additional_error_notice_licensed_city",
                        R.string.additional_licensed_city_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getTransferTimes())) {
                ToastUtil.showToast(R.string.additional_transfer_count_empty_error);
                trackError("sell_additional_error_notice_transfer_count",
                        R.string.additional_transfer_count_empty_error);
                break;
            }

            // 在过户0次/未知次时，不需要弹出选择【上一手过户城市】
            if (hasTransferCount(info.getTransferTimes()) && TextUtils.isEmpty(info.getLastTransferDate())) {
                ToastUtil.showToast(R.string.additional_last_transfer_date_empty_error);
                trackError("sell_additional_error_notice_last_transfer_data",
                        R.string.additional_last_transfer_date_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getLicensedYear())) {
                ToastUtil.showToast(R.string.additional_licensed_date_empty_error);
                trackError("sell_additional_error_notice_licensed_date",
                        R.string.additional_licensed_date_empty_error);
                break;
            }

            if (TextUtils.isEmpty(info.getCarCondition())) {
                ToastUtil.showToast(R.string.additional_car_condition_empty_error);
                trackError("sell_additional_error_notice_condition",
                        R.string.additional_car_condition_empty_error);
                break;
            }
            error = false;
        } while (false);
        return !error;
    }

    /**
     * Logs the given event with the resolved message text, so the statistic carries the same
     * wording the user saw.
     */
    private void trackError(String event, int error) {
        Map<String, String> values = new ArrayMap<>();
        values.put("sell_additional_error_notice_content",
                DisplayUtils.getString(error));
        StatisticUtils.logEventWithParams(event, values);
    }

    @Override
    public void loadInitialData() {
        if (view != null) {
            // update view
            view.showBrandPicker(info.getBrand(), info.getCarSeries());
        }
    }

    @Override
    public void startInspect() {
        if (view != null) {
            // Opens the city picker preset with the current inspect city code and name; release
            // opens it with the licensed city instead.
            view.showCityPicker(info.getCarCityCode(), info.getInspectCity(), 2,
                    R.string.additional_car_city);
        }
    }

    @Override
    public void release() {
        if (view != null) {
            view.showCityPicker(info.getLicensedCityCode(), info.getLicensedCity(), 1,
                    R.string.licensed_city);
        }
    }

    @Override
    public void attachView(@NonNull DirectInspectContract.SellDetailView view) {
        this.view = view;
        // Only fills an empty inspect city, so a restored or user-chosen value is kept. The
        // located city is used unless it equals the "all cities" default label, in which case null
        // is stored.
        if (TextUtils.isEmpty(info.getInspectCity())) {
            setStreetInfo(null, TextUtils.equals(LocationUtil.getCityOrDefault(), DisplayUtils
                    .getString(R.string.city_default_all)) ? null : LocationUtil
                    .getCityOrDefault());
        }
        refreshAll();
    }

    @Override
    public void detachView(DirectInspectContract.SellDetailView view) {
        this.view = null;
    }

    /**
     * 当前是否有过户次数
     *
     * @param transferCount 过户次数文本
     * @return true：有，false：没有
     */
    private boolean hasTransferCount(@Nullable String transferCount) {
        // For example, null or empty gives false, the zero or unknown label gives false, and any
        // other text such as "1" gives true.
        return !TextUtils.equals(transferCountZero, transferCount) &&
                !TextUtils.equals(transferCountUnknown, transferCount) &&
                !TextUtils.isEmpty(transferCount);
    }
}
