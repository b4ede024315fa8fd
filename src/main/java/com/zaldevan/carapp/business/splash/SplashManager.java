/*
 * Controls the launch screen. start always loads and shows the welcome page and, unless the event
 * tracker reports enabled, loads at most one promo page: the guide on first launch, or otherwise
 * the push page when the singleton splash manager says it should show. scheduleTimeout arms a 1500
 * ms timer that either swaps in a ready promo or routes to the main page and finishes the
 * activity. activeStrategy holds whichever page is on screen for getPageType.
 */
package com.zaldevan.carapp.business.splash;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.splash.strategy.GuideStrategy;
import com.zaldevan.carapp.business.splash.strategy.PushStrategy;
import com.zaldevan.carapp.business.splash.strategy.SplashStrategy;
import com.zaldevan.carapp.business.splash.strategy.WelcomeStrategy;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.common.tracker.EventTracker;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.activity.SplashActivity;
import com.zaldevan.carapp.util.ThreadUtil;

/**
 * 启动页的控制器
 */
public class SplashManager {
    @NonNull
    private SplashActivity activity;
    @NonNull
    private SplashStrategy welcomeStrategy;
    @Nullable
    private SplashStrategy promoStrategy;
    @Nullable
    private SplashStrategy activeStrategy = null;
    private final int splashDelayMillis = 1500;

    public SplashManager(@NonNull SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * 启动控制器，默认显示基础欢迎页，并加载促销页数据
     */
    public void start() {
        welcomeStrategy = new WelcomeStrategy(activity);
        welcomeStrategy.load();
        // 已开启时不加载促销页
        if (!EventTracker.getInstance().isEnabled()) {
            // 如果是首次启动，则显示导购页
            if (com.zaldevan.carapp.data.device.DeviceInfo.getInstance().isFirstLaunch()) {
                promoStrategy = new GuideStrategy(activity);
            } else if (com.zaldevan.carapp.splash.SplashManager.getInstance().shouldShow()) {
                promoStrategy = new PushStrategy(activity);
            }
            if (promoStrategy != null) {
                promoStrategy.load();
            }
        }
        // WelcomeStrategy.load always sets shown, so this branch always runs and the welcome page
        // appears first.
        if (welcomeStrategy.isShown()) {
            welcomeStrategy.show();
            activeStrategy = welcomeStrategy;
        }
    }

    /**
     * 外部通知设置超时
     */
    public void scheduleTimeout() {
        // Removing before posting keeps a single pending timer, so repeated calls restart it:
        // calls at 0 ms and 1000 ms fire once, at 2500 ms.
        ThreadUtil.removeFromMainThread(timeoutRunnable);
        ThreadUtil.postToMainThreadDelayed(timeoutRunnable, splashDelayMillis);
    }

    /**
     * 外部通知停止超时
     */
    public void cancelTimeout() {
        ThreadUtil.removeFromMainThread(timeoutRunnable);
    }

    /**
     * 取消超时并释放各页面的资源
     */
    public void onDestroy() {
        // start must have run first, since welcomeStrategy is dereferenced here; each release
        // nulls that page's activity and view.
        ThreadUtil.removeFromMainThread(timeoutRunnable);
        welcomeStrategy.release();
        if (promoStrategy != null) {
            promoStrategy.release();
        }
    }

    @NonNull
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The guide's isShown is true right after load, but the push page's only after its
            // image arrives, so an image still loading when this fires sends the user to the main
            // page.
            if (promoStrategy != null && promoStrategy.isShown()) {
                EventTracker.getInstance().setEnabled(true);
                promoStrategy.show();
                welcomeStrategy.hide();
                activeStrategy = promoStrategy;
            } else {
                Router.getInstance().routeUri(new CustomURI("rrc://main"), RoutingPolicy.OpenMode.INNER);
                activity.finish();
            }
        }
    };

    /**
     * 获取当前的启动页策略及其对应的埋点页面类型
     * 当前没有启动页时，返回null
     */
    @Nullable
    public PageId getPageType() {
        return activeStrategy != null ? activeStrategy.getPageId() : null;
    }
}
