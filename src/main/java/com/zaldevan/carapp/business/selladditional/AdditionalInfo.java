/*
 * Holds the supplementary car details a seller fills in during the sell flow and exposes them
 * through the SellParams getters, some under different names than the fields behind them. Each
 * field has a plain setter. The class is Parcelable so the whole object can travel between screens
 * in an Intent or Bundle. writeToParcel and the Parcel constructor must process the fields in
 * exactly the same order for that round trip to work.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.data.sell.SellParams;

/**
 * 补充信息对象
 */
public class AdditionalInfo implements Parcelable, SellParams {

    @Nullable
    private String brand;

    @Nullable
    private String series;

    @Nullable
    private String model;
    /**
     * -1 marks an unset modelId. getModelId returns it until setModelId is called.
     */
    private int modelId = -1;

    @Nullable
    private String mileage;

    @Nullable
    private String note;

    /**
     * 默认在车辆所在城市上牌
     */
    private boolean sameLicensedCity = true;

    @Nullable
    private String licensedCity;

    @Nullable
    private String licensedCityCode;

    @Nullable
    private String lastTransferDate;

    @Nullable
    private String carCityCode;

    @Nullable
    private String carCity;

    @Nullable
    private TuancheInfo tuanche;

    @Nullable
    private String licensedYear;

    @Nullable
    private String licensedMonth;

    @Nullable
    private String carCondition;

    @Nullable
    private String mobileNumber;

    @Nullable
    private String buyPlan;

    /**
     * Exposed through SellParams as getTransferTimes. It stays null until setTransferCount is
     * called.
     */
    private String transferCount;

    @Nullable
    @Override
    public String getBrand() {
        return brand;
    }

    public void setBrand(@Nullable String brand) {
        this.brand = brand;
    }

    @Nullable
    @Override
    public String getLicensedCity() {
        return licensedCity;
    }

    public void setLicensedCity(@Nullable String licensedCity) {
        this.licensedCity = licensedCity;
    }

    @Nullable
    public String getLicensedCityCode() {
        return licensedCityCode;
    }

    public void setLicensedCityCode(@Nullable String licensedCityCode) {
        this.licensedCityCode = licensedCityCode;
    }

    @Nullable
    @Override
    public String getMileage() {
        return mileage;
    }

    public void setMileage(@Nullable String mileage) {
        this.mileage = mileage;
    }

    /**
     * SellParams reads the free-text note through this getter, so whatever setNote stores is what
     * callers receive as the source channel.
     */
    @Nullable
    @Override
    public String getSourceChannel() {
        return note;
    }

    public void setNote(@Nullable String note) {
        this.note = note;
    }

    @Nullable
    @Override
    public String getCarSeries() {
        return series;
    }

    public void setSeries(@Nullable String series) {
        this.series = series;
    }

    @Nullable
    @Override
    public String getCarModel() {
        return model;
    }

    public void setModel(@Nullable String model) {
        this.model = model;
    }

