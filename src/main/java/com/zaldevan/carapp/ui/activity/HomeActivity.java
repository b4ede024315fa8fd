/*
 * Serves as the home screen: onCreate logs first-launch data, starts the update check and
 * background fetches, and initViews builds the guide page, mine-info presenter, HomeNavigator and
 * MainRouter and routes a deep link from the launching intent. activitySubscriber is registered
 * only between onStart and onStop and turns dialog events into appointment or bargain dialogs.
 * mainSubscriber is registered in initViews and handles login, navigation, city, search and skin
 * events until detach or destroy. The isShareActivityStarted flag lets onResume route a share URI
 * once per intent, and onBackPressed resets shared singletons before finishing.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.statistics.agent.Analytics;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.appoint.price.PriceAppointInfo;
import com.zaldevan.carapp.business.booking.AppointPresenter;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.bargain.BargainView;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.login.LoginGuideScheduler;
import com.zaldevan.carapp.business.novice.NoviceGuideController;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.sellguide.SellGuideManager;
import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.business.update.UpdateManager;
import com.zaldevan.carapp.business.update.dialog.UpdateDialogHelper;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.httpdataCtrl.FetchAppSkinInfoCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchCityInfoCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchHomeInfoCtrl;
import com.zaldevan.carapp.data.recommend.RecommendRepository;
import com.zaldevan.carapp.data.subscription.SubscriptionRepository;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.event.NavigateEvent;
import com.zaldevan.carapp.event.NetworkEvent;
import com.zaldevan.carapp.event.ShowDialogEvent;
import com.zaldevan.carapp.event.LoginSuccessEvent;
import com.zaldevan.carapp.guidepage.GuidePageController;
import com.zaldevan.carapp.guidepage.image.GuidePageEvent;
import com.zaldevan.carapp.guidepage.image.ImageGuidePage;
import com.zaldevan.carapp.home.HomeFooter;
import com.zaldevan.carapp.home.MineInfoPresenter;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.common.tracker.EventTracker;
import com.zaldevan.carapp.navigation.HomeNavigator;
import com.zaldevan.carapp.navigation.router.MainRouter;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteUris;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.search.SearchManager;
import com.zaldevan.carapp.search.SearchOption;
import com.zaldevan.carapp.skin.SkinMarker;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.ui.fragment.Refreshable;
import com.zaldevan.carapp.util.BackPressUtil;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.zdrecommend.model.PriceSortEvent;

public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";

    /**
     * Handles dialog events only while the activity is started, because onStart registers it and
     * onStop removes it.
     */
    private ActivityEventSubscriber activitySubscriber = new ActivityEventSubscriber();
    private MainEventSubscriber mainSubscriber = new MainEventSubscriber();
    private HomeNavigator guideHelper;
    private MainRouter skinHelper;
    private MineInfoPresenter homeHelper;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Lets onDestroy skip unregistering when registerConnectivityReceiver never ran, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean isReceiverRegistered;
    /**
     * Set true when onResume routes a share URI or when the activity is recreated from saved
     * state; the next onResume sets it back to false, so each share link is routed once.
     */
    private boolean isShareActivityStarted = false;

    private long lastBackPressTime = 0;
    private GuidePageController guidePage;
    private UpdateDialogHelper updateListener;
    private AppointDispatcher appointHandler;
    private BargainView bargainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first-launch flag is counted under the new_user2 event here and is read again in
        // onResume to decide on the novice guide.
        if (DeviceInfo.getInstance().isFirstLaunch()) {
            StatisticUtils.logEvent("new_user2");
        }

        // The current version is stored only when it differs from the last one saved.
        if (DeviceInfo.getInstance().isVersionChanged()) {
            DeviceInfo.getInstance().saveLastLoadVersion();
        }
        // A non-null bundle means recreation; marking the share activity as started makes the
        // first onResume drop a share URI still in the intent instead of routing it again.
        if (savedInstanceState != null) {
            setShareActivityStarted(true);
        }

        // Kept in a field so onDestroy can detach it from the update check started on the next
        // line.
        updateListener = new UpdateDialogHelper(this);

        UpdateManager.getInstance().checkUpdate(updateListener, true);

        FetchHomeInfoCtrl.fetch();
        UserRepository.getInstance().refreshUserInfo();
        initViews(savedInstanceState);
        ImageUrlUtil.refreshWifiState();

        checkNetwork();

        FetchAppSkinInfoCtrl.fetch();

        ShareHelper.getInstance().init();

        // activitySubscriber uses both handlers and is first registered in onStart, which runs
        // after onCreate returns, so they exist before any dialog event reaches it.
        appointHandler = new AppointDispatcher(this);
        bargainHandler = new AppointPresenter(this);
        LoginGuideScheduler.getInstance().schedule();
        FilterManager.getInstance().reloadFilters();
        SubscriptionRepository.getInstance().fetchSubscriptions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventDispatcher.register(activitySubscriber);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventDispatcher.unregister(activitySubscriber);
    }

    /**
     * Initializes location, requests a location fix and fetches city data; nothing here tests
     * connectivity.
     */
    private void checkNetwork() {
        LocationUtil.init();
        LocationUtil.requestLocation();
        FetchCityInfoCtrl.fetch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 如果要启动 share activity,就吧 intent data 置为空
        Intent intent = getIntent();
        // getIntent can be null on a later resume after setIntent(null) ran. Trace: a fresh launch
        // with a valid share URI finds the flag false, routes the URI and sets the flag; the next
        // resume finds the flag true, drops the intent if it still holds that URI and resets the
        // flag to false.
        if (intent != null) {
            String urlString = intent.getDataString();
            LogUtil.logValue(TAG, "onResume actionUrl = " + urlString);
            if (!hasStartedShareActivity()) {
                if (ShareTradeCarActivity.isValidRouteUri(urlString)) {
                    Router.getInstance().routeString(urlString, RoutingPolicy.OpenMode.INNER);
                    setShareActivityStarted(true);
                }
            } else {
                if (ShareTradeCarActivity.isValidRouteUri(urlString)) {
                    setIntent(null);
                }
                LogUtil.logValue(TAG, "onResume set hasStartShareActivity false ");
                setShareActivityStarted(false);
            }
        }
        LogUtil.logValue(TAG, "onResume hasStartShareActivity = " + isShareActivityStarted);

        // On a first launch the novice guide is scheduled at each resume unless the splash sell
        // entry was clicked; onDestroy cancels it.
        if (DeviceInfo.getInstance().isFirstLaunch()
                && !EventTracker.getInstance().isSplashSellClicked()) {
            NoviceGuideController.getInstance().schedule();
        }
    }

    private boolean hasStartedShareActivity() {
        return isShareActivityStarted;
    }

    private void setShareActivityStarted(boolean started) {
        isShareActivityStarted = started;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        skinHelper.isAvailable();
        // Android does not make getIntent return this new intent, so its URI is routed here
        // directly rather than through onResume.
        this.getRouteUriFromIntent(intent);
    }

    /**
     * Registers ConnectivityReceiver for CONNECTIVITY_ACTION broadcasts and records the
     * registration so onDestroy can undo it.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
        isReceiverRegistered = true;
    }

    @Override
    public void onDetachedFromWindow() {
        EventDispatcher.unregister(mainSubscriber);
        guidePage.unregister();
        homeHelper.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.unregister(mainSubscriber);
        if (isReceiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            isReceiverRegistered = false;
        }
        // Tears down the helpers built in initViews and onCreate and cancels both scheduled guides
        // so none of them outlive the activity.
        guidePage.destroy();
        homeHelper.destroy();
        NoviceGuideController.getInstance().cancel();
        LoginGuideScheduler.getInstance().cancel();
        updateListener.detach();
        appointHandler.dismissAll();
        bargainHandler.release();
        super.onDestroy();
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Each handler builds a request from the event's car id and tracking key and hands it to
     * appointHandler or bargainHandler.
     */
    private class ActivityEventSubscriber {
        public void onEventMainThread(ShowDialogEvent.PriceRemindEvent event) {
            // The event's single price fills both price arguments, and an empty string fills the
            // third argument.
            PriceAppointInfo info = new PriceAppointInfo(event.carId, event.trackingKey,
                    "", AppointConstants.AppointType.PRICE_REMIND, event.price, event.price);

            info.setSuggestText("  ");
            appointHandler.dispatch(info);
        }

        public void onEventMainThread(ShowDialogEvent.DetailEvent event) {
            AppointRequest info = new AppointRequest(event.carId, event.trackingKey,
                    "", AppointConstants.AppointType.DETAIL);
            appointHandler.dispatch(info);
        }

        public void onEventMainThread(ShowDialogEvent.BargainEvent event) {
            // As for price reminders the price is passed twice; the logged-in phone number is
            // attached and the mode asks for the bargain dialog to be shown.
            BargainInfo bargainInfo = BargainHelper.createBargainInfo(
                    event.carId, event.price, event.price, -1000000,
                    UserSession.getInstance().getLoginPhoneNum(),
                    event.trackingKey, BargainInfo.BargainMode.SHOW_BARGAIN_DIALOG);
            bargainHandler.bindBargainInfo(bargainInfo);
        }
    }

    /**
     * Registered in initViews before initSkin creates guideHelper, and unregistered both on window
     * detach and in onDestroy.
     */
    private class MainEventSubscriber {
        public void onEventMainThread(LoginSuccessEvent event) {
            UserRepository.getInstance().fetchSubscriptionCount();
        }

        public void onEventMainThread(NavigateEvent event) {
            guideHelper.navigateTo(event.destination);
        }

        /**
         * A HomeFooter event opens the city picker exactly as the city button does, passing no
         * view.
         */
        public void onEventMainThread(HomeFooter event) {
            onSelectCityClicked(null);
        }

        public void onEventMainThread(SearchOption option) {
            // Disabled options are ignored; an enabled one opens the search dialog prefilled with
            // its text and logs a search page view.
            if (option.enabled) {
                SearchManager.getInstance().showSearchDialog(HomeActivity.this, option.text);
                StatisticUtils.logPageView(new String[]{"搜索页", "search"});
            }
        }

        public void onEventMainThread(LoginEvent event) {
            // The recommendations and user info are refreshed only when a page other than MINE is
            // in the foreground.
            if (PageLifecycleTracker.getInstance().getForegroundPageInfo() != PageId.MINE) {
                RecommendRepository.getInstance().refresh();
                UserRepository.getInstance().refreshUserInfo();
            }
        }

        public void onEventMainThread(SkinMarker event) {
            // mainSubscriber is registered before initSkin assigns guideHelper, so a SkinMarker
            // arriving in between would find it null.
            if (guideHelper != null) {
                guideHelper.refreshNavigation();
            }
        }
    }

    /**
     * Being static, it holds no reference to the activity; on each connectivity broadcast it
     * updates ImageUrlUtil's wifi state, reloads phone numbers and posts a NetworkEvent for other
     * listeners.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新 wifi 状态
            ImageUrlUtil.refreshWifiState();
            PhoneNumberConfig.getInstance().refreshPhoneNumbers();
            EventDispatcher.post(new NetworkEvent());
        }
    }

    public void onSelectCityClicked(@Nullable View view) {
        Analytics.trackEvent(HomeActivity.this, "home_city_select");
        Router.getInstance().routeUri(
                new CustomURI("rrc://cities").addQueryParam(
                        "select_from",
                        Integer.toString(0)),
                RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void onBackPressed() {
        // 如果碎片有操作返回栈的需求，则直接返回
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Refreshable) {
                if (((Refreshable) fragment).isReady()) {
                    return;
                }
            }
        }

        // Only when BackPressUtil accepts the press are routes, session, event tracker and device
        // flags reset before finish, so a later launch does not inherit them.
        if (BackPressUtil.handleBackPress()) {
            Router.getInstance().resetRoutes();
            SessionManager.getInstance().reset();
            EventTracker.getInstance().reset();
            DeviceInfo.getInstance().resetFlags();
            finish();
        }
    }

    /**
     * Creates the HomeNavigator, hooks its navigation listener and restores its saved state; it
     * must run before MainRouter is built, because MainRouter takes the navigator.
     */
    private void initSkin(Bundle savedInstanceState) {
        guideHelper = new HomeNavigator(this);

        guideHelper.setListener(new HomeNavigator.NavigationListener() {
            @Override
            public void onNavigate(String tag) {
                // Navigating to the user tab dismisses the mine-info presenter; navigating to the
                // sales tab posts a GuidePageEvent with false for the sell guide page.
                if (TextUtils.equals(tag, "user")) {
                    homeHelper.dismiss();
                } else if (TextUtils.equals(tag, "sales")) {
                    EventDispatcher.post(new GuidePageEvent(false, ImageGuidePage.ImageGuidePageConfig.SELL));
                }
            }
        });
        guideHelper.restoreState(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);

        // The guide page controller and mine presenter are created before checkGuidePage may post
        // a GuidePageEvent and before the navigator listener can call homeHelper.dismiss.
        guidePage = new GuidePageController(this);
        homeHelper = new MineInfoPresenter(this);
        UserRepository.getInstance().fetchSubscriptionCount();

        // prepare subscriptions
        EventDispatcher.register(mainSubscriber);

        // prepare the receiver for notifying network status _change
        registerConnectivityReceiver();

        checkGuidePage();

        // prepare skin data
        initSkin(savedInstanceState);
        skinHelper = new MainRouter(this, guideHelper);
        skinHelper.isAvailable();

        // Skipped on recreation so a deep link already handled is not routed a second time.
        if (savedInstanceState == null) {
            getRouteUriFromIntent(getIntent());
        }
    }

    /**
     * Check guide page show status
     */
    private void checkGuidePage() {

        // There are three outcomes: a splash sell click marks the guide as shown without posting,
        // a guide not yet shown is marked and a show event is posted, and otherwise nothing
        // happens.
        SellGuideManager sellGuide = SellGuideManager.getInstance();

        if (EventTracker.getInstance().isSplashSellClicked()) {

            sellGuide.setGuidePageShown(true);

        } else if (!sellGuide.isGuidePageShown()) {

            // mark guide page was shown
            SellGuideManager.getInstance().setGuidePageShown(true);

            // if splash sell entry was not clicked and guide has not shown in home
            // show home guide
            EventDispatcher.post(new GuidePageEvent(true, ImageGuidePage.ImageGuidePageConfig.SELL));
        }
    }

    /**
     * Routes the intent data only when RouteUris.parseValidUri accepts it, then clears the data so
     * the same URI is not routed again from this intent.
     */
    private void getRouteUriFromIntent(@Nullable Intent intent) {
        if (intent != null) {
            CustomURI customUri = RouteUris.parseValidUri(intent.getData());
            if (customUri != null) {
                Router.getInstance().routeUri(customUri, RoutingPolicy.OpenMode.INNER);
                intent.setData(null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The navigator's state is saved before super, so it lands in the bundle that initSkin
        // later passes to restoreState.
        guideHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A PriceSortEvent is posted each time the window gains focus.
        if (hasFocus) {
            EventDispatcher.post(new PriceSortEvent());
        }
    }

}
