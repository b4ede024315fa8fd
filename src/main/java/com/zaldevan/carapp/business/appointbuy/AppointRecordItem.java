/*
 * Holds one appointment record as display-ready values. The presenter fills in the formatted time,
 * destination, contact name, phone and the record's first car, and the fragment binds them to a
 * row.
 */
package com.zaldevan.carapp.business.appointbuy;

import com.zaldevan.carapp.data.appointrecord.AppointRecordResponse;

public class AppointRecordItem {

    private String time;
    private String destination;
    private String contact;
    private String phone;
    /**
     * Null when the record came with no cars, in which case the fragment clears the row's car
     * views.
     */
    private AppointRecordResponse.AppointRecord.CarInfo car;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public AppointRecordResponse.AppointRecord.CarInfo getCar() {
        return car;
    }

    public void setCar(AppointRecordResponse.AppointRecord.CarInfo car) {
        this.car = car;
    }
}