    @Override
    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setMobileNumber(@Nullable String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Nullable
    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * The format string receives the year as its first argument and the month as its second, so a
     * format such as "%s年%s月" fills the year then the month. If either part is null or empty, the
     * result is null rather than a half-filled string.
     */
    @Nullable
    public String getLicensedDateText(String format) {
        if (!TextUtils.isEmpty(licensedYear) && !TextUtils.isEmpty(licensedMonth)) {
            return String.format(format, licensedYear, licensedMonth);
        } else {
            return null;
        }
    }

    /**
     * The car's city name doubles as the inspection city for SellParams.
     */
    @Nullable
    @Override
    public String getInspectCity() {
        return carCity;
    }

    public void setCarCity(@Nullable String carCity) {
        this.carCity = carCity;
    }

    /**
     * Returns the city code, not the name, so it is the same value that getCarCityCode returns.
     */
    @Nullable
    @Override
    public String getSalesArea() {
        return carCityCode;
    }

    @Nullable
    public String getCarCityCode() {
        return carCityCode;
    }

    public void setCarCityCode(@Nullable String carCityCode) {
        this.carCityCode = carCityCode;
    }

    @Nullable
    @Override
    public String getCarCondition() {
        return carCondition;
    }

    public void setCarCondition(@Nullable String carCondition) {
        this.carCondition = carCondition;
    }

    @Nullable
    @Override
    public String getLastTransferDate() {
        return lastTransferDate;
    }

    public void setLastTransferDate(@Nullable String lastTransferDate) {
        this.lastTransferDate = lastTransferDate;
    }

    @Nullable
    @Override
    public String getLicensedMonth() {
        return licensedMonth;
    }

    public void setLicensedMonth(@Nullable String licensedMonth) {
        this.licensedMonth = licensedMonth;
    }

    @Nullable
    @Override
    public String getLicensedYear() {
        return licensedYear;
    }

    public void setLicensedYear(@Nullable String licensedYear) {
        this.licensedYear = licensedYear;
    }

    @Override
    public String getTransferTimes() {
        return transferCount;
    }

    /**
     * Backed by sameLicensedCity, which starts true, so this reports true until
     * setSameLicensedCity(false) is called.
     */
    @Override
    public boolean isLicensedInInspectCity() {
        return sameLicensedCity;
    }

    public void setTransferCount(String transferCount) {
        this.transferCount = transferCount;
    }

    public void setSameLicensedCity(boolean sameLicensedCity) {
        this.sameLicensedCity = sameLicensedCity;
    }

    @Nullable
    @Override
    public String getPlan() {
        return buyPlan;
    }

    public void setBuyPlan(@Nullable String buyPlan) {
        this.buyPlan = buyPlan;
    }

    /**
     * Returns -1 when no TuancheInfo is attached, the same unset marker used for modelId.
     * getTuancheSeriesId below follows the same rule.
     */
    @Override
    public int getTuancheBrandId() {
        return tuanche == null ? -1 : tuanche.getBrandId();
    }

    @Nullable
    public TuancheInfo getTuanche() {
        return tuanche;
    }

    public void setTuanche(@Nullable TuancheInfo tuanche) {
        this.tuanche = tuanche;
    }

    @Override
    public int getTuancheSeriesId() {
        return tuanche == null ? -1 : tuanche.getSeriesId();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A fresh instance has every string null, modelId -1, no tuanche, and sameLicensedCity true.
     */
    public AdditionalInfo() {
    }

    /**
     * The write order here is the read order in the Parcel constructor. Adding, removing or
     * reordering a field in one place without the other shifts every later value into the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(series);
        dest.writeString(model);
        dest.writeString(mileage);
        dest.writeString(carCityCode);
        dest.writeString(carCity);
        // Parcel has no boolean writer used here, so the flag is stored as the byte 1 or 0.
        dest.writeByte(sameLicensedCity ? (byte) 1 : (byte) 0);
        dest.writeString(note);
        dest.writeString(licensedCity);
        dest.writeString(licensedCityCode);
        dest.writeString(transferCount);
        dest.writeString(lastTransferDate);
        dest.writeString(licensedYear);
        dest.writeString(licensedMonth);
        dest.writeString(carCondition);
        dest.writeString(mobileNumber);
        dest.writeString(buyPlan);
        dest.writeInt(modelId);
        // tuanche may be null. writeParcelable records the null and readParcelable then
        // returns null.
        dest.writeParcelable(tuanche, flags);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected AdditionalInfo(Parcel in) {
        brand = in.readString();
        series = in.readString();
        model = in.readString();
        mileage = in.readString();
        carCityCode = in.readString();
        carCity = in.readString();
        // Any non-zero byte is read as true, matching the 1 written for true.
        sameLicensedCity = in.readByte() != 0;
        note = in.readString();
        licensedCity = in.readString();
        licensedCityCode = in.readString();
        transferCount = in.readString();
        lastTransferDate = in.readString();
        licensedYear = in.readString();
        licensedMonth = in.readString();
        carCondition = in.readString();
        mobileNumber = in.readString();
        buyPlan = in.readString();
        modelId = in.readInt();
        // The TuancheInfo class loader lets the Parcel find the nested Parcelable's class when
        // rebuilding it.
        tuanche = in.readParcelable(TuancheInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray only
     * allocates an array of empty slots.
     */
    public final static Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
        @Override
        public AdditionalInfo createFromParcel(Parcel in) {
            return new AdditionalInfo(in);
        }

        @Override
        public AdditionalInfo[] newArray(int size) {
            return new AdditionalInfo[size];
        }
    };
}
