/*
 * Keeps the list page's subscribe button in step with BuyListController. bindView wires the
 * button, reloads subscriptions, sets the initial look from hasMatchingFilter and registers for
 * bus events. A click logs the current filter values and calls controller.onLoginResult(null,
 * null). City and filter changes recompute the look from hasMatchingFilter, a login from one of
 * the two subscribe sources makes the same onLoginResult call, and a SubscribeResult sets the look
 * from its success flag.
 */
package com.zaldevan.carapp.carlistpage;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filter.FilterStub;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.carlistpage.presenter.SubscribePresenter;
import com.zaldevan.carapp.ctrl.buylist.BuyListController;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅管理器.
 */
public class SubscribeController {
    private
    @NonNull
    BuyListController controller;
    private SubscribeEventListener eventListener = new SubscribeEventListener();
    private TextView subscribeView;
    private String subscribedText;
    private String unsubscribedText;
    private int unsubscribedColor;
    private int subscribedColor;

    /**
     * SubscribeController
     *
     * @param controller BuyListController
     */
    public SubscribeController(@NonNull BuyListController controller) {
        this.controller = controller;
        // Texts and colours are read once at construction and reused for every state change.
        subscribedText = DisplayUtils.getString(R.string.list_subscribed);
        unsubscribedText = DisplayUtils.getString(R.string.list_unSubscribed);
        subscribedColor = DisplayUtils.getColor(R.color.black_26);
        unsubscribedColor = DisplayUtils.getColor(R.color.icon_fd521d);
    }

    /**
     * 设置订阅按钮状态.
     *
     * @param subscribed true:已订阅
     */
    private void updateSubscribeState(boolean subscribed) {
        // Requires bindView to have set subscribeView. Subscribed gets a transparent background
        // with subscribedColor; unsubscribed gets the bg_label_red_border drawable with
        // unsubscribedColor.
        if (subscribed) {
            // 已订阅
            subscribeView.setText(subscribedText);
            subscribeView.setBackgroundColor(Color.TRANSPARENT);
            subscribeView.setTextColor(subscribedColor);
        } else {
            // 未订阅
            subscribeView.setText(unsubscribedText);
            subscribeView.setBackgroundResource(R.drawable.bg_label_red_border);
            subscribeView.setTextColor(unsubscribedColor);
        }
    }

    /**
     * 绑定视图.
     *
     * @param parent 父视图
     */
    public void bindView(View parent) {
        subscribeView = (TextView) parent.findViewById(R.id.list_filter_subscrip_tv);
        subscribeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Map<String, String> params = new HashMap<>();
                // The whole FilterManager value map is serialized to JSON and logged under
                // filter_params before the controller call.
                params.put("filter_params",
                        JsonUtil.toJson(FilterManager.getInstance().getValueMap()));
                StatisticUtils.logEventWithParams("list_subscription_clicked", params);
                controller.onLoginResult(null, null);
            }
        });
        // Returning true consumes long presses, so they trigger no other long-click handling.
        subscribeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Subscriptions are reloaded before hasMatchingFilter is asked, so the first state
        // reflects the reloaded data.
        controller.reloadSubscriptions();
        // 根据当前数据进行状态设置
        updateSubscribeState(controller.hasMatchingFilter());
        // bindView registers the listener itself, so registerBus is only needed after an
        // unregisterBus.
        EventDispatcher.register(eventListener);
    }

    /**
     * 禁用控件.
     */
    public void disableView() {
        // Needs bindView first, since subscribeView is null until then.
        subscribeView.setEnabled(false);
    }

    /**
     * 启用控件.
     */
    public void enableView() {
        subscribeView.setEnabled(true);
    }

    /**
     * 注册事件.
     */
    public void registerBus() {
        EventDispatcher.register(eventListener);
    }

    /**
     * 反注册事件.
     */
    public void unregisterBus() {
        EventDispatcher.unregister(eventListener);
    }

    private class SubscribeEventListener {
        public void onEventMainThread(CityChangedEvent event) {
            // 保持订阅按钮状态更新
            updateSubscribeState(controller.hasMatchingFilter());
        }

        public void onEventMainThread(FilterStub stub) {
            // 保持订阅按钮状态更新
            updateSubscribeState(controller.hasMatchingFilter());
        }

        public void onEventMainThread(LoginEvent event) {
            // Only a successful login whose source is one of the two subscribe entry points goes
            // on to subscribe; all other logins are ignored.
            if (event.loginInfo != null && event.isLogin) {
                LoginContract.LoginInfo.LoginSource source = event.loginInfo.source;
                if (source == LoginContract.LoginInfo.LoginSource.LIST_BUY_SUBSCRIPT ||
                        source == LoginContract.LoginInfo.LoginSource.ROUTED_BUY_SUBSCRIPT) {
                    // 执行订阅
                    controller.onLoginResult(null, null);
                }
            }
        }

        public void onEventMainThread(SubscribePresenter.SubscribeResult result) {
            // The button follows the result's success flag, so a failed subscribe shows the
            // unsubscribed look.
            updateSubscribeState(result.getSuccess());
        }
    }
}
