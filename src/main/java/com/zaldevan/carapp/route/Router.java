/*
 * Singleton that turns a route URI into navigation. Each request passes through a fixed chain of
 * processors, is recorded as the active route state, and is handed to one routing engine. The
 * constructor builds that engine as a tree of scheme, authority, host and path policies. Requests
 * can also be queued; routeNext clears the current state and routes the oldest queued request, and
 * dispatch calls it itself when the engine reports failure. The public route methods are annotated
 * for the UI thread, and the queue and state are plain unsynchronized fields.
 */
package com.zaldevan.carapp.route;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.zaldevan.carapp.business.appointbuy.AppointRecordsActivity;
import com.zaldevan.carapp.business.compare.CompareActivity;
import com.zaldevan.carapp.business.selladditional.SellCertificationPrepareActivity;
import com.zaldevan.carapp.feedback.UserFeedBackActivity;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.route.engine.InitialRoutingPolicy;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.route.engine.SchemeRoutingPolicy;
import com.zaldevan.carapp.route.policy.extend.WebDetailPageRoutingPolicy;
import com.zaldevan.carapp.route.policy.extend.WebViewRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.ActivityPathRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.AutoLoginRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.CouponRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.DetailPageRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.HomeRootRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.HomeRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.LoginRoutingPolicy;
import com.zaldevan.carapp.route.policy.activity.RegisteredActivityRoutingPolicy;
import com.zaldevan.carapp.route.policy.browser.BrowserRoutingPolicy;
import com.zaldevan.carapp.route.policy.intent.MailtoRoutingPolicy;
import com.zaldevan.carapp.route.policy.intent.TelRoutingPolicy;
import com.zaldevan.carapp.route.policy.LoginRequiredProcessor;
import com.zaldevan.carapp.route.policy.PushRouteProcessor;
import com.zaldevan.carapp.route.policy.RebaseHomeProcessor;
import com.zaldevan.carapp.route.policy.RouteFromProcessor;
import com.zaldevan.carapp.route.policy.RouteProcessor;
import com.zaldevan.carapp.route.policy.SavedSearchProcessor;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.transactionhistory.TransactionHistoryActivity;
import com.zaldevan.carapp.ui.activity.CitySelectActivity;
import com.zaldevan.carapp.ui.activity.InfoDisplayActivity;
import com.zaldevan.carapp.ui.activity.RecommendDetailListActivity;
import com.zaldevan.carapp.ui.activity.SameSeriesCarTradeHistoryActivity;
import com.zaldevan.carapp.ui.activity.SettingsActivity;
import com.zaldevan.carapp.ui.activity.SubscriptionActivity;
import com.zaldevan.carapp.ui.activity.TradeProcessActivity;
import com.zaldevan.carapp.ui.activity.WebviewActivity;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;
import com.zaldevan.carapp.ui.favorite.FocusCarActivity;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由
 */
public class Router {
    private static Router instance;
    /**
     * 路由请求队列
     */
    private List<RouteRequest> pendingRequests = new ArrayList<>();

    /**
     * Applied in insertion order by dispatch, each processor receiving the request returned by the
     * previous one.
     */
    private List<RouteProcessor> policies = new ArrayList<>();
    /**
     * 当前页面路由信息
     */
    @NonNull
    private RouteState routeState = new RouteState();
    /**
     * Root of the policy tree; it is assigned once in the constructor and not reassigned in this
     * class.
     */
    @Nullable
    private RoutingPolicy engine;

