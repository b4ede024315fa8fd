/*
 * Tests the subscribe button above the car list and the subscriptions page. One test subscribes to
 * a brand filter, opens the subscriptions route through Router, reads the single row, and cancels
 * it through the confirm dialog. The other checks that the button text follows the committed
 * filter: a new sort keeps it, a new brand resets it. Each test logs in a different account after
 * loggedOut, and each change is waited on by polling or by idling the main looper.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.SubscriptionActivity;
import com.zaldevan.carapp.ui.fragment.SubscriptionListFragment;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.ui.fragment.subscription.SubscriptionItem;
import com.zaldevan.carapp.util.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The car list subscribes to its current filter; rrc://user/subscriptions lists that
 * subscription and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

    /**
     * Runs before each test, so each login starts from the same signed-out state.
     */
    @Before
    public void loggedOut() {
        Login.logOut();
    }

    /**
     * Collects the adapter's SubscriptionItem entries and skips any other kind of row. With no
     * adapter yet it returns an empty list, so the waits below keep polling instead of failing on
     * null.
     */
    static List<SubscriptionItem> rows(final SubscriptionListFragment fragment) {
        List<SubscriptionItem> rows = new java.util.ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof SubscriptionItem) {
                    rows.add((SubscriptionItem) adapter.getItem(i));
                }
            }
        }
        return rows;
    }

    @Test
    public void subscribeFromListThenListAndCancelIt() {
        Login.logIn("13800000121");
        TempCarListFragment list = CarListJobTest.openCars("rrc://cars?brand=宝马&brand_desc=宝马");
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10004", "10012", "10020", "10028")));

        // The button's text is the signal checked here: once the subscription is taken, it reads
        // the list_subscribed string.
        final TextView subscribe = (TextView) list.getView().findViewById(R.id.list_filter_subscrip_tv);
        final String subscribed = DisplayUtils.getString(R.string.list_subscribed);
        subscribe.performClick();
        assertTrue("subscribed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subscribed.contentEquals(subscribe.getText());
            }
        }));

        // The route starts SubscriptionActivity through the application context, so the shadow
        // application holds the intent, which the test then builds with setup().
        Router.getInstance().routeString("rrc://user/subscriptions", RoutingPolicy.OpenMode.INNER);
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // The fragment is found by its TAG, so the activity must have added it during setup.
        final SubscriptionListFragment fragment = (SubscriptionListFragment) activity
                .getSupportFragmentManager().findFragmentByTag(SubscriptionListFragment.TAG);
        assertTrue("subscription listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(fragment).size() == 1;
            }
        }));
        SubscriptionItem item = rows(fragment).get(0);
        assertEquals("宝马", item.getFilter().get("brand"));
        // The row must carry the brand filter and three latest records for that brand.
        assertEquals(3, item.getLatestRecords().size());

        // Layout makes the ListView create its rows so the single cancel link can be found. The
        // cancel only takes effect after the dialog's confirm button is pressed.
        CarListJobTest.layout(fragment.getListView());
        List<View> cancels = CarListJobTest.findAll(fragment.getListView(), R.id.sub_cancel_tv);
        assertEquals(1, cancels.size());
        cancels.get(0).performClick();
        // The cancel tap must have shown a dialog; the latest one recorded is taken as the
        // confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue("subscription cancelled", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(fragment).isEmpty();
            }
        }));
    }

    /**
     * The subscribed state ignores the list's sort, but follows the filter itself: sorting keeps
     * "subscribed", another brand shows the subscribe button again.
     */
    @Test
    public void subscribedStateIgnoresSortButNotBrand() {
        Login.logIn("13800000122");
        TempCarListFragment list = CarListJobTest.openCars("rrc://cars?brand=本田&brand_desc=本田");
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10003", "10011", "10019", "10027")));
        final TextView subscribe = (TextView) list.getView().findViewById(R.id.list_filter_subscrip_tv);
        final String subscribed = DisplayUtils.getString(R.string.list_subscribed);
        final String unsubscribed = DisplayUtils.getString(R.string.list_unSubscribed);
        // Before the tap the button shows the unsubscribed text, which sets the baseline for the
        // last assertion.
        assertEquals(unsubscribed, subscribe.getText().toString());
        subscribe.performClick();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subscribed.contentEquals(subscribe.getText());
            }
        }));

        // As the sort panel does: sort and order added, then committed.
        com.zaldevan.carapp.business.filter.FilterManager fm = com.zaldevan.carapp.business.filter.FilterManager.getInstance();
        fm.addFilter(com.zaldevan.carapp.business.filter.Filter.FilterType.FILTER_SEQ, "asc",
                new com.zaldevan.carapp.business.filter.FilterInfo("asc"));
        fm.addFilter(com.zaldevan.carapp.business.filter.Filter.FilterType.FILTER_SORT, "price",
                new com.zaldevan.carapp.business.filter.FilterInfo("price"));
        // Committing applies both added filters together. Idling the main looper then runs the
        // posted work, so the button has updated before its text is read.
        fm.commitFilters();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(subscribed, subscribe.getText().toString());

        // A different brand makes the committed filter differ from the subscribed one, so the
        // button goes back to the unsubscribed text.
        fm.addFilter(com.zaldevan.carapp.business.filter.Filter.FilterType.FILTER_BRAND, "日产",
                new com.zaldevan.carapp.business.filter.FilterInfo("日产"));
        fm.commitFilters();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(unsubscribed, subscribe.getText().toString());
    }
}
