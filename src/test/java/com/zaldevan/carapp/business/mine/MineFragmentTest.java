/*
 * Exercises the Mine tab of HomeActivity end to end against the test backend reached through
 * TestCarApp.backend(), which both answers the app and records what it was sent. openMineTab
 * builds the home page and stores its controller in a static field, and tests later call
 * controller.pause().resume() on it so the tab reloads after a login or a change. Seller flows
 * first run sellOrder, which goes through the Sell tab and the supplement form and then closes
 * those pages, before the Mine tab is opened. Views are read through mineView, and list rows
 * through rowViews after a forced layout.
 */
package com.zaldevan.carapp.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.selladditional.SellAdditionalInfoActivity;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.ui.fragment.SellFlowTest;
import com.zaldevan.carapp.testing.OpenPages;
import com.zaldevan.carapp.testing.Toasts;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.fragment.SellFragment;
import com.zaldevan.carapp.view.textview.CombinePriceInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The Mine tab of the home page, with its login header, entries and counts. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void loggedOut() {
        // Each test starts logged out, so the header shows the phone input and login button that
        // openMineTab waits for.
        Login.logOut();
    }

    /**
     * Starts the home page and taps the Mine button; the router's rrc://user start of the
     * single-top HomeActivity is handed to the running one, as Android would.
     */
    static HomeActivity openMineTab() {
        // The controller goes in the static field so the tests can pause and resume this same home
        // page later; each call replaces the previous one.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        // Runs the posted startup work, then drops what it started, so the only queued starts are
        // the ones the Mine button causes.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(CarApp.getInstance()).clearNextStartedActivities();
        home.findViewById(R.id.home_navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent routed = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        // Skips starts of other pages; if none of the queued intents names HomeActivity, routed
        // ends as null and the assertion below fails.
        while (routed != null && !HomeActivity.class.getName().equals(routed.getComponent().getClassName())) {
            routed = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        }
        assertNotNull("rrc://user starts the home page", routed);
        assertEquals(HomeActivity.class.getName(), routed.getComponent().getClassName());
        // newIntent hands the routed intent to the page already running instead of building a
        // second one, as a single-top start would.
        controller.newIntent(routed);
        // The tab counts as open only once the user fragment's phone input is shown.
        assertTrue("mine page shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = mineView(home).findViewById(R.id.personal_phone_input);
                return v != null && v.isShown();
            }
        }));
        return home;
    }

    static ActivityController<HomeActivity> controller;

    /** The Mine tab's own view (the other tabs' layouts share some ids). */
    static View mineView(HomeActivity home) {
        // Looks the fragment up by its tag "user"; if that fragment isn't added yet,
        // findFragmentByTag gives null and getView throws, so callers use this only after
        // openMineTab.
        return home.getSupportFragmentManager().findFragmentByTag("user").getView();
    }

    @Test
    public void loginFromMineHeaderShowsTheUser() {
        final HomeActivity home = openMineTab();
        // The header check below looks only for the last four digits, 0011, in the shown number.
        final String phone = "13800000011";
        ((EditText) mineView(home).findViewById(R.id.personal_phone_input)).setText(phone);
        mineView(home).findViewById(R.id.login).performClick();
        // the dialog opens with the phone filled in and sends the code at once
        assertTrue("code sent", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // smsCode stays null for a phone that has had no code sent, as the bad-phone test
                // relies on, so a non-null value means the dialog requested one.
                return TestCarApp.backend().smsCode(phone) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's phone input must carry the header's number unchanged.
        assertEquals(phone, ((EditText) dialog.findViewById(R.id.info_submit_phone_input)).getText().toString());
        Login.submitCode(dialog, TestCarApp.backend().smsCode(phone));
        assertTrue("header shows the logged-in phone", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View loggedIn = mineView(home).findViewById(R.id.mine_login);
                TextView number = (TextView) mineView(home).findViewById(R.id.phone_number);
                // All three must hold in the same check: the session is logged in, the logged-in
                // header is shown, and its number text contains 0011.
                return UserSession.getInstance().isLogin() && loggedIn != null && loggedIn.isShown()
                        && number != null && number.getText().toString().contains("0011");
            }
        }));
        // the welcome coupons the backend gave the new user are stored; back on the page (its
        // event refresh can't run on the JVM, see report) the header counts them
        assertTrue("coupons stored", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserRepository.getInstance().getCouponCount() == 2;
            }
        }));
        // Pausing and resuming replays the lifecycle of leaving and returning to the page, which
        // is when the header reads the stored count.
        controller.pause().resume();
        assertTrue("coupon count", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView coupons = (TextView) mineView(home).findViewById(R.id.mine_coupons);
                return coupons.getText().toString().contains("2");
            }
        }));
    }

    /** A bad phone in the header is refused with a toast and sends no code; logged in, the coupon count opens the coupons. */
    @Test
    public void headerRefusesBadPhoneAndOpensCoupons() {
        final HomeActivity home = openMineTab();
        ((EditText) mineView(home).findViewById(R.id.personal_phone_input)).setText("1380000");
        // The latest dialog is kept so assertSame can prove that no newer dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        mineView(home).findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarApp.getInstance().getString(R.string.login_check_phone_number_error_notice),
                Toasts.latest());
        assertSame("no login dialog opened", before, ShadowDialog.getLatestDialog());
        // No code was requested for the short number, so the backend holds none for it.
        assertNull(TestCarApp.backend().smsCode("1380000"));

        // This login goes through Login directly, not through the header, so the page only shows
        // it after the resume below.
        Login.logIn("13800000012");
        controller.pause().resume();
        assertTrue("header logged in", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mineView(home).findViewById(R.id.mine_login).isShown();
            }
        }));
        // Both queues are cleared because the coupon page may be started from the activity or from
        // the application; the check below reads the activity's queue first and falls back to the
        // application's.
        shadowOf(CarApp.getInstance()).clearNextStartedActivities();
        shadowOf(home).clearNextStartedActivities();
        mineView(home).findViewById(R.id.mine_coupons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        }
        assertNotNull("coupons opened", started);
        assertEquals(com.zaldevan.carapp.ui.activity.CouponActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps a view later than the app's 500 ms double-tap guard (the test clock starts near 0). */
    private static void tap(View view) {
        // Advancing 600 ms before every click keeps consecutive taps at least 600 ms apart, so
        // none falls inside the guard; work posted for that span also runs first.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /**
     * Returns the next intent started from the given context once Waits.until finds one, removing
     * it from that queue; the test fails if the wait ends with none.
     */
    private static Intent waitStarted(final android.content.ContextWrapper from) {
        final Intent[] next = new Intent[1];
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Clicks the option at index in the latest dialog's list and then runs the main looper so the
     * choice is applied before the next step.
     */
    private static void choose(int index) {
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        shadowOf(options).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A seller's order from the Sell tab's phone form; with the supplement form (a 大众 速腾 in
     * 北京) filled in as well, the order's car goes on sale. The pages it opened are closed after,
     * as the seller leaves them: Robolectric never pauses a page that another covers, and a Sell
     * tab still in the foreground would pass for the foreground page when the Mine tab resumes.
     */
    private static void sellOrder(String phone, boolean supplement) {
        // The Sell tab comes from SellFlowTest.openSellTab, so its home page is not the one
        // openMineTab builds later.
        final SellFragment sell = SellFlowTest.openSellTab();
        final HomeActivity home = (HomeActivity) sell.getActivity();
        ((EditText) sell.getView().findViewById(R.id.sell_phone_edt1)).setText(phone);
        tap(sell.getView().findViewById(R.id.sell_order_btn));
        // The supplement form is built from the intent the order button started, taken with
        // waitStarted from the home page.
        SellAdditionalInfoActivity form = OpenPages.started(Robolectric.buildActivity(SellAdditionalInfoActivity.class,
                waitStarted(home)).setup()).get();
        // Without the supplement the order stays as placed and no car goes on sale; the pages are
        // closed at once.
        if (!supplement) {
            OpenPages.closeAll();
            return;
        }
        View root = form.getSupportFragmentManager().findFragmentById(R.id.common_fl).getView();
        tap(root.findViewById(R.id.brand_item));
        // The brand picker is not run: its result is handed straight back to the form as a pick of
        // 大众 速腾 with an empty vehicle type and type id -1.
        shadowOf(form).receiveResult(waitStarted(form), Activity.RESULT_OK, new Intent()
                .putExtra("param_brand_name", "大众")
                .putExtra("param_brand_series", "速腾")
                .putExtra("param_brand_series_vehicle_type", "")
                .putExtra("param_brand_series_vehicle_type_id", -1));
        ((EditText) root.findViewById(R.id.mileage_info_edt)).setText("3.5");
        tap(root.findViewById(R.id.car_city_item));
        // Likewise the city page's result, 北京 in 北京, is returned to the form without running that
        // page.
        shadowOf(form).receiveResult(waitStarted(form), Activity.RESULT_OK,
                new Intent().putExtra("param_province", "北京").putExtra("param_city", "北京"));
        tap(root.findViewById(R.id.transfer_count_item));
        // Index 0 picks the first transfer-count option; the car condition picker below gets index
        // 1, its second option.
        choose(0);
        tap(root.findViewById(R.id.licensed_date_picker));
        // The date picker's confirm accepts the date it opens with.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        tap(root.findViewById(R.id.car_condition_item));
        choose(1);
        tap(root.findViewById(R.id.submit));
        final String seller = phone;
        // The order counts as on sale once the seller's first c1 submission carries a car_id.
        assertTrue("car on sale", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().submissions(seller, "c1").get(0).has("car_id");
            }
        }));
        OpenPages.closeAll();
    }

    /** The views of the Mine list with the id, every row laid out. */
    private static List<View> rowViews(HomeActivity home, int id) {
        // Sizing the list 720 by 20000 pixels lays out every row at once, so rows beyond a normal
        // screen height are bound too; only direct children are searched, so each row yields at
        // most one view with the id.
        RecyclerView list = (RecyclerView) mineView(home).findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                found.add(v);
            }
        }
        return found;
    }

    /** The typed asking price is the one the backend keeps, and the sale row shows it. */
    @Test
    public void changedAskingPriceIsStoredAndShown() {
        final String phone = "13800000013";
        // The order is placed without the supplement; the change-price bar is expected for the
        // order alone.
        sellOrder(phone, false);
        final HomeActivity home = openMineTab();
        // The login comes after the tab opened, so only the resume below makes the tab load this
        // seller's order.
        Login.logIn(phone);
        controller.pause().resume();
        assertTrue("change price bar", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mineView(home).findViewById(R.id.mine_c1_change_price).isShown();
            }
        }));
        ((CombinePriceInput) mineView(home).findViewById(R.id.bottom_change_price_input)).setText("6.5");
        tap(mineView(home).findViewById(R.id.confirm_adjust_price));
        assertTrue("price stored", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> changes = TestCarApp.backend().submissions(phone, "price");
                return !changes.isEmpty() && "6.5".equals(changes.get(0).get("price").getAsString());
            }
        }));
        // A second resume reloads the rows so the stored price appears in the sale row.
        controller.pause().resume();
        assertTrue("sale row shows it", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<View> prices = rowViews(home, R.id.mine_sale_price);
                return !prices.isEmpty() && ((TextView) prices.get(0)).getText().toString().contains("6.5");
            }
        }));
    }

    /**
     * A buyer's offer on the car that the seller's order put on sale shows on the seller's sale
     * record, and the seller's acceptance is stored.
     */
    @Test
    public void offerOnTheSoldCarShowsOnTheSaleAndIsAccepted() {
        final String seller = "13800000014";
        final String buyer = "13800000015";
        // With the supplement filled in, the c1 submission gains a car_id, which names the car
        // page to route to.
        sellOrder(seller, true);
        String carId = TestCarApp.backend().submissions(seller, "c1").get(0).get("car_id").getAsString();

        // the buyer's offer from the car's page (the 速腾 of the catalogue asks 7.7)
        Login.logIn(buyer);
        // Routing only queues the start of the car page; the test builds DetailPageActivity itself
        // from that queued intent.
        Router.getInstance().routeString("rrc://car/" + carId, RoutingPolicy.OpenMode.INNER);
        ActivityController<DetailPageActivity> detail = Robolectric.buildActivity(DetailPageActivity.class,
                shadowOf(CarApp.getInstance()).getNextStartedActivity()).setup();
        final DetailPageActivity page = detail.get();
        assertTrue("car shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) page.findViewById(R.id.detail_list)).getAdapter().getCount() > 0;
            }
        }));
        page.findViewById(R.id.detail_bargain).performClick();
        // Advancing 600 ms runs the work the bargain click posted, so the offer dialog is there to
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        CommonSubmitView offer = (CommonSubmitView) ShadowDialog.getLatestDialog().findViewById(R.id.common_submit);
        // This 7.0 offer is what the seller's accept dialog later shows as 7.00万.
        offer.setPrice("7.0");
        offer.findViewById(R.id.common_submit_submit).performClick();
        assertTrue("offer made", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().submissions(buyer, "bargain").size() == 1;
            }
        }));

        // The buyer's page is destroyed and the buyer logged out, so the seller logs in on a fresh
        // Mine tab.
        detail.pause().stop().destroy();
        Login.logOut();
        final HomeActivity home = openMineTab();
        Login.logIn(seller);
        controller.pause().resume();
        assertTrue("offer on the sale record", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<View> prices = rowViews(home, R.id.offer_price);
                // Exactly one offer row must show, and its price text must contain 7.
                return prices.size() == 1 && ((TextView) prices.get(0)).getText().toString().contains("7");
            }
        }));
        // The first row's connect view opens the acceptance dialog read below.
        rowViews(home, R.id.connect).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The offer appears in 万 with two decimals, so 7.0 becomes 7.00万.
        assertEquals("7.00万", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        final String car = carId;
        assertTrue("acceptance stored", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> accepted = TestCarApp.backend().submissions(seller, "acceptance");
                // The single acceptance must name the same car_id the seller's order produced.
                return accepted.size() == 1 && car.equals(accepted.get(0).get("car_id").getAsString());
            }
        }));
    }
}
