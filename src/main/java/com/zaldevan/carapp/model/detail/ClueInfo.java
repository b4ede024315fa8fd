/*
 * Parcelable page entry carrying a car id, a price and inspector details. The parent CarPageInfo
 * writes its own fields first, and this class appends six more. Writing and reading must keep the
 * same order, because Parcel values are read back by position.
 */
package com.zaldevan.carapp.model.detail;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * 图片浏览中的检测师线索页: 车源 id、价格以及检测师信息.
 */
public class ClueInfo extends CarPageInfo {

    public String carId;
    public float price;
    public String testerName;
    public String testerTitle;
    public String headPortrait;
    public String testerReport;

    public ClueInfo() {
    }

    protected ClueInfo(Parcel in) {
        // Parent fields come first, matching writeToParcel.
        super(in);
        carId = in.readString();
        price = in.readFloat();
        testerName = in.readString();
        testerTitle = in.readString();
        headPortrait = in.readString();
        testerReport = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must match the constructor's reads exactly: carId, price, then the four
        // strings.
        dest.writeString(carId);
        dest.writeFloat(price);
        dest.writeString(testerName);
        dest.writeString(testerTitle);
        dest.writeString(headPortrait);
        dest.writeString(testerReport);
    }

    @Override
    public boolean checkModelDataVaild() {
        // Only the car id is required; a price of 0 and empty inspector fields still pass.
        return !TextUtils.isEmpty(carId);
    }

    /**
     * Parcelable needs this creator to rebuild instances, which it does through the protected
     * constructor.
     */
    public static final Creator<ClueInfo> CREATOR = new Creator<ClueInfo>() {
        @Override
        public ClueInfo createFromParcel(Parcel source) {
            return new ClueInfo(source);
        }

        @Override
        public ClueInfo[] newArray(int size) {
            return new ClueInfo[size];
        }
    };
}
