/*
 * Declares the favorites list presenter: cache and page loading, deleting or clearing favorites,
 * and attaching or detaching the view.
 */
package com.zaldevan.carapp.ui.favorite;

import android.support.annotation.NonNull;

/**
 * 收藏列表 Presenter 接口
 */
public interface FavoritePresenter {

    public void refresh(boolean isRefresh);

    public void deleteCar(@NonNull String carId);

    public void clearAllCars();

    public void clearSoldCars();

    public void attachView(FavoriteView view);

    public void detachView();

    public void loadCache();
}
