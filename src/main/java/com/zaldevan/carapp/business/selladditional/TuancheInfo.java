/*
 * Immutable Parcelable carrying a new-car brand and series: the two ids plus the name and date
 * strings, all set once. writeToParcel writes brandId, seriesId, name and date in that order, and
 * the Parcel constructor reads them back in the same order, so the two must change together.
 */
package com.zaldevan.carapp.business.selladditional;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 团车新车信息: 品牌和车系的 id 与名称. 补充信息页显示为 "name-date", 提交时发送两个 id.
 */
public class TuancheInfo implements Parcelable {

    private final int brandId;
    private final int seriesId;
    private final String name;
    private final String date;

    public TuancheInfo(int brandId, int seriesId, String name, String date) {
        this.brandId = brandId;
        this.seriesId = seriesId;
        this.name = name;
        this.date = date;
    }

    protected TuancheInfo(Parcel in) {
        // The two ints come first; if the read order differed from writeToParcel, brandId and
        // seriesId would swap without any error.
        brandId = in.readInt();
        seriesId = in.readInt();
        name = in.readString();
        date = in.readString();
    }

    public int getBrandId() {
        return brandId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(brandId);
        dest.writeInt(seriesId);
        dest.writeString(name);
        dest.writeString(date);
    }

    /**
     * Parcel needs this to recreate instances.
     */
    public static final Creator<TuancheInfo> CREATOR = new Creator<TuancheInfo>() {
        @Override
        public TuancheInfo createFromParcel(Parcel in) {
            return new TuancheInfo(in);
        }

        @Override
        public TuancheInfo[] newArray(int size) {
            return new TuancheInfo[size];
        }
    };
}
