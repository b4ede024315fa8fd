/*
 * Route action that opens the car list from a URI whose authority is "cars". It applies the URI's
 * query as list filters, can start the subscription flow, and opens a filter panel or the quick
 * picker chosen by the URI fragment. isAvailable acts only when the Router's active state level
 * equals getPriority(). Once the authority matches, it calls routeNext whatever the fragment.
 * Filter panels open through a posted FilterTypeEvent, while subscription and quick picking go
 * through the CarListCallbacks given to the public constructor.
 */
package com.zaldevan.carapp.carlistpage.router;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.carlistpage.FilterHeaderController;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteState;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class BuyRouter extends BaseRouteAction {

    // URI fragment对应的筛选项
    private static Map<String, FilterHeaderController.FilterType> filterTypes = new HashMap<>();

    public static final String SORT = "sort";
    public static final String BRAND = "brand";
    public static final String PRICE = "price";
    public static final String MORE = "more";
    public static final String QUICK_PICK = "quick_pick";

    static {
        // QUICK_PICK has no entry here; isAvailable checks it separately and calls the quick
        // picker instead of posting an event.
        filterTypes.put(SORT, FilterHeaderController.FilterType.FILTER_SORT);
        filterTypes.put(BRAND, FilterHeaderController.FilterType.FILTER_BRAND);
        filterTypes.put(PRICE, FilterHeaderController.FilterType.FILTER_PRICE);
        filterTypes.put(MORE, FilterHeaderController.FilterType.FILTER_MORE);
    }

    /**
     * isAvailable compares this value with the active route state's level, so this action only
     * handles states at level 1.
     */
    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Receives the startSubscription and loadMoreCars calls; the public constructor requires it to
     * be non-null.
     */
    private TempCarListFragment.CarListCallbacks quickPicker;

    private BuyRouter(BaseActivity activityRef) {
        super(activityRef);
    }

    public BuyRouter(BaseActivity activityRef,
                     @NonNull TempCarListFragment.CarListCallbacks quickPicker) {
        this(activityRef);
        this.quickPicker = quickPicker;
    }

    @Override
    public boolean isAvailable() {
        LogUtil.logValue("ZaldevanLog_route", "BuyRouter: try route.......");
        Router router = Router.getInstance();
        RouteState state = router.getActiveState();
        // A missing state, or a level other than 1, rejects the route without calling routeNext.
        if (state == null) {
            return false;
        }
        if (state.state != getPriority()) {
            LogUtil.logValue("ZaldevanLog_route",
                    "BuyRouter: route level is not matched: "
                            + getPriority() + "<->" + state.state);
            return false;
        }
        final CustomURI uri = state.target;
        LogUtil.logValue("ZaldevanLog_route", "BuyRouter: begin route: " + uri.toString());
        // 1. 校验authority是否正确
        String authority = uri.getAuthority();
        // Only the "cars" authority is handled; TextUtils.equals makes the check null-safe and
        // case-sensitive.
        if (!TextUtils.equals(authority, "cars")) {
            LogUtil.logValue("ZaldevanLog_route",
                    "BuyRouter: authority is not matched: " + authority);
            return false;
        } else {
            // The query's filters are committed first and the result is not checked, so a URI
            // without usable filters still goes on to the subscription and fragment steps.
            RouteToListHelper.routeToList(uri);
            // 需要唤起订阅按钮
            final Map<String, String> queryMap = UriUtil.parseUriQuery(uri);
            final String subscribe = queryMap.get("ui_subscribe");
            final boolean isSubscribeEnable = TextUtils.equals(subscribe, "1");
            if (isSubscribeEnable) {
                final ArrayMap<String, String> params = new ArrayMap<>();
                // Read after routeToList has committed the URI's filters.
                params.put("filter_params", JsonUtil.toJson(FilterManager.getInstance().getValueMap()));
                StatisticUtils.logEventWithParams("list_subscription_routed",
                        params);
                quickPicker.startSubscription("list_new_user_subscription",
                        LoginContract.LoginInfo.LoginSource.ROUTED_BUY_SUBSCRIPT);
            }
            // 根据fragment打开对应的筛选项或快速选车
            String target = uri.getFragment();
            // A null or unknown fragment matches neither branch and reaches the last one, which
            // still advances the router but returns false.
            if (filterTypes.containsKey(target)) {
                LogUtil.logValue("ZaldevanLog_route",
                        "BuyRouter: route to filter: " + target);
                EventDispatcher.post(new FilterTypeEvent(filterTypes.get(target)));
                router.routeNext();
                return true;
            } else if (TextUtils.equals(QUICK_PICK, target)) {
                LogUtil.logValue("ZaldevanLog_route",
                        "BuyRouter: route to quick picker: " + target);
                quickPicker.loadMoreCars();
                router.routeNext();
                return true;
            } else {
                router.routeNext();
                return false;
            }
        }
    }

}
