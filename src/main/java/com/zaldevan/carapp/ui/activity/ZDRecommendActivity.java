/*
 * Shows recommendation pages, one per date title passed in KEY_PAGE_TITLES, in a ViewPager whose
 * pages are the views of fragments added without a container. A tab indicator mirrors the pager,
 * and the title bar toggles a price-filter fragment. onCreate must build the pager and adapter in
 * initTitleBar before initTabs fills pageFragments and calls notifyDataSetChanged. Page visibility
 * is broadcast as ItemSelection events through EventDispatcher. A registered subscriber reacts to
 * price and search events. The first-tab countdown runs between onResume and onPause.
 */
package com.zaldevan.carapp.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendRepository;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.zdrecommend.FirstTabView;
import com.zaldevan.carapp.zdrecommend.OtherTabView;
import com.zaldevan.carapp.zdrecommend.RecommendTimeHelper;
import com.zaldevan.carapp.zdrecommend.TabPageIndicator;
import com.zaldevan.carapp.zdrecommend.ZDRecommendFragment;
import com.zaldevan.carapp.zdrecommend.filter.PriceFilterFragment;
import com.zaldevan.carapp.zdrecommend.model.ItemSelection;
import com.zaldevan.carapp.zdrecommend.model.PriceRangeEvent;
import com.zaldevan.carapp.zdrecommend.model.PriceRefreshEvent;
import com.zaldevan.carapp.zdrecommend.model.SearchStartEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZDRecommendActivity extends BaseActivity implements View.OnClickListener, TabPageIndicator.TabSelectCallBack {
    public static final String KEY_PAGE_TITLES = "key_page_titles";
    /**
     * Date titles in yyyy-MM-dd form; index 0 is the slot for the current server day.
     */
    private List<String> pageTitles = new ArrayList<>();
    /**
     * One fragment per shown page. When the server day is not today, title 0 gets no page, so this
     * list is one shorter than pageTitles.
     */
    private List<Fragment> pageFragments = new ArrayList<>();
    /**
     * ZD事件订阅者
     */
    private ZDEventSubscriber eventSubscriber2 = new ZDEventSubscriber();

    /**
     * 第一个Tab上的倒计时View
     */
    private FirstTabView countDownView;
    /**
     * ZD推荐页中间以上的指示器Indicator
     */
    private TabPageIndicator tabIndicator;
    /**
     * ZD推荐的标题栏
     */
    private TitleBar titleBar;
    /**
     * ZD推荐的ViewPager
     */
    private ViewPager viewPager;
    /**
     * ZD推荐Pager的适配器
     */
    private ZDPagerAdapter pagerAdapter;
    private FavoriteBookmarkManager bizHelper;
    /**
     * 标题栏是否扩展出筛选价格的条目
     */
    private boolean filterExpanded;
    /**
     * 筛选价格的Fragment
     */
    private Fragment filterFragment = null;
    public static final String PREFS_FILTER_PRICE = "prefs_zd_recommend_filter_price";
    /**
     * Both arrows are loaded once per instance through the application's resources; showFilter
     * uses the down arrow and hideFilter the up arrow.
     */
    private Drawable arrowDownDrawable = CarApp.getInstance().getResources().getDrawable(R.drawable.arrow_down_24_24);
    private Drawable arrowUpDrawable = CarApp.getInstance().getResources().getDrawable(R.drawable.arrow_up_24_24);
    private static final String PRICE_TEXT_DEFAULT = "价格";
    private static final String FILTER_PRICE_TAG = "zd_recommend_filter_price";
    /**
     * Keeps up to eight pages on each side of the current page alive, so destroyItem rarely
     * detaches fragment views.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zdecommend);
        ArrayList<String> pageTitle = getIntent().getStringArrayListExtra(KEY_PAGE_TITLES);
        if (!CollectionUtils.isEmpty(pageTitle)) {
            pageTitles.clear();
            pageTitles.addAll(pageTitle);
        }
        bizHelper = new FavoriteBookmarkManager(this, BookmarkSource.RECOMMEND_PAGE);
        initTitleBar();
        initTabs();
        // 设置价格为扩展开显示
        showFilter();
        // 注册ZD事件订阅者
        EventDispatcher.register(eventSubscriber2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bizHelper != null) {
            bizHelper.unregister();
        }
        EventDispatcher.unregister(eventSubscriber2);
    }

    /**
     * Refreshes only the countdown; SearchStartEvent triggers it through the subscriber.
     */
    @UiThread
    public void checkNetwork() {
        if (countDownView != null) {
            countDownView.refreshCountDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countDownView != null) {
            countDownView.refreshCountDown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countDownView != null) {
            // Stopping on pause and refreshing on resume keeps the countdown running only while
            // the screen is visible.
            countDownView.stopCountDown();
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.appoint_title_bar);
        titleBar.showExtendTitle();
        titleBar.setReturnClickListener(this);
        titleBar.setExtendTitleClickListener(this);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_wholepointrecommend);
        tabIndicator.setOnTabSelectCallBack(this);
        // The pager and adapter are created here, before initTabs needs them.
        initPager();
    }

    /**
     * 初始化Tab条目
     */
    private void initTabs() {
        try {
            // All dates and the countdown state come from server time rather than the device
            // clock.
            long serverTime = RecommendTimeHelper.getServerTime(false);
            // 是否是在倒计时区间
            boolean isTodayInCountDown = RecommendTimeHelper.isInCountDown(serverTime);
            SimpleDateFormat outSDF = new SimpleDateFormat("MM月dd日");
            SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd");
            boolean isToday = RecommendTimeHelper.isSameDate(serverTime);
            for (int i = 0; i < pageTitles.size(); i++) {
                // When the server day is not today, index 0 is skipped entirely, so pages and tabs
                // start from title 1.
                if (i != 0 || isToday) {
                    // 第1页
                    int pageType;
                    // Page types: with today, index 0 is 1 and index 1 is 2. Without today, index
                    // 1 is 4. Index 2 and above are always 3.
                    if (i == 0) {
                        if (isToday) {
                            pageType = 1;
                        } else {
                            pageType = 4;
                        }
                    } else {
                        // 是第2页或以后
                        if (i == 1) {
                            if (isToday) {
                                pageType = 2;
                            } else {
                                pageType = 4;
                            }
                        } else {
                            pageType = 3;
                        }
                    }
                    if (i == 0) {
                        if (isToday) {
                            // 第1页使用倒计时Tab
                            countDownView = new FirstTabView(this);
                            countDownView.setCountDownEndListener(new FirstTabView.CountDownEndListener() {
                                @Override
                                public void onCountDownEnd() {
                                    // 倒计时结束时不做处理
                                }
                            });
                            // Only the today page gets the countdown tab view; the other pages get
                            // plain date tabs.
                            tabIndicator.addFirstTab(countDownView, i);
                        }
                    } else {
                        OtherTabView other = new OtherTabView(this);
                        // 初始化标题
                        other.setTabText(outSDF.format(inSDF.parse(pageTitles.get(i))));
                        // Tab positions shift down by one without today. With three titles and no
                        // today, title 1 goes to tab 0 and title 2 to tab 1.
                        tabIndicator.addOtherTab(other, isToday ? i : i - 1);
                    }
                    String title = "";
                    if (i == 0) {
                        // 显示今天的日期
                        title = inSDF.format(new Date(serverTime));
                    } else {
                        title = pageTitles.get(i);
                    }
                    // Fragment对象
                    android.support.v4.app.Fragment fragment = ZDRecommendFragment.newInstance(pageType, isTodayInCountDown, title, i);
                    pageFragments.add(fragment);
                }
            }
            // Pages were added to the list after the adapter was set, so the pager must be told
            // its count changed.
            pagerAdapter.notifyDataSetChanged();
            if (!isToday) {
                viewPager.setCurrentItem(0);
                tabIndicator.setCurrentItem(0);
                EventDispatcher.post(new ItemSelection(0, false));
            } else {
                // 今天
                if (isTodayInCountDown) {
                    // 当前是在倒计时区间
                    if (pageTitles.size() == 1) {
                        viewPager.setCurrentItem(0);
                        EventDispatcher.post(new ItemSelection(0, true));
                    } else {
                        viewPager.setCurrentItem(1);
                        EventDispatcher.post(new ItemSelection(1, true));
                    }
                } else {
                    viewPager.setCurrentItem(0);
                    EventDispatcher.post(new ItemSelection(0, false));
                }
            }
        } catch (Exception e) {
            // A failure leaves whatever pages were built before it in place.
            e.printStackTrace();
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_wholepointrecommend);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // 同步Title
                tabIndicator.setCurrentItem(position);
                // 给所有的Fragment发送可见状态的通知
                for (int index = 0; index < pageFragments.size(); index++) {
                    // Every page is told whether it is now the visible one, not just the selected
                    // page, so pages that were shown before learn they are hidden.
                    EventDispatcher.post(new ItemSelection(index, index == position));
                }
                final Fragment fm = pageFragments.get(position);
                // Also tells the selected fragment its position directly, besides the broadcast.
                if (fm != null && fm instanceof ZDRecommendFragment) {
                    ((ZDRecommendFragment) fm).selectPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupPagerAdapter();
    }

    /**
     * 初始化ViewPager的适配器
     */
    private void setupPagerAdapter() {
        pagerAdapter = new ZDPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.title_bar_return) {
            // 回退按钮 直接finish
            finish();
        } else if (v.getId() == R.id.title_bar_extend_title) {
            // 价格筛选按钮
            if (filterExpanded) {
                // 当前是展开的 则点击后收起
                hideFilter();
            } else {
                // 当前是收起的 则点击后展开
                showFilter();
            }
            // 底层的Fragment切换
            toggleFilterFragment();
        }
    }

    /**
     * 展开
     */
    private void showFilter() {
        // Expanded pairs with the down arrow; the price text is rebuilt from preferences on each
        // call.
        filterExpanded = true;
        titleBar.setExtendTitle(buildPriceText(), arrowDownDrawable);
    }

    /**
     * 收起
     */
    private void hideFilter() {
        filterExpanded = false;
        titleBar.setExtendTitle(buildPriceText(), arrowUpDrawable);
    }

    /**
     * 构建价格栏目显示的表述
     *
     * @return 构建价格栏目显示的表述
     */
    private String buildPriceText() {
        String text = ConfPrefs.getString(CarApp.getInstance(), PREFS_FILTER_PRICE);
        String priceText;
        // 一些特殊情况处理
        if ("价格".equals(text) || TextUtils.isEmpty(text)) {
            priceText = "价格";
        } else {
            // 价格区间处理
            String[] price = text.split("-");
            if (price == null || price.length != 2) {
                priceText = "价格";
            } else {
                // Examples: "0-10" becomes "10万以下", "50-1000" becomes "50万以上" and "10-20" becomes
                // "10-20万". An upper bound of 1000 is shown as open-ended, and a lower bound of 0
                // is checked first.
                if (price[0].equals("0")) {
                    priceText = String.format("%s万以下", price[1]);
                } else if (price[1].equals("1000")) {
                    priceText = String.format("%s万以上", price[0]);
                } else {
                    priceText = String.format("%s万", text);
                }
            }
        }
        return priceText;
    }

    /**
     * 显示或者隐藏价格选择Fragment
     */
    private void toggleFilterFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final Fragment fragment = getFilterFragment();
        // 当前价格选择Fragment是否正在显示
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            // 已经显示则隐藏
            hideFilterFragment(fragment);
        } else {
            // 如果不显示则显示
            if (!fragment.isAdded()) {
                // Added into the filter container only once, under FILTER_PRICE_TAG; later opens
                // only show it again.
                fragmentTransaction.add(R.id.filter_price_container, fragment, FILTER_PRICE_TAG);
            }
            // 统计点击
            trackPriceClick();
            fragmentTransaction.show(fragment);
            // Committing with state loss allowed lets the toggle run even after state is saved.
            // Executing pending transactions applies it at once.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * 隐藏价格选择Fragment
     *
     * @param fragment 价格选择Fragment
     */
    private void hideFilterFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        // Resets the title to the expanded flag and down arrow after hiding.
        showFilter();
    }

    private void trackPriceClick() {
        Map<String, String> map = new HashMap<>();
        // Logs the click with the currently selected cities as a parameter.
        map.put("search_city", ZDRecommendRepository.getSelectedCities());
        StatisticUtils.logEventWithParams("goodcar_recommend_price_btn_click", map);
    }

    /**
     * 初始化价格过滤的区域Fragment
     *
     * @return 过滤价格的Fragment
     */
    private Fragment getFilterFragment() {
        // Created lazily once and reused, so its filter state survives repeated toggles.
        if (filterFragment == null) {
            filterFragment = android.support.v4.app.Fragment.instantiate(this, PriceFilterFragment.class.getName());
        }
        return filterFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabSelected(final int i) {
        viewPager.setCurrentItem(i);
    }

    public FavoriteBookmarkManager getBizHelper() {
        return bizHelper;
    }

    /**
     * Handlers are chosen by their event parameter type; each runs on the main thread because it
     * touches views.
     */
    private class ZDEventSubscriber {
        /**
         * 处理刷新价格事件
         *
         * @param event 刷新价格事件
         */
        public void onEventMainThread(PriceRefreshEvent event) {
            // A price refresh closes the filter panel only if it is currently showing.
            if (filterFragment != null && filterFragment.isAdded() && !filterFragment.isHidden()) {
                hideFilterFragment(filterFragment);
            }
        }

        /**
         * 处理价格区间显示事件
         *
         * @param event 价格区间事件
         */
        public void onEventMainThread(PriceRangeEvent event) {
            showFilter();
        }

        /**
         * 处理搜索开始的事件
         *
         * @param event 搜索开始的事件
         */
        public void onEventMainThread(SearchStartEvent event) {
            checkNetwork();
        }
    }

    /**
     * Pages are fragment views rather than fragments, so each fragment is added without a
     * container and its view is moved in and out of the pager.
     */
    public class ZDPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            // instantiateItem returns the view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Fragment fragment = pageFragments.get(position);
            if (!fragment.isAdded()) { // 如果fragment还没有added
                android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                // Executing pending transactions right away creates the fragment's view so it can
                // be read below.
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            // A view that is still attached from an earlier call is not added twice.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView()); // 为viewpager增加布局
            }
            return fragment.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the fragment stays added, so the next instantiateItem
            // simply reattaches it.
            container.removeView(pageFragments.get(position).getView());
        }
    }

}