    private Router() {
        // The order of these additions is the order dispatch applies them, so a later processor
        // sees any URI or source change made by an earlier one.
        policies.add(new SavedSearchProcessor());
        policies.add(new RouteFromProcessor());
        policies.add(new LoginRequiredProcessor());
        policies.add(new PushRouteProcessor());
        policies.add(new RebaseHomeProcessor());

        engine = new InitialRoutingPolicy();
        // rrc://{host}
        RegisteredActivityRoutingPolicy activityRoutingPolicy = new RegisteredActivityRoutingPolicy();
        activityRoutingPolicy.registerActivity(RouteUris.HOST_FEEDBACK, UserFeedBackActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_SETTING, SettingsActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_CITIES, CitySelectActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_RECOMMENDS, RecommendDetailListActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_WEBVIEW, WebviewActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_HISTORIES, InfoDisplayActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_TRADE, SameSeriesCarTradeHistoryActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_CERTIFICATION_PREPARE, SellCertificationPrepareActivity.class);
        activityRoutingPolicy.registerActivity(RouteUris.HOST_ZD_RECOMMEND,ZDRecommendActivity.class);
        // Child policies are added to the rrc scheme policy in this order: host registry, home,
        // login, detail page, auto-login, then the user authority tree.
        SchemeRoutingPolicy rrcSchemeRoutePolicy = new SchemeRoutingPolicy(RouteUris.SCHEME_RRC);
        rrcSchemeRoutePolicy.addPolicy(activityRoutingPolicy);
        HomeRoutingPolicy homeRoutingPolicy = new HomeRoutingPolicy();
        rrcSchemeRoutePolicy.addPolicy(homeRoutingPolicy);
        rrcSchemeRoutePolicy.addPolicy(new LoginRoutingPolicy());
        rrcSchemeRoutePolicy.addPolicy(new DetailPageRoutingPolicy());
        rrcSchemeRoutePolicy.addPolicy(new AutoLoginRoutingPolicy());

        // 注册 rrc://{authority}/ 的路由规则
        ActivityPathRoutingPolicy mActivityPathRouteAdpater = new ActivityPathRoutingPolicy();

        // The bookmarks, discount and bargains paths all map to FocusCarActivity, and the webview
        // path maps to the same activity as the webview host.
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_BOOKMARKS, FocusCarActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_DISCOUNT, FocusCarActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_COMPARISONS, CompareActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_SCHEDULES, TradeProcessActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_TRANSACTIONS, TransactionHistoryActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_POSTCARD, ShareTradeCarActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_SUBSCRIPTIONS, SubscriptionActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_APPOINT_RECORDS, AppointRecordsActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_BAGRAINS, FocusCarActivity.class);
        mActivityPathRouteAdpater.registerActivity(RouteUris.PATH_WEBVIEW, WebviewActivity.class);

        // Scopes the path registry, the coupon policy and the root policy to the user authority.
        AuthorityRoutingPolicy mActivityAuthorityRouteAdapter = new AuthorityRoutingPolicy(
                RouteUris.HOST_USER);

        // rrc://user/{paths};
        mActivityAuthorityRouteAdapter.addPolicy(mActivityPathRouteAdpater);
        // rrc://user/coupons
        // rrc://user/coupon
        mActivityAuthorityRouteAdapter.addPolicy(new CouponRoutingPolicy());
        // rrc://user
        mActivityAuthorityRouteAdapter.addPolicy(new HomeRootRoutingPolicy());

        rrcSchemeRoutePolicy.addPolicy(mActivityAuthorityRouteAdapter);

        // http/https 的处理规则
        SchemeRoutingPolicy httpSchemeRoutePolicy = new SchemeRoutingPolicy("http");
        SchemeRoutingPolicy httpsSchemeRoutePolicy = new SchemeRoutingPolicy("https");

        // The same detail-page and webview policy instances are shared by the http and https
        // scheme policies, which differ only in scheme.
        WebDetailPageRoutingPolicy webdetailPolicy = new WebDetailPageRoutingPolicy();
        httpSchemeRoutePolicy.addPolicy(webdetailPolicy);
        httpsSchemeRoutePolicy.addPolicy(webdetailPolicy);

        WebViewRoutingPolicy webviewPolicy = new WebViewRoutingPolicy();
        httpSchemeRoutePolicy.addPolicy(webviewPolicy);
        httpsSchemeRoutePolicy.addPolicy(webviewPolicy);

