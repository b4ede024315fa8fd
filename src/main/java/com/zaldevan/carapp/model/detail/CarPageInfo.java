/*
 * Abstract base for one car-detail page entry that carries a page type (clue list by default), a
 * sold flag, a part string and a position, and writes them to and reads them from an Android
 * Parcel.
 */
package com.zaldevan.carapp.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevan.carapp.library.model.ValidatableModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 车详情最外层页面信息：清单 or 图片组
 */
public abstract class CarPageInfo implements Parcelable, ValidatableModel {

    // 页面类型 常量定义
    public static final int PAGE_TYPE_CLUE = 0;
    public static final int PAGE_TYPE_IMAGE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PAGE_TYPE {
    }

    public int type = PAGE_TYPE_CLUE;
    // 是否已售
    public boolean sold = false;

    public String part;
    public int position;

    public CarPageInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, byte, string, int). A
     * subclass that adds fields must read its own fields after this call, in the same order its
     * writer writes them.
     */
    protected CarPageInfo(Parcel in) {
        type = in.readInt();
        // Any nonzero byte counts as sold, and the writer only ever emits 1 or 0.
        sold = in.readByte() != 0;
        part = in.readString();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByte((byte) (sold ? 1 : 0));
        dest.writeString(part);
        dest.writeInt(position);
    }
}
