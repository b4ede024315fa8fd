/*
 * Supplies the values that BuyIntentRepository.submitC2Extra turns into request parameters, such
 * as phone, car, city, address coordinates, appointment details and price.
 */
package com.zaldevan.carapp.data.buyextra;

/** 买车意向金相关的接口 */
public interface BuyIntentParams {

    boolean isSpecialAppointment();

    String getExpectedAppointmentTime();

    String getPhone();

    String getCarId();

    String getLicensedCity();

    String getCommonAddress();

    double getLongitude();

    double getLatitude();

    boolean isLocalIndex();

    String getPrice();

    int getAppointmentType();
}
