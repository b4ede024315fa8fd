/*
 * Implements BuyListController by splitting calls between two presenters. SubscribePresenter
 * handles subscription loading and filter matching. CarInfoPresenter handles list data, paging and
 * compare state. attachView attaches both presenters and then registers this controller on the
 * event dispatcher; detachView undoes both steps. Cancel, login and ReferenceHolder events reload
 * subscriptions. A SubscribeResult event tells the car info presenter to update its rows.
 */
package com.zaldevan.carapp.carlistpage.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.reference.ReferenceHolder;
import com.zaldevan.carapp.ui.fragment.SubscriptionListFragment;
import com.zaldevan.carapp.ui.presenter.CarListView;
import com.zaldevan.carapp.util.EventDispatcher;

/**
 * Buy list controller that delegates to the subscription presenter
 * and the car info presenter.
 */
public class CarInfoController implements BuyListController {
    @NonNull
    private final SubscribePresenter dataLoader;
    @NonNull
    private final CarInfoPresenter carInfoPresenter;

    public CarInfoController() {
        dataLoader = new SubscribePresenter();
        // CarInfoPresenter keeps this controller to ask hasMatchingFilter(), which is answered by
        // dataLoader.
        carInfoPresenter = new CarInfoPresenter(this);
    }

    /*SubscribePresenter*/
    @Override
    public void reloadSubscriptions() {
        dataLoader.loadSubscriptions();
    }

    /*SubscribePresenter*/
    @Override
    public void onLoginResult(@Nullable String city, @Nullable LoginContract.LoginInfo.LoginSource source) {
        // City and source may be null and are passed unchanged to the subscription presenter.
        dataLoader.subscribe(city, source);
    }

    /*CarInfoPresenter*/
    @Override
    public void refreshCompareState() {
        carInfoPresenter.refreshCompareState();
    }

    /*SubscribePresenter*/
    @Override
    public boolean hasMatchingFilter() {
        return dataLoader.hasMatchingFilter();
    }

    /*CarInfoPresenter,SubscribePresenter*/
    @Override
    public void attachView(CarListView view) {
        // Views are attached before registering, so events delivered after registration find the
        // presenters' views set.
        dataLoader.attachView(view);
        carInfoPresenter.attachView(view);
        //接收订阅相关事件
        EventDispatcher.register(this);
    }

    @Override
    public void detachView() {
        dataLoader.detachView();
        carInfoPresenter.detachView();
        // Unregistering pairs with the registration in attachView; without it the controller keeps
        // receiving events after detach.
        EventDispatcher.unregister(this);
    }

    @Override
    public void loadData() {
        carInfoPresenter.loadData();
    }

    @Override
    public boolean isSmallImageMode() {
        return carInfoPresenter.isSmallImageMode();
    }

    @Override
    public void loadMore() {
        carInfoPresenter.loadMore();
    }

    @Override
    public void refreshItems() {
        carInfoPresenter.refreshItems();
    }

    //CarInfoController 负责接收返回的Event并通知下级处理
    public void onEventMainThread(SubscriptionListFragment.CancelEvent event) {
        // 取消订阅需要重新拉取订阅列表
        reloadSubscriptions();
    }

    public void onEventMainThread(LoginEvent event) {
        reloadSubscriptions();
    }

    public void onEventMainThread(ReferenceHolder holder) {
        // 重新更新订阅列表
        reloadSubscriptions();
    }

    //处理列表刷新
    public void onEventMainThread(SubscribePresenter.SubscribeResult event) {
        // Depending on hasMatchingFilter, this removes rows in place or rebuilds the whole list.
        carInfoPresenter.onCompareStateChanged();
    }
}
