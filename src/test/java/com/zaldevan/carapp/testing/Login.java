package com.zaldevan.carapp.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.EditText;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** The login steps of the tests: phone and SMS code in the app's own login dialog, as a user logs in. */
public final class Login {

    private Login() {
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Opens rrc://login as the app routes it; the page shows the login dialog. */
    public static ActivityController<LoginDialogActivity> openLoginPage() {
        Router.getInstance().routeString("rrc://login", RoutingPolicy.OpenMode.INNER);
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull("rrc://login starts an activity", started);
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LoginDialogActivity> page = Robolectric.buildActivity(LoginDialogActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return page;
    }

    /**
     * Types the phone, taps "send code" and waits for the code the backend sent, and for the app's
     * "code sent" toast: ToastUtil shows every toast on one Toast, so a late one would replace a
     * toast that the test looks for next.
     */
    public static String sendCode(Dialog dialog, final String phone) {
        ((EditText) dialog.findViewById(R.id.info_submit_phone_input)).setText(phone);
        Taps.tap(dialog.findViewById(R.id.info_submit_send_sms));
        final String sent = CarApp.getInstance().getString(R.string.login_identifying_send_success);
        assertTrue("SMS code sent", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().smsCode(phone) != null && sent.equals(Toasts.latest());
            }
        }));
        return TestCarApp.backend().smsCode(phone);
    }

    /** Types the code and taps the login button. */
    public static void submitCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.info_submit_verify_code_input)).setText(code);
        Taps.tap(dialog.findViewById(R.id.info_submit_submit));
    }

    /** Logs in through the login dialog on screen. */
    public static void logInOnDialog(Dialog dialog, String phone) {
        submitCode(dialog, sendCode(dialog, phone));
        assertTrue("logged in", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }

    /** Logs in through the app's own login page (rrc://login). */
    public static void logIn(String phone) {
        openLoginPage();
        logInOnDialog(ShadowDialog.getLatestDialog(), phone);
    }

    /**
     * Logs out as the app does (server and local). The session singleton outlives each test's app
     * in this JVM (its preferences object too), and the app's start sends an autologin with a
     * kept token, so this also waits out a late autologin answer.
     */
    public static void logOut() {
        forgetEarlierPages();
        // The app reads System.currentTimeMillis, which Robolectric serves from its own clock
        // starting near 0; set it to the real time (coupon dates, 500 ms double-click guards).
        if (SystemClock.uptimeMillis() < System.currentTimeMillis() / 2) {
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        }
        for (int i = 0; i < 5; i++) {
            if (UserSession.getInstance().isLogin()) {
                UserSession.getInstance().logout();
            }
            for (int j = 0; j < 6; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertFalse(UserSession.getInstance().isLogin());
    }

    /**
     * Pages of earlier tests' apps stay in the page tracker singleton (Robolectric never ends
     * their activities) and would pass for the foreground page; they are detached, and the
     * router's route in progress from an earlier test is dropped.
     */
    private static void forgetEarlierPages() {
        Router.getInstance().resetRoutes();
        try {
            Field field = PageLifecycleTracker.class.getDeclaredField("attachedPages");
            field.setAccessible(true);
            SparseArray<?> pages = (SparseArray<?>) field.get(PageLifecycleTracker.getInstance());
            List<PageContainer> stale = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                stale.add(((PageLifecycleTracker.PageRecord) pages.valueAt(i)).page);
            }
            for (PageContainer page : stale) {
                PageLifecycleTracker.getInstance().onPageDetached(page);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
