package com.zaldevan.carapp.business.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialogTest;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** J22: the Mine tab of the home page, with its login header, entries and counts. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void loggedOut() {
        LoginDialogTest.logOut();
    }

    /**
     * Starts the home page and taps the Mine button; the router's rrc://user start of the
     * single-top HomeActivity is handed to the running one, as Android would.
     */
    static HomeActivity openMineTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(CarApp.getInstance()).clearNextStartedActivities();
        home.findViewById(R.id.home_navigation_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent routed = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        while (routed != null && !HomeActivity.class.getName().equals(routed.getComponent().getClassName())) {
            routed = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        }
        assertNotNull("rrc://user starts the home page", routed);
        assertEquals(HomeActivity.class.getName(), routed.getComponent().getClassName());
        controller.newIntent(routed);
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
        return home.getSupportFragmentManager().findFragmentByTag("user").getView();
    }

    @Test
    public void loginFromMineHeaderShowsTheUser() {
        final HomeActivity home = openMineTab();
        final String phone = "13800000011";
        ((EditText) mineView(home).findViewById(R.id.personal_phone_input)).setText(phone);
        mineView(home).findViewById(R.id.login).performClick();
        // the dialog opens with the phone filled in and sends the code at once
        assertTrue("code sent", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().smsCode(phone) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(phone, ((EditText) dialog.findViewById(R.id.info_submit_phone_input)).getText().toString());
        ((EditText) dialog.findViewById(R.id.info_submit_verify_code_input)).setText(TestCarApp.backend().smsCode(phone));
        dialog.findViewById(R.id.info_submit_submit).performClick();
        assertTrue("header shows the logged-in phone", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View loggedIn = mineView(home).findViewById(R.id.mine_login);
                TextView number = (TextView) mineView(home).findViewById(R.id.phone_number);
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
        Dialog before = ShadowDialog.getLatestDialog();
        mineView(home).findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarApp.getInstance().getString(R.string.login_check_phone_number_error_notice),
                LoginDialogTest.latestToast());
        assertSame("no login dialog opened", before, ShadowDialog.getLatestDialog());
        assertNull(TestCarApp.backend().smsCode("1380000"));

        LoginDialogTest.logIn("13800000012");
        controller.pause().resume();
        assertTrue("header logged in", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mineView(home).findViewById(R.id.mine_login).isShown();
            }
        }));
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

    /**
     * With a sale record the change-price bar shows under the list at its own height (it once
     * filled the page and pushed the list off screen), with its confirm button labelled.
     */
    @Test
    public void saleRecordShowsChangePriceBarBelowTheList() {
        final HomeActivity home = openMineTab();
        LoginDialogTest.logIn("13800000014");
        // the sell supplement form as SellRepository sends it
        Map<String, String> sale = new HashMap<>();
        sale.put("brand", "大众");
        sale.put("car_series", "朗逸");
        sale.put("model_id", "10001");
        sale.put("price", "5.2");
        final BaseResponse[] result = new BaseResponse[1];
        ApiUrls.request(ApiUrls.c1ExtraUrl, sale, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                result[0] = response;
            }
        }, 1);
        assertTrue("sale recorded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null && result[0].isSuccess();
            }
        }));
        controller.pause().resume();
        assertTrue("change-price bar shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mineView(home).findViewById(R.id.mine_c1_change_price).isShown();
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        View bar = mineView(home).findViewById(R.id.mine_c1_change_price);
        View list = mineView(home).findViewById(R.id.recycler_view);
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.mine_change_price_height), bar.getHeight());
        assertTrue("list above the bar", list.getBottom() <= bar.getTop());
        assertEquals(home.getString(R.string.mine_adjust_price),
                ((TextView) mineView(home).findViewById(R.id.confirm_adjust_price)).getText().toString());
    }
}
