/*
 * Builds and runs the home screen. onCreateView inflates the layout and reads a head-button layout
 * flag. It then creates a controller for each section and binds it to the view: filter-record ads,
 * banners or the first-launch certification stub, headlines, mixed recommendations, hot tags, BBS,
 * recommended cars, favorites and the subscription entry, and most of them start loading right
 * away. Lifecycle callbacks pass on to those controllers, stopping and restarting the
 * mixed-recommendation countdown and releasing sections in onDestroyView and onDestroy. A private
 * subscriber, registered in onActivityCreated and removed in onDestroy, reacts to city, phone,
 * favorite and filter events by updating the city label, the feedback number and sections.
 */
package com.zaldevan.carapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.business.filterrecord.FilterRecordManager;
import com.zaldevan.carapp.business.filterrecord.NewFilterRecordManager;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.sellguide.SellGuideManager;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.headline.HeadlineRepository;
import com.zaldevan.carapp.data.recommend.RecommendRepository;
import com.zaldevan.carapp.data.user.FavoriteCarRepository;
import com.zaldevan.carapp.event.CityChangedEvent;
import com.zaldevan.carapp.event.CityEvent;
import com.zaldevan.carapp.event.PhoneChangedEvent;
import com.zaldevan.carapp.headbutton.HeadButtonAbTest;
import com.zaldevan.carapp.home.HomeButtonVisibility;
import com.zaldevan.carapp.home.HomeFooter;
import com.zaldevan.carapp.home.HomeStub;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.home.banner.BannerController;
import com.zaldevan.carapp.home.bbs.BbsSection;
import com.zaldevan.carapp.home.fristpay.FristPayManager;
import com.zaldevan.carapp.home.fristpay.FristPayRepository;
import com.zaldevan.carapp.home.headline.HeadlineSection;
import com.zaldevan.carapp.home.hcrecommend.HomeZDRecommendManager;
import com.zaldevan.carapp.home.hotTag.HomeHotTagPresenter;
import com.zaldevan.carapp.home.misc.HomeMiscPresenter;
import com.zaldevan.carapp.home.recommend.RecommendController;
import com.zaldevan.carapp.home.reliablecert.ReliableCertController;
import com.zaldevan.carapp.home.searchbar.SearchBarScrollController;
import com.zaldevan.carapp.home.subscription.SubscriptionEntrance;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.report.ReportState;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.FeedBackEntryView;
import com.zaldevan.carapp.view.ObservableScrollView;
import com.zaldevan.carapp.view.adapter.favorite.FavoriteList;
import com.zaldevan.carapp.view.adapter.favorite.FavoritePreviewController;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.viewflow.CircleFlowIndicator;
import com.zaldevan.carapp.view.viewflow.ViewFlow;
import com.zaldevan.carapp.zdrecommend.model.ClickGuardEvent;
import com.zaldevan.carapp.zdrecommend.model.FilterResetEvent;
import com.zaldevan.carapp.zdrecommend.model.PriceSortEvent;
import com.zaldevan.carapp.zdrecommend.model.SearchStartEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 首页
 */
public class HomeFragment extends RouteFragment {

    /**
     * 这里申明这个TAG
     */
    public static final String FRAGMENT_TAG = "home_fragment";

