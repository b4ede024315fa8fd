/*
 * Declares the view and presenter contract for the price-drop list. The view is a favorite-list
 * view of AdjustPriceRow. The presenter adds clearing sold cars, loading the cached list and
 * deleting one car by its id.
 */
package com.zaldevan.carapp.business.adjustprice;

import com.zaldevan.carapp.listpage.ListPresenter;
import com.zaldevan.carapp.ui.favorite.FavoriteView;

public interface AdjustPriceContracts {

    interface AdjustPriceView extends FavoriteView<AdjustPriceRow> {
    }

    interface AdjustPricePresenter extends ListPresenter<AdjustPriceView> {
        /**
         * 清空所有已经卖了的车
         */
        void clearInvalidItems();

        /**
         * 加载缓存信息
         */
        void loadCache();

        /**
         * 删除降价通知中的车辆
         *
         * @param id 车辆ID
         */
        void deleteItem(String id);
    }
}
