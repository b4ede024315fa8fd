package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.library.stickylistheaders.StickyListHeadersListView;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Toasts;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.fragment.CouponListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** rrc://user/coupons lists the user's coupons, opens one, and redeems an exchange code. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Before
    public void loggedOut() {
        // Ends any session left by an earlier test and detaches its stale pages, so the login
        // below starts from a logged-out app.
        Login.logOut();
    }

    static CouponActivity openCoupons() {
        // The result of routeString is not asserted here; the checks on the started intent cover
        // the route.
        Router.getInstance().routeString("rrc://user/coupons", RoutingPolicy.OpenMode.INNER);
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull("rrc://user/coupons starts an activity", started);
        assertEquals(CouponActivity.class.getName(), started.getComponent().getClassName());
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, started).setup().get();
        // the list fetches on creation and may fetch again as it is shown; a late answer replaces
        // the stored coupons and drops one redeemed meanwhile, so the page's fetches land first
        final long settled = System.currentTimeMillis() + 1000;
        // Each round idles the looper for 20 ms and then sleeps for 20 ms, so the condition turns
        // true after about 50 of the 500 rounds, whether this clock follows the looper or real
        // time. The result is ignored because this is only a pause.
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= settled;
            }
        });
        return activity;
    }

    static View listView(CouponActivity activity) {
        // The fragment is found by its class-name tag; callers assume it has already been added
        // and has a view.
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag(CouponListFragment.class.getName());
        return list.getView();
    }

    /** Coupon rows shown by the list. */
    static int shownCoupons(CouponActivity activity) {
        StickyListHeadersListView list = (StickyListHeadersListView) listView(activity).findViewById(R.id.coupon_list);
        // The count includes header rows; for example, a count of 3 with one header view gives 2
        // coupons.
        return list.getCount() - list.getHeaderViewsCount();
    }

    static void redeem(CouponActivity activity, String code) {
        ((EditText) listView(activity).findViewById(R.id.coupon_convert_number_edt)).setText(code);
        // Clicks directly; unlike Taps.tap, this does not move the clock forward first.
        listView(activity).findViewById(R.id.coupon_convert_btn).performClick();
    }

    @Test
    public void listsOpensAndRedeems() {
        // Each test uses a different fixed phone, so the two tests' coupons stay apart in the
        // shared backend.
        Login.logIn("13800000021");
        final CouponActivity activity = openCoupons();
        // the two welcome coupons of a new user
        assertTrue("coupons listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownCoupons(activity) == 2;
            }
        }));

        // the backend dates coupons to the second: the redeemed one starts after the welcome ones
        try {
            // 1100 ms is more than a full second, so the new coupon's start time, counted in
            // seconds, is later than the welcome coupons'.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        redeem(activity, "GIFT2026");
        assertTrue("redeemed coupon listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownCoupons(activity) == 3;
            }
        }));
        // the newest available coupon comes first: the one just redeemed
        StickyListHeadersListView sticky = (StickyListHeadersListView) listView(activity).findViewById(R.id.coupon_list);
        // The sticky wrapper holds the real ListView as its first child. That list's adapter
        // positions include its headers, so the first coupon sits at the header count.
        ListView list = (ListView) sticky.getChildAt(0);
        int first = list.getHeaderViewsCount();
        // The title expected for the coupon that GIFT2026 gives, now first because it is newest.
        assertEquals("过户服务券", ((Coupon) list.getAdapter().getItem(first)).title);

        // a tap opens the detail with the coupon's validity dates
        list.performItemClick(list.getChildAt(first), first, 0);
        // The clock was set to the real time by TestCarApp and Login.logOut, so a coupon redeemed
        // now starts on the date formatted here, in the same yyyy.MM.dd form the detail shows.
        final String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        assertTrue("detail shows the dates", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the fragment and its view may still be missing right after the tap, so
                // either case keeps the wait going.
                Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("COUPON_DETAIL");
                if (detail == null || detail.getView() == null) {
                    return false;
                }
                TextView date = (TextView) detail.getView().findViewById(R.id.coupon_effective_date);
                return date.getText().toString().contains(today);
            }
        }));
    }

    /** A wrong or already redeemed code is refused with the server's message and adds nothing. */
    @Test
    public void badCodesAreRefused() {
        Login.logIn("13800000022");
        final CouponActivity activity = openCoupons();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownCoupons(activity) == 2;
            }
        }));
        // This first use of CAR500 is accepted, so the second attempt with it in the loop below is
        // an already-used code.
        redeem(activity, "CAR500");
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownCoupons(activity) == 3;
            }
        }));
        // Tries an unknown code first, then the code redeemed above.
        for (final String code : new String[]{"NOPE123", "CAR500"}) {
            redeem(activity, code);
            assertTrue("refused " + code, Waits.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String toast = Toasts.latest();
                    // The re-enabled button shows the request has ended; the toast must contain
                    // one of the two refusal phrases.
                    return listView(activity).findViewById(R.id.coupon_convert_btn).isEnabled()
                            && toast != null && (toast.contains("无效") || toast.contains("已使用"));
                }
            }));
            // A refused code leaves the count at the three coupons listed before.
            assertEquals(3, shownCoupons(activity));
            // Clears the shown toasts, so the next round cannot pass on this round's refusal
            // toast.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }
}