    /**
     * 帮用户卖车 url
     */
    private static final String SALES_URL = "rrc://sales?fh=statistics_source_jump_button";
    /**
     * 车辆估价 url
     */
    private static final String GUZHI_URL = "https://guzhi.example/index.html?isApp=1";
    /**
     * 车辆估价,来源标识
     */
    private static final String EVALUATE_SOURCE = "CAR_GUJIA";
    /**
     * Created in onCreateView with the page key "home" and the compact flag, as bannerAdManager
     * below is. Both are paused in onDestroyView and stopped in onDestroy without a null check, so
     * those callbacks expect onCreateView to have run.
     */
    private FilterRecordManager homeAdManager;
    private NewFilterRecordManager bannerAdManager;
    /**
     * 新车订阅入口
     */
    private SubscriptionEntrance nearbyManager;
    /**
     * 头条栏目
     */
    private HeadlineSection headlineManager;
    /**
     * 首页 banner
     */
    private BannerController bannerFlowManager;
    /**
     * 混入推荐
     */
    HomeZDRecommendManager zdRecommendManager;
    /**
     * 首付购车
     */
    private FristPayManager fristPayManager;
    /**
     * Loads through the shared LoaderManager in onCreateView. onResume refreshes it again only
     * while the shared ReportState flag is still unset.
     */
    private HomeMiscPresenter miscManager;
    /**
     * 推荐车辆
     */
    private RecommendController recommendCarManager;
    /**
     * Only created on first launch, when the header banner is hidden. bannerFlowManager is created
     * only in the other branch, so onDestroy null-checks both.
     */
    private ReliableCertController reliableCertManager;
    /**
     * 收藏车辆预览, 收藏车辆变化时刷新
     */
    private FavoritePreviewController favoritePreviewController;
    /**
     * 反馈入口
     */
    private FeedBackEntryView feedBackView;
    /**
     * 城市
     */
    private TextView cityView;
    /**
     * Read from resources in onCreateView. showCity uses it only when more than one city is
     * selected, passing the alphabetically first city as its argument.
     */
    private String cityTitleFormat;
    @NonNull
    private HomeStub homeState = new HomeStub();
    /**
     * Result of HeadButtonAbTest.isHeadButtonTop(), read each time the view is created. It is
     * passed to the entry-visibility helper and to both filter-record managers.
     */
    private boolean isCompact;

    /**
     * 通过该方法获取 HomeFragment 实例
     *
     * @return HomeFragment
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so handlers that touch feedBackView, cityView
        // or the section controllers find them already assigned.
        EventDispatcher.register(eventSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the teardown below keeps events from reaching controllers that are
        // being released.
        EventDispatcher.unregister(eventSubscriber);
        if (reliableCertManager != null) {
            reliableCertManager.onDestroy();
        }
        homeAdManager.onStop();
        bannerAdManager.onStop();
        if (nearbyManager != null) {
            nearbyManager.unregister();
        }
        if (bannerFlowManager != null) {
            bannerFlowManager.unsubscribe();
        }
        if (miscManager != null) {
            miscManager.destroy();
        }
        if (recommendCarManager != null) {
            recommendCarManager.onDestroy();
        }
        if (fristPayManager != null) {
            fristPayManager.unsubscribe();
        }
        if (zdRecommendManager != null) {
            zdRecommendManager.cancelRequest();
        }
        if (headlineManager != null) {
            headlineManager.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the ad managers and recommended-car loading are handled when the view goes away.
        // The remaining controllers are released in onDestroy.
        bannerAdManager.onPause();
        homeAdManager.onPause();
        recommendCarManager.cancelLoading();
    }

    /**
     * Created with the fragment, so it already exists when onActivityCreated registers it and when
     * onDestroy unregisters it.
     */
    private HomeEventSubscriber eventSubscriber = new HomeEventSubscriber();

    /**
     * Sorts the cities so the label does not depend on set order. For example, {"B", "A"} sorts to
     * [A, B], and because there are two cities the label is cityTitleFormat formatted with "A";
     * for {"A"} alone the label is just "A". With an empty set or no cityView yet, the current
     * text is left unchanged.
     */
    private void showCity(@NonNull Set<String> cities) {
        if (!CollectionUtils.isEmpty(cities) && cityView != null) {
            List<String> cityOrder = new ArrayList<>(cities);
            Collections.sort(cityOrder);
            String firstCity = cityOrder.get(0);
            String cityLabel;
            if (cityOrder.size() > 1) {
                cityLabel = String.format(cityTitleFormat, firstCity);
            } else {
                cityLabel = firstCity;
            }
            cityView.setText(cityLabel);
        }
    }

