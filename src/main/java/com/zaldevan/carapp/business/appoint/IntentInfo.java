/*
 * Holds the details of one car appointment (title, price, image, owner address, phone, licensed
 * city, submit source, notes and a status code) and passes them between Android components as a
 * Parcelable. The public constructor fills the listing fields; submit source, owner price, remark,
 * memo and status are set afterwards. Both prices are kept as BigDecimal rounded to two places.
 * writeToParcel and the Parcel constructor must handle all twelve fields in the same order.
 */
package com.zaldevan.carapp.business.appoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.FormatUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class IntentInfo implements Parcelable {
    @Retention(RetentionPolicy.SOURCE)
    public @interface INTENT_TYPE {
    }

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    private String carId;

    private String licensedCity;

    private String title;
    @Nullable
    private BigDecimal price;
    @Nullable
    private String phone;
    private String imageUrl;
    private String ownerAddress;

    @Nullable
    private String submitSource;

    private String remark;
    private String memo;

    @Nullable
    private BigDecimal ownerPrice;

    /**
     * Starts at TYPE_0 unless read from a parcel; otherwise it changes only through setStatus.
     */
    private int status = TYPE_0;

    /**
     * Rebuilds instances through the Parcel constructor, as Android requires of every Parcelable.
     */
    public static final Creator<IntentInfo> CREATOR = new Creator<IntentInfo>() {
        @Override
        public IntentInfo createFromParcel(Parcel in) {
            return new IntentInfo(in);
        }

        @Override
        public IntentInfo[] newArray(int size) {
            return new IntentInfo[size];
        }
    };

    /**
     * Submit source, remark, memo and owner price stay null, and status stays TYPE_0, until they
     * are set.
     */
    public IntentInfo(@Nullable String phone, String title, double price, String imageUrl,
                      String ownerAddress,
                      String carId, String licensedCity) {
        this.phone = phone;
        this.title = title;
        // The double is first turned into text by FormatUtils, then rounded to two places half up;
        // a formatted 12.345 becomes 12.35 and 12.344 becomes 12.34. Building from text rather
        // than from the double keeps the decimal digits as formatted.
        this.price = (new BigDecimal(FormatUtils.formatDecimalValue(price)))
                .setScale(2, RoundingMode.HALF_UP);
        this.imageUrl = imageUrl;
        this.ownerAddress = ownerAddress;
        this.carId = carId;
        this.licensedCity = licensedCity;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected IntentInfo(Parcel in) {
        this.phone = in.readString();
        this.ownerAddress = in.readString();
        // A null price survives the round trip because it is written and read as a Serializable.
        this.price = (BigDecimal) in.readSerializable();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.carId = in.readString();
        this.licensedCity = in.readString();
        this.ownerPrice = (BigDecimal) in.readSerializable();
        this.submitSource = in.readString();
        this.remark = in.readString();
        this.memo = in.readString();
        this.status = in.readInt();
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public String getCarId() {
        return carId;
    }

    public String getLicensedCity() {
        return licensedCity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    public String getSubmitSource() {
        return submitSource;
    }

    public void setSubmitSource(@Nullable String submitSource) {
        this.submitSource = submitSource;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Nullable
    public BigDecimal getOwnerPrice() {
        return ownerPrice;
    }

    /**
     * Stores the double with the same two-place, half-up rounding as the constructor's price.
     */
    public void setOwnerPrice(double ownerPrice) {
        this.ownerPrice = (new BigDecimal(FormatUtils.formatDecimalValue(ownerPrice)))
                .setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.ownerAddress);
        dest.writeSerializable(this.price);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.carId);
        dest.writeString(this.licensedCity);
        dest.writeSerializable(this.ownerPrice);
        dest.writeString(this.submitSource);
        dest.writeString(this.remark);
        dest.writeString(this.memo);
        // Status is written last as an int, and the Parcel constructor reads it last too.
        dest.writeInt(this.status);
    }
}
