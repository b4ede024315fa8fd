/*
 * Shows two order-list pages under a sliding tab strip, with a banner of today's date and a
 * loading view. onCreate wires the toolbar buttons, builds the pager, looks up the banner and
 * loading views, then starts a trade-info fetch whose callback hides the pager and banner while
 * the request runs. tradeType follows the selected page: 1 for page 0 and 0 for page 1, matching
 * the order the adapter creates its fragments. It is passed to the transaction history screen. A
 * route URI can open the activity on the second page.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.httpdataCtrl.FetchTradeInfoCtrl;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.transactionhistory.TransactionHistoryActivity;
import com.zaldevan.carapp.ui.fragment.OrderListFragment;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Date;

public class TradeProcessActivity extends BaseActivity {
    public static final String EXTRA_TRADE_TYPE = "extra_trade_type";
    public static final String ROUTE_TRADE_PATH = "c1";
    /**
     * 交易流程视图的ViewPager
     */
    private ViewPager viewPager;
    /**
     * 交易流程的滑动tab条
     */
    private SlidingTabLayout tabLayout;
    /**
     * 交易流程Pager页面适配器
     */
    private TradeProcessPagerAdapter pagerAdapter;
    /**
     * 显示当前日期的横幅
     */
    private TextView bannerView;
    private View loadingView;
    /**
     * Starts at 1 because page 0 is shown first; it is updated on page change and by routing.
     */
    private int tradeType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_process);
        bindClickListeners();
        initViews();
        loadingView = findViewById(R.id.loading);
        bannerView = (TextView) findViewById(R.id.trade_banner);
        // The date is formatted with a pattern taken from a string resource, so the banner text
        // depends on that resource.
        bannerView.setText(FormatUtils.formatDate(new Date(), DisplayUtils.getString(R.string.trade_current_date)));
        checkNetwork();
    }

    private void checkNetwork() {
        // Runs after every view is assigned, so callbacks that toggle visibility find all three
        // views set.
        FetchTradeInfoCtrl.fetchTradeInfo(new TradeInfoCallback());
    }

    /**
     * Uses only the start and finish hooks to show the loading view for exactly the length of the
     * request; result handling stays in the parent callback.
     */
    private class TradeInfoCallback extends FetchTradeInfoCtrl.TradeCallback {

        @Override
        public void onStart() {
            super.onStart();
            showLoading(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showLoading(false);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.trade_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.trade_bar_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKey("trade_transaction_history");
                Intent intent = new Intent(TradeProcessActivity.this, TransactionHistoryActivity.class);
                // The history screen receives the type of the currently selected page, 1 for buy
                // or 0 for sell.
                intent.putExtra(EXTRA_TRADE_TYPE, tradeType);
                startActivity(intent);
            }
        });
    }

    private void showLoading(boolean isShow) {
        // Returns without change if any view is still unassigned, so a callback that arrives early
        // cannot fail here.
        if (loadingView == null || viewPager == null || bannerView == null) {
            return;
        }
        // Loading and content swap visibility; INVISIBLE keeps the pager's layout space reserved
        // while it is hidden.
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            bannerView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        pagerAdapter = new TradeProcessPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.tracd_process_container);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setCustomTabView(R.layout.custom_tab, R.id.custom_text);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // ignore
            }

            @Override
            public void onPageSelected(int i) {
                // Position 0 holds the fragment built with 1 and position 1 the one built with 0,
                // so tradeType mirrors the fragment's own type.
                if (i == 0) {
                    tradeType = 1;
                    removeKey("mine_trade_buy_tab");
                } else {
                    tradeType = 0;
                    removeKey("mine_trade_sell_tab");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // ignore
            }
        });

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("route_uri")) {
            String route = intent.getStringExtra("route_uri");
            CustomURI uri = new CustomURI(route);
            if (uri.isValid()) {
                // Takes the second path segment. Its first character is skipped before comparing
                // it with ROUTE_TRADE_PATH, so a segment such as "xc1" matches.
                String path0 = uri.getPathSegment(1);
                LogUtil.log("TradeProcessActivity uri path0 " + path0);
                // The length check keeps substring(1) from running on a segment of zero or one
                // character.
                if (path0.length() > 1 && TextUtils.equals(path0.substring(1), ROUTE_TRADE_PATH)) {
                    // tradeType is set directly, so it matches page 1 even if the tab strip's
                    // listener does not fire for this programmatic change.
                    tradeType = 0;
                    viewPager.setCurrentItem(1);
                }
            }
        }

    }

    /**
     * 交易流程的页面装载器
     */
    protected class TradeProcessPagerAdapter extends FragmentPagerAdapter {
        private static final int FRAGMENT_COUNT = 1;
        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        /**
         * Both fragments are created up front; their list order fixes the tab order and the
         * tradeType mapping used above.
         */
        public TradeProcessPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.add(OrderListFragment.newInstance(1));
            fragments.add(OrderListFragment.newInstance(0));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Position 0 gets the buy label and every other position the sell label.
            if (position == 0) {
                return getLabel(R.string.buy_schedule);
            }
            return getLabel(R.string.sell_schedule);
        }
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.TRADE_SCHEDULE;
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"买卖车日程", "trade_process"};
    }
}
