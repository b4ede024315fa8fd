/*
 * Hosts three tabbed fragments (favorites, bargain records, price adjustments) that a radio group
 * switches between. A static map gives the fragment class for each tab key, and each fragment is
 * tagged with its key. The route URI picks the initial radio button, and checking it fires the
 * listener that calls showTab. showTab hides the other tabs' fragments and shows or lazily adds
 * the chosen one, so each fragment is created once and then kept.
 */
package com.zaldevan.carapp.ui.favorite;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.adjustprice.AdjustPriceFragment;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.activity.BargainRecordListFragment;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.view.TitleBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class FocusCarActivity extends BaseActivity {

    private static final String TAG = "FavoriteActivity";
    private static final String FAVORITE_TAB = "favorite_tab";
    private static final String BARGAIN_TAB = "bargain_tab";
    private static final String ADJUST_PRICE_TAB = "adjust_price_tab";
    /**
     * The keys double as fragment tags in showTab, so findFragmentByTag finds fragments added
     * earlier.
     */
    private static final Map<String, Class<? extends RouteFragment>> tabFragments =
            new HashMap<String, Class<? extends RouteFragment>>() {
                {
                    put(FAVORITE_TAB, FavoriteFragment.class);
                    put(BARGAIN_TAB, BargainRecordListFragment.class);
                    put(ADJUST_PRICE_TAB, AdjustPriceFragment.class);
                }
            };
    /**
     * The last tab passed to showTab; null until the first selection.
     */
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_focus);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.focus_indicator);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.focus_favorite:
                        showTab(FAVORITE_TAB);
                        break;
                    case R.id.focus_bargain:
                        showTab(BARGAIN_TAB);
                        break;
                    case R.id.focus_adjust_price:
                        showTab(ADJUST_PRICE_TAB);
                        break;
                    default:
                        break;
                }
            }
        });
        final String uri = getRouteUriString();
        // If the URI is empty or matches none of the three route paths, no button is checked and
        // no tab fragment is added.
        if (!TextUtils.isEmpty(uri)) {
            if (uri.contains("rrc://user/bookmarks")) {
                // check triggers onCheckedChanged, which shows the tab.
                radioGroup.check(R.id.focus_favorite);
            } else if (uri.contains("rrc://user/bargains")) {
                radioGroup.check(R.id.focus_bargain);
            } else if (uri.contains("rrc://user/discount")) {
                radioGroup.check(R.id.focus_adjust_price);
            }
        }
    }

    private void showTab(@TAB_ENUM String tab) {
        // Re-selecting the current tab returns early, so no transaction is started.
        if (TextUtils.equals(currentTab, tab)) {
            return;
        }
        currentTab = tab;
        if (!tabFragments.containsKey(tab)) {
            // Only keys in tabFragments are accepted; any other key throws.
            throw new RuntimeException(" fragmentType not supported");
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        for (String key : tabFragments.keySet()) {
            Fragment fragment = manager.findFragmentByTag(key);
            // Hides every previously added fragment except the target, so only one tab is visible.
            if (fragment != null && !TextUtils.equals(tab, key)) {
                transaction.hide(fragment);
            }
        }

        Fragment fragment = manager.findFragmentByTag(tab);
        if (fragment == null) {
            // The first visit creates the fragment by class name and adds it with its key as tag;
            // later visits just show it.
            fragment = Fragment.instantiate(this, tabFragments.get(tab).getName());
            transaction.add(R.id.common_content, fragment, tab);
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved, at the cost of possibly losing this change.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Marker annotation for tab parameters, kept in class files but not visible at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    private @interface TAB_ENUM {
    }
}
