/*
 * Mutable holder for an at-home inspection booking that implements InspectInfo over its own fields
 * and can travel between components as a Parcelable. Setters fill it one value at a time, and the
 * InspectInfo getters read the same fields: getInspectDatetime and getInspectTime both return
 * inspectTime, and isSpecialInspectTime mirrors callCenter. The address and its coordinates change
 * together only through setAddressSuggestion. writeToParcel and the Parcel constructor must list
 * the fields in the same order and with the same types, or values land in the wrong fields.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.data.sell.InspectInfo;

/**
 * 上门检测预约信息, 由 DirectInspectPresenter 逐项填写并提交.
 * 选择呼叫中心时以特殊时间提交, 不带具体检测时间.
 */
public class DirectInspectInfo implements InspectInfo, Parcelable {

    @Nullable
    private String mobileNumber;

    /**
     * Starts as an empty string so getInspectCity has a non-null value before setCityName is
     * called.
     */
    @NonNull
    private String cityName = "";

    @Nullable
    private String district;

    @Nullable
    private String street;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @Nullable
    private String inspectTime;

    /**
     * Stays 0 until setInspectTimeMillis is called; nothing here keeps it in step with the
     * inspectTime string.
     */
    private long inspectTimeMillis;

    private boolean callCenter;

    @Nullable
    private String address;

    /**
     * -1 until an address suggestion is chosen, so no coordinates are sent.
     */
    private double lat = -1;

    /**
     * Like lat, it stays -1 until setAddressSuggestion copies the suggestion's c value.
     */
    private double lng = -1;

    public DirectInspectInfo() {
    }

    public void setMobileNumber(@Nullable String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Nullable
    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setCityName(@NonNull String cityName) {
        this.cityName = cityName;
    }

    @NonNull
    @Override
    public String getInspectCity() {
        return cityName;
    }

    public void setDistrict(@Nullable String district) {
        this.district = district;
    }

    @Nullable
    @Override
    public String getDistrict() {
        return district;
    }

    public void setStreet(@Nullable String street) {
        this.street = street;
    }

    @Nullable
    @Override
    public String getStreet() {
        return street;
    }

    public void setInspectTime(@Nullable String inspectTime) {
        this.inspectTime = inspectTime;
    }

    @Nullable
    public String getInspectTime() {
        return inspectTime;
    }

    @Nullable
    @Override
    public String getInspectDatetime() {
        return inspectTime;
    }

    public void setInspectTimeMillis(long inspectTimeMillis) {
        this.inspectTimeMillis = inspectTimeMillis;
    }

    public long getInspectTimeMillis() {
        return inspectTimeMillis;
    }

    public void setCallCenter(boolean callCenter) {
        this.callCenter = callCenter;
    }

    public boolean isCallCenter() {
        return callCenter;
    }

    /**
     * 呼叫中心联系时间即为特殊检测时间.
     */
    @Override
    public boolean isSpecialInspectTime() {
        return callCenter;
    }

    /**
     * The suggestion's name becomes the address and its coordinates are sent with it.
     */
    public void setAddressSuggestion(@NonNull MapSuggestionData.Suggestion suggestion) {
        // Overwrites all three values at once, and no other setter touches them, so address and
        // coordinates come from the same suggestion.
        this.address = suggestion.a;
        this.lat = suggestion.b;
        this.lng = suggestion.c;
    }

    @Nullable
    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobileNumber);
        dest.writeString(cityName);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(inspectTime);
        dest.writeLong(inspectTimeMillis);
        // The boolean is written as a byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(callCenter ? (byte) 1 : (byte) 0);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    protected DirectInspectInfo(Parcel in) {
        mobileNumber = in.readString();
        cityName = in.readString();
        district = in.readString();
        street = in.readString();
        inspectTime = in.readString();
        inspectTimeMillis = in.readLong();
        callCenter = in.readByte() != 0;
        address = in.readString();
        // lat is read before lng, matching the write order; swapping them would silently exchange
        // the coordinates.
        lat = in.readDouble();
        lng = in.readDouble();
    }

    /**
     * Parcel and Bundle use this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<DirectInspectInfo> CREATOR = new Creator<DirectInspectInfo>() {
        @Override
        public DirectInspectInfo createFromParcel(Parcel in) {
            return new DirectInspectInfo(in);
        }

        @Override
        public DirectInspectInfo[] newArray(int size) {
            return new DirectInspectInfo[size];
        }
    };
}
