/*
 * Shows the subscription list in a single container and decides whether the back key may close the
 * activity. The list fragment is added once, on first creation, under its tag; back presses are
 * first offered to the fragments.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.Refreshable;
import com.zaldevan.carapp.ui.fragment.SubscriptionListFragment;

/**
 * 我的订阅: 订阅列表, 新增订阅页由列表叠加在同一个容器中.
 */
public class SubscriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // After recreation the fragment manager restores the list and any add page over it.
        if (savedInstanceState == null) {
            // Tagged with SubscriptionListFragment.TAG so the restored instance can be found by
            // that tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SubscriptionListFragment.newInstance(), SubscriptionListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // 新增订阅页从列表打开时，返回键回到列表
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // If any attached fragment implements Refreshable and reports isReady(), the back
            // press is consumed and the activity stays open; otherwise the default handling runs.
            if (fragment instanceof Refreshable && ((Refreshable) fragment).isReady()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
