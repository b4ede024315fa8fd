/*
 * Shows a coupon list and, on request, a coupon detail on top of it, in one container. onCreate
 * adds the list fragment, registers with EventDispatcher and calls isAvailable on the
 * CouponRouter; each new intent calls isAvailable again. A CouponUsedEvent switches between the
 * list and the detail, and onDestroy unregisters.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.coupon.router.CouponRouter;
import com.zaldevan.carapp.event.CouponUsedEvent;
import com.zaldevan.carapp.ui.fragment.CouponDetailFragment;
import com.zaldevan.carapp.ui.fragment.CouponListFragment;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;

public class CouponActivity extends BaseActivity {

    /**
     * Fragment tag
     */
    private final String DETAIL_TAG = "COUPON_DETAIL";

    private CouponRouter couponPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        couponPresenter = new CouponRouter(this);
        checkNetwork();
        EventDispatcher.register(this);
        couponPresenter.isAvailable();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        couponPresenter.isAvailable();
    }

    private void checkNetwork() {
        Fragment fragment = getListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The list fragment is added only when it is not already attached, so a restored instance
        // is not added twice.
        if (!fragment.isAdded()) {
            ft.add(R.id.coupon_fragment_container, fragment, CouponListFragment.class.getName());
        }
        ft.commit();
    }

    private Fragment getListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CouponListFragment.class.getName());
        // Reuses the fragment found under its class-name tag, or else creates a new one.
        return fragment == null ? new CouponListFragment() : fragment;
    }

    private CouponDetailFragment createDetailFragment(String title) {
        return CouponDetailFragment.newInstance(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
    }

    public void onEventMainThread(CouponUsedEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // With showDetail set, the detail fragment is added over the hidden list and put on the
        // back stack, so back undoes both steps. Otherwise any detail fragment is removed and the
        // list is shown again. commitAllowingStateLoss lets the switch go through even after state
        // has been saved.
        if (event.showDetail) {
            LogUtil.log("Show coupon detail: " + event.couponId);
            fragmentTransaction.setCustomAnimations(R.anim.activity_in_right, R.anim.activity_sticky,
                    R.anim.activity_sticky, R.anim.activity_out_left);
            fragmentTransaction.add(R.id.coupon_fragment_container, createDetailFragment(event.couponId),
                    DETAIL_TAG).hide(getListFragment()).addToBackStack(null).commitAllowingStateLoss();
        } else {
            Fragment frag = fragmentManager.findFragmentByTag(DETAIL_TAG);
            if (frag != null) {
                fragmentTransaction.remove(frag);
            }
            fragmentTransaction.show(getListFragment()).commitAllowingStateLoss();
        }
    }
}
