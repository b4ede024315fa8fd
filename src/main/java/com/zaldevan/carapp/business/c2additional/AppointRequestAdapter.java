/*
 * Exposes an AppointData as the BuyIntentParams a submit request needs, reading each value from
 * the wrapped data when it is asked for instead of copying it. Some params map onto fields with
 * other names: the phone comes from carName, and the car id comes from the emission info's
 * cityName.
 */
package com.zaldevan.carapp.business.c2additional;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.data.buyextra.BuyIntentParams;
import com.zaldevan.carapp.util.FormatUtils;

/**
 * Request adapter for {@link com.zaldevan.carapp.business.c2additional.AppointData}.
 */
public class AppointRequestAdapter implements BuyIntentParams {

    @NonNull
    private final AppointData data;

    public AppointRequestAdapter(@NonNull AppointData data) {
        this.data = data;
    }

    @Override
    public int getAppointmentType() {
        return data.getNoticeType();
    }

    @Override
    public String getPhone() {
        return data.getCarName();
    }

    @Override
    public String getCarId() {
        // Null when no emission info has been set.
        return data.getEmissionInfo() == null ? null : data.getEmissionInfo().getCityName();
    }

    @Override
    public String getLicensedCity() {
        return data.getCityName();
    }

    @Override
    public boolean isLocalIndex() {
        return false;
    }

    @Override
    public String getCommonAddress() {
        return data.getAddress();
    }

    @Override
    public String getExpectedAppointmentTime() {
        // Joins the string forms of the selected items with commas; with nothing selected the
        // result is an empty string.
        return TextUtils.join(",", data.getSelectedInspectTimes());
    }

    @Override
    public boolean isSpecialAppointment() {
        return data.isTimeSkipped();
    }

    @Override
    public String getPrice() {
        // A price of 0 or less, which includes a missing price, is sent as null. A positive value
        // is passed through its double string form, so 12.5 becomes "12.5" before formatting.
        return data.getPrice() > 0 ? FormatUtils.formatDecimalString(String.valueOf(data.getPrice())) : null;
    }

    @Override
    public double getLongitude() {
        return data.getLongitude();
    }

    @Override
    public double getLatitude() {
        return data.getLatitude();
    }
}
