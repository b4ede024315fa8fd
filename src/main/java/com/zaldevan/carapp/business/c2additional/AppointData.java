/*
 * Holds the state of one appointment form: the inspection time slots and which of them are
 * selected, whether the user skipped choosing a time, the licensed city, the address with its
 * coordinates, a price and a CityEmissionInfo snapshot. AppointPresenter writes it as the user
 * acts, and AppointRequestAdapter reads it when the form is submitted. Selection is stored on each
 * InspectTimeItem itself, so getSelectedInspectTimes filters the current list on every call
 * instead of keeping a separate selection.
 */
package com.zaldevan.carapp.business.c2additional;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.selladditional.InspectTimeItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent the data for appointment
 */
public class AppointData {
    /**
     * Starts empty and is replaced as a whole by setInspectTimes; it is never null, so loops over
     * it need no null check.
     */
    @NonNull
    private List<InspectTimeItem> inspectTimes = new ArrayList<>();
    /**
     * True when the user chose to skip picking a time; AppointPresenter clears every slot
     * selection when it sets this to true.
     */
    private boolean timeSkipped = false;
    /**
     * Filled from the intent info's status; AppointRequestAdapter sends it as the appointment
     * type.
     */
    private int noticeType;
    private String carName;
    /**
     * Null until an emission info is set; getEmissionId and getCityId return null in that case.
     */
    private CityEmissionInfo emissionInfo;
    /**
     * Kept as BigDecimal but read back only as a double through getPrice.
     */
    @Nullable
    private BigDecimal price;
    /**
     * Id of the selected city, while cityName holds its display name; validation before submit
     * checks only cityName.
     */
    @Nullable
    private String city;
    @Nullable
    private String cityName;
    @Nullable
    private String address;
    private double latitude;
    private double longitude;

    @NonNull
    public List<InspectTimeItem> getInspectTimes() {
        return inspectTimes;
    }

    public void setInspectTimes(@NonNull List<InspectTimeItem> inspectTimes) {
        this.inspectTimes = inspectTimes;
    }

    public boolean isTimeSkipped() {
        return timeSkipped;
    }

    public void setTimeSkipped(boolean timeSkipped) {
        this.timeSkipped = timeSkipped;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable String address) {
        this.address = address;
    }

    @Nullable
    public String getCityName() {
        return cityName;
    }

    public void setCityName(@Nullable String cityName) {
        this.cityName = cityName;
    }

    public CityEmissionInfo getEmissionInfo() {
        return emissionInfo;
    }

    public void setEmissionInfo(CityEmissionInfo emissionInfo) {
        this.emissionInfo = emissionInfo;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    public void setCity(@Nullable String city) {
        this.city = city;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * A missing price reads as 0. For example, null gives 0.0 and 12.5 gives 12.5, and the request
     * adapter treats 0 as no price.
     */
    public double getPrice() {
        return price == null ? 0 : price.doubleValue();
    }

    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longtitude) {
        this.longitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Nullable
    public String getEmissionId() {
        if (emissionInfo == null) {
            return null;
        }

        return emissionInfo.getEmissionId();
    }

    @Nullable
    public String getCityId() {
        if (emissionInfo == null) {
            return null;
        }
        return emissionInfo.getCityId();
    }

    /**
     * Builds a new list on each call, in the order of inspectTimes, so callers can sort or change
     * it without touching the stored list; with nothing selected it returns an empty list.
     */
    @NonNull
    public List<InspectTimeItem> getSelectedInspectTimes() {
        List<InspectTimeItem> selected = new ArrayList<>();
        for (InspectTimeItem item : inspectTimes) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }

        return selected;
    }

    /**
     * Stores the information that related to city and emission
     */
    public static final class CityEmissionInfo {
        /**
         * Fixed once built; the presenter fills all five values from an IntentInfo.
         */
        private final String cityId, cityName, emissionId, emissionName;
        private final double fee;

        public CityEmissionInfo(String cityId, String cityName, double fee, String emissionId, String emissionName) {
            this.cityId = cityId;
            this.cityName = cityName;
            this.fee = fee;
            this.emissionId = emissionId;
            this.emissionName = emissionName;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public double getFee() {
            return fee;
        }

        public String getEmissionId() {
            return emissionId;
        }

        public String getEmissionName() {
            return emissionName;
        }
    }
}