        // Top-level policies are added in this order: browser, rrc, tel, mailto, http, https.
        engine.addPolicy(new BrowserRoutingPolicy());
        engine.addPolicy(rrcSchemeRoutePolicy);
        engine.addPolicy(new TelRoutingPolicy());
        engine.addPolicy(new MailtoRoutingPolicy());
        engine.addPolicy(httpSchemeRoutePolicy);
        engine.addPolicy(httpsSchemeRoutePolicy);
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    /**
     * 当前路由结束时调用，用于触发下一个路由请求
     */
    public void routeNext() {
        // Resets the state before picking the next request, so getActiveState returns null until
        // dispatch records a new target.
        routeState.state = RouteState.STATE_IDLE;
        routeState.target = null;
        // If the next request also fails in the engine, dispatch calls back here, so failures walk
        // down the queue recursively until one succeeds or the queue is empty; with queue [A, B]
        // and A failing, B is routed next.
        if (!pendingRequests.isEmpty()) {
            // A queued request whose URI is invalid makes routeUri return false before dispatch,
            // so no further routeNext happens and the rest of the queue waits for another call.
            RouteRequest routeRequest = pendingRequests.remove(0);
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE, "finish current route, next routeRequest is " + routeRequest.getUri());
            // 开始路由
            routeUri(routeRequest.getUri(), routeRequest.getSource());
        }
    }


    /**
     * 重置routes数据
     */
    public void resetRoutes() {
        // Drops all queued requests and clears the current target without routing anything.
        routeState.state = RouteState.STATE_IDLE;
        routeState.target = null;
        pendingRequests.clear();
    }

    /**
     * 获取当前有效的路由数据
     */
    @Nullable
    public RouteState getActiveState() {
        // Returns null whenever no target is recorded, whatever the state code says; otherwise it
        // returns the live shared state object itself, not a copy.
        return routeState.target == null ? null : routeState;
    }

    /**
     * 添加路由请求排队
     */
    public void enqueue(RouteRequest routeRequest) {
        // Only queues the request; nothing routes it until routeNext runs, after a route finishes
        // or when dispatch fails.
        LogUtil.logValue(ActivityLauncher.TAG_ROUTE, "Add routeRequest " + routeRequest.getUri());
        pendingRequests.add(routeRequest);
    }

    /**
     * 路由跳转
     */
    @UiThread
    public boolean routeUri(@NonNull CustomURI targetUri, RoutingPolicy.OpenMode source) {
        // Rejects an invalid URI before any processor runs; isValid also applies its pending
        // edits.
        if (!targetUri.isValid()) {
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE, targetUri + " is not a valid URI");
            return false;
        }

        return dispatch(new RouteRequest(source, targetUri));
    }


    /**
     * 路由跳转
     */
    @UiThread
    public boolean routeString(@NonNull String href, RoutingPolicy.OpenMode source) {
        // A null or empty href returns false without logging.
        if (!TextUtils.isEmpty(href)) {
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE, "Try route to " + href + " " + source);
        } else {
            return false;
        }

        // The string is parsed into a CustomURI here, so an unparseable href fails at this point.
        CustomURI uri = new CustomURI(href);
        if (!uri.isValid()) {
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE, href + " is not a valid URI");
            return false;
        }

        return dispatch(new RouteRequest(source, uri));
    }

    /**
     * 路由跳转
     */
    @UiThread
    public boolean routeJavaUri(@Nullable java.net.URI uri, RoutingPolicy.OpenMode source) {
        if (uri == null) {
            return false;
        }

        // Converts the URI to a string and goes through routeString, so it is parsed anew and
        // checked for validity.
        return routeString(uri.toString(), source);
    }

    private boolean dispatch(RouteRequest request) {
        if (this.engine == null) {
            return false;
        } else {
            // Each processor may return a different request object; the final one, not the
            // original, supplies the target and source used below.
            for (RouteProcessor processor: policies) {
                request = processor.process(request);
            }
            // Recorded before the engine runs, so getActiveState already returns it during
            // routing; a failed route clears it again through routeNext.
            routeState.target = request.getUri();

            routeState.state = RouteState.STATE_ACTIVE;
            LogUtil.logValue(ActivityLauncher.TAG_ROUTE,
                    "Routing policy: route to " + routeState.target.toString() + " " + request.getSource());
            boolean success = this.engine.route(request.getUri(), request);
            if (!success) {
                // 路由失败 队列中有请求，则取出来再路由一次
                routeNext();
            }
            return success;
        }
    }
}
