/*
 * Holds the favorite cars for the preview panel, where a null FavoriteList means there is nothing
 * to show.
 */
package com.zaldevan.carapp.view.adapter.favorite;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.List;

public class FavoriteList {

    @NonNull
    private final List<FavoriteCarDetail> favorites;

    public FavoriteList(@NonNull List<FavoriteCarDetail> favorites) {
        this.favorites = favorites;
    }

    @NonNull
    public List<FavoriteCarDetail> getFavorites() {
        return favorites;
    }

    public boolean isNotEmpty() {
        return !CollectionUtils.isEmpty(favorites);
    }

    /**
     * Returns null for a null or empty list, so bind hides the panel; the constructor itself
     * accepts an empty list, which isNotEmpty then reports.
     */
    @Nullable
    public static FavoriteList of(List<FavoriteCarDetail> cars) {
        if (CollectionUtils.isEmpty(cars))
            return null;

        return new FavoriteList(cars);
    }
}
