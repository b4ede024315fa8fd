/*
 * Presenter of the mine page. It turns user actions into routes, web pages, login dialogs and a
 * price-adjustment request, and keeps the view's item list in step with the user repository. It
 * creates a DefaultMineDataSource with itself as the click target, so grid entries built there
 * call back into these methods. attachView stores the view and registers the event subscriber, and
 * detachView drops both; start then loads user data and renders what the repository holds. Events
 * schedule a delayed refresh that merges bursts, while direct actions such as a mode switch or a
 * login refresh at once.
 */
package com.zaldevan.carapp.business.mine.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.mine.MineContract;
import com.zaldevan.carapp.business.listing.ListingExtras;
import com.zaldevan.carapp.business.mine.MineItem;
import com.zaldevan.carapp.business.mine.MineItemMapper;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.httpdataCtrl.FetchMineCtrl;
import com.zaldevan.carapp.data.user.FavoriteCarRepository;
import com.zaldevan.carapp.data.user.ScanRecordRepository;
import com.zaldevan.carapp.data.user.TradeCardRepository;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.event.MineEvents;
import com.zaldevan.carapp.event.PhoneChangedEvent;
import com.zaldevan.carapp.event.ProfileChangedEvent;
import com.zaldevan.carapp.event.ScanCountEvent;
import com.zaldevan.carapp.event.UserDataEvent;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.model.mine.SaleRecord;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class DefaultMinePresenter implements MineContract.Presenter {
    private static final String LOG_TAG = "DefaultMinePresenter";
    private static final int REFRESH_DELAY_MS = 200;
    /**
     * A single instance, so the same object is registered in attachView and unregistered in
     * detachView.
     */
    private final EventSubscriber eventSubscriber = new EventSubscriber();
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so removeCallbacks can find and cancel a pending refresh.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };
    @Nullable
    private MineContract.View view;
    private final UserRepository userRepository = UserRepository.getInstance();
    /**
     * Starts true, matching the data source's initial flag; setSameCarMode keeps the two equal.
     */
    private boolean sameCarMode = true;
    @NonNull
    private final MineDataSource dataSource;
    private final String changePriceSuccessText;
    private final String changePriceFailText;

    public DefaultMinePresenter() {
        dataSource = new DefaultMineDataSource(new MineItemMapper(), this);
        // Resolved once at construction and used as fallback toast texts when the server sends no
        // notice message.
        changePriceSuccessText = DisplayUtils.getString(R.string.mine_c1_change_price_succ);
        changePriceFailText = DisplayUtils.getString(R.string.mine_c1_change_price_fail);
    }

    /***********************************************/
    /*                Route Page                 */
    /***********************************************/

    @Override
    public void openRoute(@Nullable String route) {
        // Null or empty routes are ignored.
        if (!TextUtils.isEmpty(route)) {
            Router.getInstance().routeString(route, RoutingPolicy.OpenMode.INNER);
        }
    }

    @Override
    public void openFeedback() {
        Router.getInstance().routeString("rrc://feedback", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openSetting() {
        Router.getInstance().routeString("rrc://setting", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openBookmarks() {
        StatisticUtils.logEvent("mine_bookmark_title");
        Router.getInstance().routeString("rrc://user/bookmarks", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openAppointments() {
        StatisticUtils.logEvent("mine_appoint_record_click");
        Router.getInstance().routeString("rrc://user/apointrecords", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openDiscount() {
        StatisticUtils.logEvent("mine_adjust_price_click");
        Router.getInstance().routeString("rrc://user/discount", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openSubscriptions() {
        StatisticUtils.logEvent("mine_subscription");
        Router.getInstance().routeString("rrc://user/subscriptions", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openBrowseHistory() {
        StatisticUtils.logEvent("mine_scanrecord_title");
        Router.getInstance().routeString("rrc://histories", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openUrl(@NonNull String url) {
        // Empty URLs and a bare "#" are ignored; anything else opens in the web view.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "#")) {
            openWebView(url);
        }
    }

    @Override
    public void openEvacuateGuide() {
        openWebView("https://guzhi.usedcars.example/index.html");
    }

    private void openWebView(@NonNull String url) {
        // The target URL goes in as the url query parameter of the webview route.
        Router.getInstance().routeUri(new CustomURI("rrc://webview").addQueryParam("url", url),
            RoutingPolicy.OpenMode.INNER);
    }

    /**
     * 展示车辆详细页
     */
    @Override
    public void openCarDetail(@NonNull String carID, @Nullable Map<String, String> trackMap) {
        CustomURI uri = new CustomURI("rrc://car");
        // carID becomes a path segment and each trackMap entry a query parameter.
        uri.addPathSegment(carID).addQueryParams(trackMap);
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openBargains() {
        StatisticUtils.logEvent("mine_bargain_record");
        Router.getInstance().routeString("rrc://user/bargains", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openHistoryWeb() {
        openWebView("https://m.usedcars.example/dd/passenger/history");
    }

    @Override
    public void openC1Schedules() {
        StatisticUtils.logEvent("mine_trade_entry_c1_click");
        Router.getInstance().routeString("rrc://user/schedules/c1", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openC2Schedules() {
        StatisticUtils.logEvent("mine_trade_entry_c2_click");
        Router.getInstance().routeString("rrc://user/schedules", RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void openMaintenance() {
        StatisticUtils.logEvent("mine_maintain_entry_click");
        // The event is logged either way; a null URL only skips the opening.
        if (userRepository.getMaintainUrl() != null) {
            openWebView(userRepository.getMaintainUrl());
        }
    }

    @Override
    public void openRepair() {
        StatisticUtils.logEvent("mine_repair_entry_click");
        // Logs the event and opens the repository's repair URL; the services grid offers this
        // entry only when that URL is non-empty.
        openWebView(userRepository.getRepairUrl());
    }

    @Override
    public void openCreditCenter() {
        Router.getInstance().routeUri(
            new CustomURI("rrc://user/webview").addQueryParam("url", "https://m.usedcars.example/bj/credit"),
            RoutingPolicy.OpenMode.INNER);
    }

    @Override
    public void callCustomerService() {
        StatisticUtils.logEvent("mine_bottom_call_center_click");
        if (view != null) {
            // With a view attached, this only logs the event and calls isReady on it.
            view.isReady();
        }
    }

    /**
     * 在我的页面发起分享
     */
    @Override
    public void openShareCar(@NonNull String carID) {
        // Opens the same car page as openCarDetail, with car_share_tag set to true.
        Map<String, String> trackMap = new ArrayMap<>();
        trackMap.put("car_share_tag", "true");
        openCarDetail(carID, trackMap);
    }

    @Override
    public void enableSameCar() {
        setSameCarMode(true);
    }

    @Override
    public void disableSameCar() {
        setSameCarMode(false);
    }

    private void setSameCarMode(boolean sameCarMode) {
        // A repeated call with the current mode does nothing. On a real change, the data source's
        // flag is set before the rebuild reads it.
        if (this.sameCarMode != sameCarMode) {
            this.sameCarMode = sameCarMode;
            dataSource.setSameCarEnabled(sameCarMode);
            refreshView();
        }
    }

    @Override
    public void showCarInfo(@NonNull ListingExtras extras) {
        if (view != null) {
            view.showCarInfo(extras);
        }

    }

    @Override
    public void adjustPrice(@Nullable String adjustPriceReason) {
        SaleRecord saleRecord = userRepository.getLatestSaleRecord();
        // Any missing piece returns silently, before the loading indicator is shown.
        if (saleRecord == null || view == null || TextUtils.isEmpty(adjustPriceReason)) {
            return;
        }
        setLoading(true);
        // The first request carries a null verification code. AdjustPriceCallback resends with the
        // code the user enters, passing itself as the callback again.
        FetchMineCtrl.adjustC1Price(
            saleRecord.getModelId(),
            String.valueOf(saleRecord.getPrice()),
            adjustPriceReason,
            null,
            new AdjustPriceCallback(view.getActivity(), saleRecord,
                adjustPriceReason));
    }

    @Override
    public void markPromptShown() {
        // Stores the current time, then refreshes at once so the rebuilt list reflects it.
        TradeCardRepository.getInstance().setDisplayTradeCardTime(System.currentTimeMillis());
        refreshView();
    }

    @Override
    public void login(@Nullable String source){
        if (view != null) {
            view.showLoginDialog(source, "user_module", new LoginDialog.LoginDialogListener() {
                @Override
                public void onResult(boolean isLoginSuccessful) {
                    // Only a success acts: a toast, an immediate refresh from cached data, then a
                    // reload. A cancel does nothing.
                    if (isLoginSuccessful) {
                        ToastUtil.showSuccessToast(R.string.common_login_success);
                        refreshView();
                        loadUserData();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * AttachToActivity to show the content and process the user clicks
     *
     * @param view The Activity
     */
    @Override
    public void attachView(MineContract.View view) {
        // Each attachView should be paired with one detachView, which unregisters this same
        // subscriber.
        this.view = view;
        EventDispatcher.register(eventSubscriber);
    }

    /**
     * DetachToActivity not to show the content and not process the user clicks
     *
     * @param view The Activity
     */
    @Override
    public void detachView(MineContract.View view) {
        // The view argument is not compared; after this, refreshes still build the list but show
        // it nowhere.
        this.view = null;
        EventDispatcher.unregister(eventSubscriber);
    }

    /**
     * Load the user data and refresh the view
     */
    @Override
    public void start() {
        // Fetches start first, then the view shows the data held now; the subscriber's handlers
        // refresh it again as events arrive.
        loadUserData();
        refreshView();
    }

    /**
     * Use data to refresh the view.
     */
    private void refreshView() {
        // The list is built even with no view attached; only showing it is skipped.
        List<MineItem> mineItems = dataSource.buildItems();
        if (view != null) {
            view.showItems(mineItems);
            // The same-car loading state follows whether the user has a sale record.
            view.setSameCarLoading(userRepository.hasSaleRecord());
        }
        LogUtil.logValue(LOG_TAG, "refresh execute time:" + System.currentTimeMillis());
    }

    /**
     * Refresh the view after a short delay, replacing any pending refresh
     */
    private void refreshViewDelayed() {
        // Cancelling first merges a burst into one refresh. E.g. events at 0, 50 and 100 ms give a
        // single refresh at 300 ms.
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
        LogUtil.logValue(LOG_TAG, "refreshViewDataDelayed-- execute time:" + System.currentTimeMillis());
    }

    /**
     * Only adjustPrice turns the indicator on, and only AdjustPriceCallback.onFinish turns it off.
     */
    private void setLoading(boolean isLoading) {
        if (view != null) {
            view.setLoading(isLoading);
        }
    }

    private void loadUserData() {
        // Banners are fetched for every user; the rest depends on the login state.
        userRepository.fetchBanners();
        if (userRepository.isLoggedIn()) {
            userRepository.fetchSaleRecords();
            userRepository.fetchCoupons();
            userRepository.fetchSubscriptionCount();
            userRepository.fetchInvitationLink();
            userRepository.fetchUserMaintain();
            TradeCardRepository.getInstance().fetchTradeInfo();
        } else {
            // 如果未登录，则请求浏览历史
            ScanRecordRepository.getInstance().refreshScanRecords();
            // 如果未登录，则清空邀请好友数据
            userRepository.clearInvitationLink();
        }
    }

    /**
     * Handles the price-adjustment response. It keeps the record and the reason, so a resubmit
     * with a verification code sends the same model id, price and reason.
     */
    private class AdjustPriceCallback extends VerifyCodeCallback {

        @NonNull
        private final SaleRecord saleRecord;
        @NonNull
        private final String adjustReason;

        public AdjustPriceCallback(@NonNull Activity activity, @NonNull SaleRecord saleRecord, @NonNull String adjustReason) {
            super(activity);
            this.saleRecord = saleRecord;
            this.adjustReason = adjustReason;
        }

        @NonNull
        @Override
        public Type getResponseType() {
            // Tells the base class which response class to parse, which is what the casts in the
            // submit callbacks depend on.
            return FetchMineCtrl.C1AdjustPriceResponse.class;
        }

        @Override
        protected void onVerifyCodeSubmit(@Nullable String verifyCode) {
            FetchMineCtrl.adjustC1Price(saleRecord.getModelId(),
                String.valueOf(saleRecord.getPrice()),
                adjustReason,
                verifyCode,
                AdjustPriceCallback.this);
        }

        @Override
        protected void onSubmitSuccess(@NonNull SubmitResponse submitResponse) {
            showSuccessToast((FetchMineCtrl.C1AdjustPriceResponse) submitResponse);
        }

        @Override
        protected void onSubmitFailed(@Nullable SubmitResponse result) {
            showFailureToast((FetchMineCtrl.C1AdjustPriceResponse) result);
        }

        protected void showSuccessToast(@NonNull FetchMineCtrl.C1AdjustPriceResponse submitResponse) {
            // A notice message from the server wins; the resource text is the fallback.
            if (TextUtils.isEmpty(submitResponse.getNoticeMessage())) {
                ToastUtil.showToast(changePriceSuccessText);
            } else {
                ToastUtil.showToast(submitResponse.getNoticeMessage());
            }
        }

        protected void showFailureToast(@Nullable FetchMineCtrl.C1AdjustPriceResponse submitResponse) {
            // A null result also falls back to the resource text.
            if (submitResponse == null || TextUtils.isEmpty(submitResponse.getNoticeMessage())) {
                ToastUtil.showToast(changePriceFailText);
            } else {
                ToastUtil.showToast(submitResponse.getNoticeMessage());
            }
        }

        @Override
        public void onFinish() {
            // Calls super first, then hides the indicator that adjustPrice showed.
            super.onFinish();
            setLoading(false);
        }
    }

    /**
     * Registered on the event dispatcher; every event schedules a delayed refresh.
     */
    private class EventSubscriber {
        public void onEventMainThread(ProfileChangedEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(UserDataEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.UserLoginEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(FetchMineCtrl.AdjustPriceEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.FavoriteEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.OfferRecordLoadedEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.SaleRecordEmptyEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(ScanCountEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(PhoneChangedEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.OrderEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.SameCarLoadedEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(FavoriteCarRepository.FavoriteChangedEvent event) {
            refreshViewDelayed();
        }

        public void onEventMainThread(MineEvents.UserChangedEvent event) {
            refreshViewDelayed();
        }

        /**
         * Trade-card updates also take the delayed path, unlike markPromptShown, which refreshes
         * at once.
         */
        public void onEventMainThread(MineEvents.TradeCardUpdate event) {
            refreshViewDelayed();
        }
    }
}
