/*
 * Holds one day's chosen viewing slots and flattens them into a Parcel. writeToParcel writes the
 * date and then the hour list, the Parcel constructor reads them back in that same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.zaldevan.carapp.business.c2additional.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一天中选择的看车时间段: 日期文字和该日期下的时段列表.
 * Parcelable, because the list travels in the arguments Bundle of SeeCarSuccessDialog.
 */
public class C2SeeCarTime implements Parcelable {
    private String date;
    private List<String> hours;

    public C2SeeCarTime(String date, List<String> hours) {
        this.date = date;
        this.hours = hours;
    }

    protected C2SeeCarTime(Parcel in) {
        this.date = in.readString();
        // createStringArrayList builds a new list, so the restored object never shares its list
        // with the sender. A null list written by writeStringList comes back as null.
        this.hours = in.createStringArrayList();
    }

    public String getDate() {
        return date;
    }

    public List<String> getHours() {
        return hours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeStringList(this.hours);
    }

    public static final Creator<C2SeeCarTime> CREATOR = new Creator<C2SeeCarTime>() {
        @Override
        public C2SeeCarTime createFromParcel(Parcel source) {
            return new C2SeeCarTime(source);
        }

        @Override
        public C2SeeCarTime[] newArray(int size) {
            return new C2SeeCarTime[size];
        }
    };
}
