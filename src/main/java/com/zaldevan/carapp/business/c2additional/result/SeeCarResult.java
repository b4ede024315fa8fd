/*
 * Carries the outcome of a successful submit from AppointPresenter to the view: whether the
 * emission requirement was met, the city and emission details, and the chosen viewing times
 * grouped by date. Every field except meetEmission may be null, and meetEmission stays false until
 * it is set.
 */
package com.zaldevan.carapp.business.c2additional.result;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * C2 supplement information submit result model
 */
public class SeeCarResult {
    @Nullable
    private String city;
    @Nullable
    private String emissionId;
    @Nullable
    private String cityId;
    /**
     * String form of the city emission value taken from the submit response.
     */
    @Nullable
    private String cityEmission;
    @Nullable
    private String cityEmissionName;
    /**
     * One entry per date with that date's slot labels, in the chronological order the presenter
     * builds.
     */
    @Nullable
    private ArrayList<C2SeeCarTime> seeCarTimes;
    private boolean meetEmission;

    @Nullable
    public ArrayList<C2SeeCarTime> getSeeCarTimes() {
        return seeCarTimes;
    }

    public void setSeeCarTimes(@Nullable ArrayList<C2SeeCarTime> seeCarTimes) {
        this.seeCarTimes = seeCarTimes;
    }

    @Nullable
    public String getCityId() {
        return cityId;
    }

    public void setCityId(@Nullable String cityId) {
        this.cityId = cityId;
    }

    @Nullable
    public String getEmissionId() {
        return emissionId;
    }

    public void setEmissionId(@Nullable String emissionId) {
        this.emissionId = emissionId;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    public void setCity(@Nullable String city) {
        this.city = city;
    }

    @Nullable
    public String getCityEmission() {
        return cityEmission;
    }

    public void setCityEmission(@Nullable String cityEmission) {
        this.cityEmission = cityEmission;
    }

    @Nullable
    public String getCityEmissionName() {
        return cityEmissionName;
    }

    public void setCityEmissionName(@Nullable String cityEmissionName) {
        this.cityEmissionName = cityEmissionName;
    }

    public boolean isMeetEmission() {
        return meetEmission;
    }

    public void setMeetEmission(boolean meetEmission) {
        this.meetEmission = meetEmission;
    }
}
