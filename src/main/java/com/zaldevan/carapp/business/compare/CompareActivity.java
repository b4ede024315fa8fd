/*
 * Hosts the car comparison screen and swaps between a selection page and a result page, which are
 * kept as fragments in one container and shown or hidden. currentType records the page on screen.
 * switchTo is the single entry point that updates the title bar and the fragments. Back navigation
 * goes from the result page to the selection page before it finishes the activity. onCompare opens
 * the result page and then posts the chosen pair, and a car ID arriving in a new intent is added
 * to the compare list first.
 */
package com.zaldevan.carapp.business.compare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.event.ComparePair;
import com.zaldevan.carapp.business.compare.event.CompareShareEvent;
import com.zaldevan.carapp.business.compare.ui.CompareResultFragment;
import com.zaldevan.carapp.business.compare.ui.CompareShowFragment;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

public class CompareActivity extends BaseActivity implements CompareCallback {
    private static final String TAG = "CompareActivity";

    private static final String SHOW_TYPE = "compare_show";
    private static final String RESULT_TYPE = "compare_result";

    /**
     * Maps each page type to its fragment class, and the type also serves as the fragment tag.
     * switchTo rejects any type not listed here, and showFragment hides every other listed
     * fragment.
     */
    private static final Map<String, Class<? extends RouteFragment>> fragmentByType = new HashMap<>();

    static {
        fragmentByType.put(SHOW_TYPE, CompareShowFragment.class);
        fragmentByType.put(RESULT_TYPE, CompareResultFragment.class);
    }

    private TitleBar titleBar;
    /**
     * Null until the first switchTo in onCreate, so that call always passes the unchanged-type
     * check. onBackPressed treats null as an unknown type and finishes.
     */
    private String currentType;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent below reads the extras of the relaunching
        // intent rather than the one that first created the activity.
        setIntent(intent);

        // 如果带了车辆ID，则自动添加到待比较列表中
        String carId = getIntent().getStringExtra(CompareContract.PRE_SELECTED_CAR_ID);
        // The car is added to the repository before the page switch. If the result page is
        // showing, switchTo returns to the selection page; if the selection page is already
        // showing, nothing is redrawn here.
        if (!TextUtils.isEmpty(carId)) {
            CompareDataRepository.getInstance().addCompareCar(
                    CompareDataRepository.CompareSource.COMPARE_LIST, carId);
        }

        switchTo(SHOW_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        initTitleBar();

        switchTo(SHOW_TYPE);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                CompareActivity.this.onBackPressed();
            }
        });
        // The extended title is visible only on the result page (see updateTitleBar), so the share
        // event can only be posted from there.
        titleBar.setExtendTitleClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                EventDispatcher.post(new CompareShareEvent());
                StatisticUtils.logEvent("compare_result_share_clicked");
            }
        });
    }

    private void switchTo(String type) {
        if (type == null || !fragmentByType.containsKey(type)) {
            return;
        }
        // A repeated call with the current type does nothing, so no redundant fragment transaction
        // is committed.
        if (!TextUtils.equals(currentType, type)) {
            currentType = type;
            updateTitleBar(type);
            showFragment(type);
        }
    }

    private void updateTitleBar(String type) {
        if (TextUtils.equals(type, SHOW_TYPE)) {
            titleBar.showExtendTitle(false);
        } else if (TextUtils.equals(type, RESULT_TYPE)) {
            titleBar.showExtendTitle(true);
        } else {
            LogUtil.logError(TAG, "unknown type: " + type);
        }
    }

    private void showFragment(String type) {
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by their type tag first, so one already in the manager, for
        // example after recreation, is reused rather than added a second time.
        Fragment showFragment = fm.findFragmentByTag(type);
        if (showFragment == null) {
            showFragment = Fragment.instantiate(this, fragmentByType.get(type).getName());
        }

        FragmentTransaction transaction = fm.beginTransaction();
        if (!showFragment.isAdded()) {
            transaction.add(R.id.container, showFragment, type);
        }
        transaction.show(showFragment);

        // 隐藏其他Fragment
        for (String t : fragmentByType.keySet()) {
            Fragment fragment = fm.findFragmentByTag(t);
            if (fragment != null && fragment != showFragment) {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // for example when onNewIntent arrives while the activity is stopped.
        // executePendingTransactions then applies it at once, so the shown fragment is attached
        // before the caller continues.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 分享
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from the result page returns to the selection page instead of closing. Only the
        // selection page, or an unknown state, finishes the activity.
        if (TextUtils.equals(currentType, SHOW_TYPE)) {
            finish();
        } else if (TextUtils.equals(currentType, RESULT_TYPE)) {
            switchTo(SHOW_TYPE);
        } else {
            LogUtil.logError(TAG, "unknown type:" + currentType);
            finish();
        }
    }

    @Override
    public void onCompare(ComparableCar first, ComparableCar second) {
        // Switching first commits and executes the transaction, so the result fragment exists and
        // is shown before the pair is posted.
        switchTo(RESULT_TYPE);
        EventDispatcher.post(new ComparePair(first, second));
    }
}
