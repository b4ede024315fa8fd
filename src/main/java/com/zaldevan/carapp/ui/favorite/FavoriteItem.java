/*
 * Wraps one favorites-list row as a TypedItem; its view type doubles as the row type, and its
 * value is the car detail, which may be null.
 */
package com.zaldevan.carapp.ui.favorite;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.view.adapter.TypedItem;

/**
 * 收藏列表的一行: type 是列表的 view type, 标题和分割行不带车辆.
 */
public class FavoriteItem extends TypedItem<FavoriteCarDetail> {

    public FavoriteItem(int type, @Nullable FavoriteCarDetail car) {
        super(type, car);
    }

    public int getType() {
        return getViewType();
    }

    /**
     * Null for rows that were built without a car.
     */
    @Nullable
    public FavoriteCarDetail getCar() {
        return getValue();
    }
}
