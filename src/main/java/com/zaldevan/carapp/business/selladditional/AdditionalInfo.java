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
    private String brandName;

    @Nullable
    private String brandSeries;

    @Nullable
    private String modelName;
    /**
     * -1 marks an unset status. getModelId returns it until setStatus is called.
     */
    private int status = -1;

    @Nullable
    private String vehicleType;

    @Nullable
    private String appointTime;

    /**
     * 默认帮预约
     */
    private boolean autoAppoint = true;

    @Nullable
    private String followPlan;

    @Nullable
    private String contactName;

    @Nullable
    private String inspectDate;

    @Nullable
    private String inspectAddress;

    @Nullable
    private TuancheInfo tuancheInfo;

    @Nullable
    private String regionName;

    @Nullable
    private String districtName;

    @Nullable
    private String contactPhone;

    @Nullable
    private String remark;

    @Nullable
    private String note;

    private String mobileNumber;

    @Nullable
    @Override
    public String getBrand() {
        return brandName;
    }

    public void setBrandName(@Nullable String brandName) {
        this.brandName = brandName;
    }

    @Nullable
    @Override
    public String getLicensedCity() {
        return followPlan;
    }

    public void setFollowPlan(@Nullable String followPlan) {
        this.followPlan = followPlan;
    }

    @Nullable
    @Override
    public String getMileage() {
        return vehicleType;
    }

    public void setVehicleType(@Nullable String vehicleType) {
        this.vehicleType = vehicleType;
    }

    @Nullable
    @Override
    public String getSourceChannel() {
        return appointTime;
    }

    public void setAppointTime(@Nullable String appointTime) {
        this.appointTime = appointTime;
    }

    @Nullable
    @Override
    public String getCarSeries() {
        return brandSeries;
    }

    public void setBrandSeries(@Nullable String brandSeries) {
        this.brandSeries = brandSeries;
    }

    @Nullable
    @Override
    public String getCarModel() {
        return modelName;
    }

    public void setModelName(@Nullable String modelName) {
        this.modelName = modelName;
    }

    @Override
    public int getModelId() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(@Nullable String remark) {
        this.remark = remark;
    }

    @Nullable
    @Override
    public String getMobileNumber() {
        return remark;
    }

    /**
     * Returns null unless both region and district are non-empty. The format receives region
     * first, then district, e.g. "%s-%s" with "A" and "B" gives "A-B".
     */
    @Nullable
    public String formatRegion(String format) {
        if (!TextUtils.isEmpty(regionName) && !TextUtils.isEmpty(districtName)) {
            return String.format(format, regionName, districtName);
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public String getInspectCity() {
        return inspectAddress;
    }

    public void setInspectAddress(@Nullable String inspectAddress) {
        this.inspectAddress = inspectAddress;
    }

    @Nullable
    @Override
    public String getSalesArea() {
        return inspectDate;
    }

    public void setInspectDate(@Nullable String inspectDate) {
        this.inspectDate = inspectDate;
    }

    @Nullable
    @Override
    public String getCarCondition() {
        return contactPhone;
    }

    public void setContactPhone(@Nullable String contactPhone) {
        this.contactPhone = contactPhone;
    }

    @Nullable
    @Override
    public String getLastTransferDate() {
        return contactName;
    }

    public void setContactName(@Nullable String contactName) {
        this.contactName = contactName;
    }

    @Nullable
    @Override
    public String getLicensedMonth() {
        return districtName;
    }

    public void setDistrictName(@Nullable String districtName) {
        this.districtName = districtName;
    }

    @Nullable
    @Override
    public String getLicensedYear() {
        return regionName;
    }

    public void setRegionName(@Nullable String regionName) {
        this.regionName = regionName;
    }

    @Override
    public String getTransferTimes() {
        return mobileNumber;
    }

    @Override
    public boolean isLicensedInInspectCity() {
        return autoAppoint;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setAutoAppoint(boolean autoAppoint) {
        this.autoAppoint = autoAppoint;
    }

    @Nullable
    @Override
    public String getPlan() {
        return note;
    }

    public void setNote(@Nullable String note) {
        this.note = note;
    }

    /**
     * -1 when no TuancheInfo is attached; the series id below follows the same rule.
     */
    @Override
    public int getTuancheBrandId() {
        return tuancheInfo == null ? -1 : tuancheInfo.getBrandId();
    }

    @Nullable
    public TuancheInfo getTuancheInfo() {
        return tuancheInfo;
    }

    public void setTuancheInfo(@Nullable TuancheInfo tuancheInfo) {
        this.tuancheInfo = tuancheInfo;
    }

    @Override
    public int getTuancheSeriesId() {
        return tuancheInfo == null ? -1 : tuancheInfo.getSeriesId();
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public AdditionalInfo() {
    }

    /**
     * The write order is the wire format. The Parcel constructor must read the same fields in
     * exactly this order and with the same types. Adding, removing or reordering a field here
     * without the same change there shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeString(brandSeries);
        dest.writeString(modelName);
        dest.writeString(vehicleType);
        dest.writeString(inspectDate);
        dest.writeString(inspectAddress);
        // Stored as one byte, 1 for true and 0 for false; any non-zero byte reads back as true.
        dest.writeByte(autoAppoint ? (byte) 1 : (byte) 0);
        dest.writeString(appointTime);
        dest.writeString(followPlan);
        dest.writeString(mobileNumber);
        dest.writeString(contactName);
        dest.writeString(regionName);
        dest.writeString(districtName);
        dest.writeString(contactPhone);
        dest.writeString(remark);
        dest.writeString(note);
        dest.writeInt(status);
        // tuancheInfo may be null. writeParcelable records the null and readParcelable then
        // returns null.
        dest.writeParcelable(tuancheInfo, flags);
    }

    /**
     * Mirrors writeToParcel field for field; the ordering rule there applies here.
     */
    protected AdditionalInfo(Parcel in) {
        brandName = in.readString();
        brandSeries = in.readString();
        modelName = in.readString();
        vehicleType = in.readString();
        inspectDate = in.readString();
        inspectAddress = in.readString();
        autoAppoint = in.readByte() != 0;
        appointTime = in.readString();
        followPlan = in.readString();
        mobileNumber = in.readString();
        contactName = in.readString();
        regionName = in.readString();
        districtName = in.readString();
        contactPhone = in.readString();
        remark = in.readString();
        note = in.readString();
        status = in.readInt();
        // TuancheInfo's class loader is passed so the nested Parcelable can be resolved when
        // unmarshalling.
        tuancheInfo = in.readParcelable(TuancheInfo.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; the framework finds it through this public static field
     * named CREATOR.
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
