/*
 * Contract between the buy-list screen and its controller: attachView and detachView bind a
 * CarListView, while the remaining methods cover loading, subscriptions and display mode.
 */
package com.zaldevan.carapp.ctrl.buylist;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.ui.presenter.CarListView;

/**
 * 买车列表的控制器: 列表数据、订阅状态和列表中的卖车入口.
 */
public interface BuyListController {

    /**
     * 重新拉取订阅列表
     */
    void reloadSubscriptions();

    /**
     * 订阅当前筛选条件(需要时先登录)
     */
    void onLoginResult(@Nullable String city, @Nullable LoginContract.LoginInfo.LoginSource source);

    /**
     * 关闭列表中的卖车入口
     */
    void refreshCompareState();

    /**
     * 当前筛选条件是否已订阅
     */
    boolean hasMatchingFilter();

    void attachView(CarListView view);

    void detachView();

    /**
     * 从第一页重新加载
     */
    void loadData();

    /**
     * Tells whether list items are shown in the small-image layout.
     */
    boolean isSmallImageMode();

    /**
     * 加载下一页
     */
    void loadMore();

    /**
     * 用已加载的数据重建列表
     */
    void refreshItems();
}
