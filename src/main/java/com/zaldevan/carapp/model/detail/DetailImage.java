/*
 * Parcelable image entry for the picture browser that adds four strings after the fields written
 * by CarPageInfo. The constructor reads them in the same order that writeToParcel writes them.
 */
package com.zaldevan.carapp.model.detail;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * 图片浏览中的一张车辆图片: name 车源标题, img_url 图片地址, title / desc 图片说明.
 */
public class DetailImage extends CarPageInfo {

    public String name;
    public String img_url;
    public String title;
    public String desc;

    public DetailImage() {
    }

    protected DetailImage(Parcel in) {
        super(in);
        name = in.readString();
        img_url = in.readString();
        title = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order name, img_url, title, desc must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(img_url);
        dest.writeString(title);
        dest.writeString(desc);
    }

    @Override
    public boolean checkModelDataVaild() {
        // Only the image URL is required, so entries without a title or description are still
        // valid.
        return !TextUtils.isEmpty(img_url);
    }

    /**
     * Creator that Parcel uses to rebuild single instances and arrays.
     */
    public static final Creator<DetailImage> CREATOR = new Creator<DetailImage>() {
        @Override
        public DetailImage createFromParcel(Parcel source) {
            return new DetailImage(source);
        }

        @Override
        public DetailImage[] newArray(int size) {
            return new DetailImage[size];
        }
    };
}
