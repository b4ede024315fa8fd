/*
 * Item holding a list of CarPageInfo pages and a current index into it. The list reference is
 * stored, not copied, so later changes to the caller's list show through getCarPages; the index is
 * not checked against the list size.
 */
package com.zaldevan.carapp.detailpage.info;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.model.detail.CarPageInfo;

import java.util.ArrayList;

/**
 * 车辆详情页列表
 */
public class CarPageListItem extends BaseItem {
    @NonNull
    private final ArrayList<CarPageInfo> carPages;

    private int index = 0;

    public CarPageListItem(
            int type,
            @NonNull ArrayList<CarPageInfo> carPages) {
        // Starts at the first page, index 0.
        this(type, carPages, 0);
    }

    public CarPageListItem(
            int type,
            @NonNull ArrayList<CarPageInfo> carPages,
            int currentIndex) {
        super(type);

        this.carPages = carPages;
        this.index = currentIndex;
    }

    @NonNull
    public ArrayList<CarPageInfo> getCarPages() {
        return carPages;
    }

    public int getIndex() {
        return index;
    }
}
