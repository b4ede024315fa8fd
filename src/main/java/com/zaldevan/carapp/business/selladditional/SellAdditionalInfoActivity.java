/*
 * Hosts the sell flow's supplementary-info fragment, which receives the phone number and follow
 * plan from the launching Intent. While the activity is alive, it also listens for LabeledValue
 * events and answers each one by stacking a DirectInspectFragment over the form.
 */
package com.zaldevan.carapp.business.selladditional;

import android.content.Intent;
import android.os.Bundle;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;

/**
 * 用户卖车流程中补充信息Activity
 */
public class SellAdditionalInfoActivity extends SwipeBackActivity {

    public static final String EXTRA_FOLLOW_PLAN = "follow_plan";
    public static final String EXTRA_MOBILE_NUMBER = "mobile_number";

    private static final String FRAGMENT_TAG = SellAdditionalFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_framelayout);
        // After recreation the fragment manager restores the tagged fragment, so the fragment is
        // created and given the Intent extras only on first launch.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            SellAdditionalFragment fragment = new SellAdditionalFragment();
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(EXTRA_MOBILE_NUMBER)) {
                    fragment.setSellPhone(intent.getStringExtra(EXTRA_MOBILE_NUMBER));
                }
                if (intent.hasExtra(EXTRA_FOLLOW_PLAN)) {
                    fragment.setPlan(intent.getStringExtra(EXTRA_FOLLOW_PLAN));
                }
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.common_fl,
                    fragment, FRAGMENT_TAG).commit();
        }

        // Registration in onCreate is paired with unregistration in onDestroy, so events stop
        // reaching the activity once it is destroyed.
        EventDispatcher.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
    }

    /**
     * The fragment is added to the back stack, so Back returns to the form.
     * commitAllowingStateLoss lets the switch happen even after the activity's state has been
     * saved.
     */
    public void onEventMainThread(DirectInspectContract.LabeledValue event) {
        DirectInspectFragment directInspectFragment = DirectInspectFragment.newInstance(event.label, event.value);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.common_fl, directInspectFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

}