    /**
     * Called from the CityEvent handler so first-pay data is fetched again for the new city.
     * onCreateView calls the same repository directly.
     */
    private void refreshFristPay() {
        FristPayRepository.getInstance().refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        isCompact = HeadButtonAbTest.getInstance().isHeadButtonTop();
        HomeButtonVisibility.updateEntryVisibility(view, isCompact);
        new SearchBarScrollController().bindViews(view);
        // 反馈Footer View
        feedBackView = (FeedBackEntryView) view.findViewById(R.id.feedback_footer_view);
        // The fragment tag marks this screen as the feedback source. The phone number starts from
        // PhoneNumberConfig and is replaced whenever a PhoneChangedEvent arrives.
        feedBackView.setFrom(FRAGMENT_TAG);
        feedBackView.setText(R.string.feed_back_complaint_advice);
        feedBackView.setTelNumber(PhoneNumberConfig.getInstance().getBuyPhone());
        cityTitleFormat = DisplayUtils.getString(R.string.city_header_title_format);
        cityView = (TextView) view.findViewById(R.id.home_header_city);
        // Starts from the selected cities or the default set from LocationUtil. The label is
        // updated again on every CityChangedEvent.
        showCity(LocationUtil.getSelectCarCitiesOrDefault());
        cityView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Clears the "home_select_city" key through removeKey, reports the click, then
                // posts a HomeFooter event on the dispatcher.
                removeKey("home_select_city");
                new EventTracker("home_select_city").report();
                EventDispatcher.post(new HomeFooter());
            }
        });

        // One LoaderManager is shared by the hot-tag, BBS and misc sections.
        LoaderManager loaderManager = getLoaderManager();
        // 热搜标签
        SimpleGridView tags = (SimpleGridView) view.findViewById(R.id.home_hot_tag);
        new HomeHotTagPresenter(getActivity(), tags).initLoader(loaderManager);

        // Clicks
        bindClickListeners(view);

        // 首付购车
        fristPayManager = new FristPayManager(getActivity(), view);
        fristPayManager.subscribe();
        bannerAdManager = new NewFilterRecordManager("home", isCompact);
        bannerAdManager.bind(view);
        homeAdManager = new FilterRecordManager("home", isCompact);
        homeAdManager.bind(view);
        // 新车订阅
        if (nearbyManager != null) {
            nearbyManager.unregister();
        }
        nearbyManager = new SubscriptionEntrance(view);
        nearbyManager.register();

        // banner
        View headerBanner = view.findViewById(R.id.home_header_banner_container);
        // On first launch the header banner container is hidden and only the certification stub is
        // shown, so no banner controller is created or loaded.
        if (DeviceInfo.getInstance().isFirstLaunch()) {
            headerBanner.setVisibility(View.GONE);
            reliableCertManager = new ReliableCertController(
                    (ViewStub) view.findViewById(R.id.home_reliable_cert_stub));
            reliableCertManager.show();
        } else {
            headerBanner.setVisibility(View.VISIBLE);
            // Two slots, header and middle. Each pairs a ViewFlow, its circle indicator and its
            // container view, and BannerController receives them in that order.
            List<BannerController.BannerSlot> slots = new ArrayList<>();
            slots.add(new BannerController.BannerSlot(
                    (ViewFlow) view.findViewById(R.id.home_header_banner),
                    (CircleFlowIndicator) view.findViewById(R.id.home_header_banner_indicator),
                    headerBanner));
            slots.add(new BannerController.BannerSlot(
                    (ViewFlow) view.findViewById(R.id.home_middle_banner),
                    (CircleFlowIndicator) view.findViewById(R.id.home_middle_banner_indicator),
                    view.findViewById(R.id.home_middle_banner_container)));
            bannerFlowManager = new BannerController(getActivity(), slots);
            bannerFlowManager.load();
        }
        // 车市头条 start
        headlineManager = new HeadlineSection(view, getActivity());
        headlineManager.load();
        // 车市头条 end

        // 混入推荐
        zdRecommendManager = new HomeZDRecommendManager(getActivity(), view);
        zdRecommendManager.fetchRecommend();

        // 论坛(BBS)
        SimpleListView bbs = (SimpleListView) view.findViewById(R.id.home_bbs);
        new BbsSection(getActivity(), bbs).initLoader(loaderManager);

        // 推荐车辆
        recommendCarManager = new RecommendController(getActivity(),
                new RecommendController.RecommendConfig(
                        "home_all_recommend_car_click",
                        "index_recommends",
                        "home_more_recommend_car_button_click",
                        "首页",
                        "home_recommend_car_show",
                        "home_recommend_car_click"
                ), PageId.HOME);
        recommendCarManager.bindView(view);
        recommendCarManager.loadCars();

        miscManager = new HomeMiscPresenter(getActivity());
        miscManager.bindView(view);
        miscManager.initLoader(loaderManager);

        ObservableScrollView scrollContainer = (ObservableScrollView) view.findViewById(R.id.scroll_container);
        scrollContainer.setOnScrollTopBottomListener(new ObservableScrollView.OnScrollTopBottomListener() {

            @Override
            public void onScrollTop(ObservableScrollView view) {

            }

            @Override
            public void onScrollBottom(ObservableScrollView view) {
                // getActivity() returns null once the fragment is detached, and the scroll
                // callback can still fire, so the analytics event is sent only while an unfinished
                // activity is attached.
                Activity activityPtr = getActivity();
                if (activityPtr != null && !activityPtr.isFinishing()) {
                    MobclickAgent.onEvent(activityPtr, "home_scroll_bottom");
                }
            }
        });

        scrollContainer.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // Runs on every scroll offset change, however small, so checkVisibility is called
                // very often while scrolling.
                zdRecommendManager.checkVisibility();
            }
        });

        // 首付购车
        FristPayRepository.getInstance().refresh();

        // 预拉取
        RecommendRepository.getInstance().refresh();

        // 预拉取收藏车辆
        favoritePreviewController = new FavoritePreviewController(getActivity(), view,
                FavoritePreviewController.PreviewSource.HOME);
        // The preview controller is not filled here. Its list is bound from the
        // FavoriteChangedEvent handler once the fetched favorites change.
        FavoriteCarRepository.getInstance().fetchFavoriteCars();

        // 头条
        HeadlineRepository.getInstance().refresh();
        return view;
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    @Override
    protected String getPageName() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume while the filter manager holds a saved record. onHiddenChanged
        // logs the same event when the fragment is shown again.
        if (FilterManager.getInstance().hasSavedRecord()) {
            StatisticUtils.logEvent("home_filter_record_page_view");
        }

        // 只执行一次
        if (!ReportState.getInstance().isReported() && !SellGuideManager.getInstance().isExtraEntryDisabled()) {
            ReportState.getInstance().setReported(true);
            miscManager.refresh();
        }

        if (zdRecommendManager != null) {
            // Restarts the countdown that onPause stopped.
            zdRecommendManager.updateCountDown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After super.onHiddenChanged, isHidden() matches !hidden, so this logs only when the
        // fragment becomes visible with a saved filter record.
        if (!isHidden() && FilterManager.getInstance().hasSavedRecord()) {
            StatisticUtils.logEvent("home_filter_record_page_view");
        }
        if (!hidden) {
            // 收藏车辆
            FavoriteCarRepository.getInstance().fetchFavoriteCars();
        }

        if (!hidden && zdRecommendManager != null) {
            zdRecommendManager.updateCountDown();
        }

        if (!hidden && zdRecommendManager != null) {
            zdRecommendManager.onShow();
        }

        if (hidden && zdRecommendManager != null) {
            // The countdown is stopped on hide, on pause and when the visibility hint turns false.
            // It is restarted on resume and on show.
            zdRecommendManager.stopCountDown();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView creates zdRecommendManager, hence
        // the null check.
        if (!isVisibleToUser && zdRecommendManager != null) {
            zdRecommendManager.stopCountDown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zdRecommendManager != null) {
            zdRecommendManager.stopCountDown();
        }
    }

    @Override
    protected String[] getTrackingArgs() {
        // Page name and key passed to the page tracking in RouteFragment.
        return new String[] { "首页", "home" };
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.HOME;
    }

    /**
     * 绑定一些事件
     */
    private void bindClickListeners(View view) {
        // Guards against a null view; the lookups below assume all three views exist in the
        // layout.
        if (view == null) {
            return;
        }
        Button allCarBtn = (Button) view.findViewById(R.id.all_car_btn);
        RelativeLayout sellCarLayout = (RelativeLayout) view.findViewById(R.id.sell_free_car_layout);
        RelativeLayout carEvaluateLayout = (RelativeLayout) view.findViewById(R.id.car_evaluate_layout);
        // All three views share clickListener, which tells them apart by view id.
        allCarBtn.setOnClickListener(clickListener);
        sellCarLayout.setOnClickListener(clickListener);
        carEvaluateLayout.setOnClickListener(clickListener);
    }

    /** 点击事件 */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            // Each branch sends the same event name to analytics and to EventTracker before
            // opening its target. Any other id does nothing.
            switch (v.getId()) {
                case R.id.car_evaluate_layout:
                    LogUtil.log("车辆估价------>>>>>");
                    MobclickAgent.onEvent(CarApp.getInstance(), "home_car_gujia_click");
                    new EventTracker("home_car_gujia_click").report();
                    // Opens the valuation page in a web view titled from resources, passing 2 and
                    // EVALUATE_SOURCE as given.
                    WebViewLauncher.open(getActivity(), GUZHI_URL, DisplayUtils.getString(R.string.home_car_suggest_price), 2, EVALUATE_SOURCE);
                    break;
                case R.id.sell_free_car_layout:
                    MobclickAgent.onEvent(CarApp.getInstance(), "home_sell_car_click");
                    new EventTracker("home_sell_car_click").report();
                    // Routed inside the app with OpenMode.INNER, as is the buy-car route below.
                    Router.getInstance().routeString(SALES_URL, RoutingPolicy.OpenMode.INNER);
                    break;
                case R.id.all_car_btn:
                    MobclickAgent.onEvent(CarApp.getInstance(), "home_buy_car_click");
                    new EventTracker("home_buy_car_click").report();
                    Router.getInstance().routeString("rrc://cars#quick_pick", RoutingPolicy.OpenMode.INNER);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理首页的各种事件监听
     */
    private class HomeEventSubscriber {

        /**
         * 城市改变的时候，主动拉取一次首付购车接口
         *
         * @param event 当前城市
         */
        public void onEventMainThread(CityEvent event) {
            // Only logs the current city and refetches first-pay data; the city label is updated
            // by the CityChangedEvent handler instead.
            LogUtil.log("城市切换-----" + LocationUtil.getCityOrDefault());
            refreshFristPay();
        }

        public void onEventMainThread(CityChangedEvent event) {
            // Updates the label from the event's city set and fetches the mixed recommendations
            // again for it.
            showCity(event.city);
            if (zdRecommendManager != null) {
                zdRecommendManager.fetchRecommend();
            }
        }

        public void onEventMainThread(PhoneChangedEvent event) {
            // feedBackView is not null-checked, so this relies on the subscriber being registered
            // only after onCreateView.
            feedBackView.setTelNumber(event.phone);
        }

        public void onEventMainThread(FavoriteCarRepository.FavoriteChangedEvent event) {
            if (favoritePreviewController != null) {
                // Rebuilds the preview from the repository's current favorites, not from the event
                // itself.
                favoritePreviewController.bind(
                        FavoriteList.of(FavoriteCarRepository.getInstance().getFavoriteCars()));
            }
        }

        public void onEventMainThread(FilterResetEvent event) {
            if (zdRecommendManager != null) {
                // Fetches again only if the recommend manager is idle, as its fetchIfIdle call
                // decides.
                zdRecommendManager.fetchIfIdle();
            }
        }

        public void onEventMainThread(PriceSortEvent event) {
            if (zdRecommendManager != null) {
                // Rechecks whether the mixed-recommendation section is visible on screen.
                zdRecommendManager.checkVisibleOnScreen();
            }
        }

        public void onEventMainThread(SearchStartEvent event) {
            if (zdRecommendManager != null) {
                // Starts the countdown display in the mixed-recommendation section.
                zdRecommendManager.showCountDown();
            }
        }

        public void onEventMainThread(ClickGuardEvent event) {
            if (zdRecommendManager != null) {
                // Releases the click guard held by the mixed-recommendation manager.
                zdRecommendManager.releaseClickGuard();
            }
        }

    }
}
