/*
 * Describes one selectable filter option: a display description, plus the value and type strings
 * that MultiValueFilter.addValue stamps onto it. Equality ignores the description and compares
 * only the value and type, with two nulls counting as equal through TextUtils.equals. Parceling
 * writes the three strings in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.zaldevan.carapp.business.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.util.LogUtil;

/**
 * 参数的描述信息，包括描述、值和类型
 */
@NoProguard
public class FilterInfo implements Parcelable {
    /**
     * Display text; MultiValueFilter.getAllDesc concatenates these, and getValueDesc returns one
     * of them.
     */
    public String filterDesc;
    public String filterValue;
    public String filterType;


    public FilterInfo(String filterDesc) {
        this.filterDesc = filterDesc;
    }


    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and returns false.
        if (!(o instanceof FilterInfo)) {
            return false;
        }
        FilterInfo other = (FilterInfo) o;
        if (other == this) {
            return true;
        }

        LogUtil.logValue("RRC_FILTER", "equal? "
                + filterValue + " vs " + other.filterValue + ", "
                + filterType + " vs " + other.filterType);

        return TextUtils.equals(filterValue, other.filterValue) && TextUtils.equals(filterType, other.filterType);
    }

    @Override
    public String toString() {
        return "FilterType: " + filterType + ", FilterValue: " + filterValue + ", FilterDesc: " + filterDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor, or the fields are swapped on
        // restore.
        parcel.writeString(filterDesc);
        parcel.writeString(filterValue);
        parcel.writeString(filterType);
    }

    public static final Parcelable.Creator<FilterInfo> CREATOR = new Parcelable.Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel parcelIn) {
            return new FilterInfo(parcelIn);
        }

        @Override
        public FilterInfo[] newArray(int i) {
            return new FilterInfo[i];
        }
    };

    public FilterInfo(Parcel parcelIn) {
        filterDesc = parcelIn.readString();
        filterValue = parcelIn.readString();
        filterType = parcelIn.readString();
    }
}
