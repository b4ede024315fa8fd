package com.zaldevan.carapp.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J23: rrc://login opens the login dialog; phone + SMS code log the user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * The session singleton outlives each test's app in this JVM (its preferences object too), and
     * the app's start sends an autologin with a kept token, so a test first logs out as the app
     * does (server and local), also after a late autologin answer.
     */
    @Before
    public void loggedOut() {
        logOut();
    }

    /**
     * Pages of earlier tests' apps stay in the page tracker singleton (Robolectric never ends
     * their activities) and would pass for the foreground page; they are detached, and the
     * router's route in progress from an earlier test is dropped.
     */
    static void forgetEarlierPages() {
        Router.getInstance().resetRoutes();
        try {
            java.lang.reflect.Field field = PageLifecycleTracker.class.getDeclaredField("attachedPages");
            field.setAccessible(true);
            android.util.SparseArray<?> pages = (android.util.SparseArray<?>) field.get(PageLifecycleTracker.getInstance());
            java.util.List<PageContainer> stale = new java.util.ArrayList<>();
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

    private static ActivityController<LoginDialogActivity> lastActivity;

    /** Opens rrc://login as the app routes it and returns the dialog its activity shows. */
    static Dialog openLoginDialog() {
        Router.getInstance().routeString("rrc://login", RoutingPolicy.OpenMode.INNER);
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull("rrc://login starts an activity", started);
        assertEquals(LoginDialogActivity.class.getName(), started.getComponent().getClassName());
        lastActivity = Robolectric.buildActivity(LoginDialogActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the phone, taps "send code" and waits for the code the backend sent. */
    static String sendCode(Dialog dialog, final String phone) {
        ((EditText) dialog.findViewById(R.id.info_submit_phone_input)).setText(phone);
        dialog.findViewById(R.id.info_submit_send_sms).performClick();
        assertTrue("SMS code sent", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().smsCode(phone) != null;
            }
        }));
        return TestCarApp.backend().smsCode(phone);
    }

    static void submitCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.info_submit_verify_code_input)).setText(code);
        dialog.findViewById(R.id.info_submit_submit).performClick();
    }

    /** Logs in through the app's own dialog; for the other Mine tests. */
    public static void logIn(String phone) {
        Dialog dialog = openLoginDialog();
        submitCode(dialog, sendCode(dialog, phone));
        assertTrue("logged in", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }

    @Test
    public void smsCodeLogsIn() {
        assertFalse(UserSession.getInstance().isLogin());
        final Dialog dialog = openLoginDialog();
        String code = sendCode(dialog, "13800000001");
        submitCode(dialog, code);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin() && !dialog.isShowing();
            }
        }));
        assertEquals("13800000001", UserSession.getInstance().getLoginPhoneNum());
        assertNotNull(UserSession.getInstance().getLoginToken());
    }

    /** The text of the app's latest toast (ToastUtil puts it in a custom view). */
    public static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView title = (TextView) toast.getView().findViewById(R.id.main_title);
        return title == null ? null : title.getText().toString();
    }

    /** A wrong code (status -2) says so, keeps the dialog open and logs nobody in; the right code still works. */
    @Test
    public void wrongCodeIsRefusedThenRightCodeLogsIn() {
        final Dialog dialog = openLoginDialog();
        String code = sendCode(dialog, "13800000002");
        String wrong = code.equals("0000") ? "1111" : "0000";
        ShadowToast.reset();
        submitCode(dialog, wrong);
        final String expected = CarApp.getInstance().getString(R.string.login_verifycode_error);
        assertTrue("code-error toast", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(latestToast());
            }
        }));
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.info_submit_verify_code_input)).getText().toString());

        submitCode(dialog, code);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }

    /** A second code asked for within the minute needs the picture captcha (guide.verify); once answered the code goes out. */
    @Test
    public void repeatedSendAsksForCaptcha() {
        final String phone = "13800000003";
        final Dialog dialog = openLoginDialog();
        final String first = sendCode(dialog, phone);
        // the first dialog sent its code; closing it ends its activity, and a resend from a new
        // login dialog is a repeat for the backend
        dialog.onBackPressed();
        assertTrue(lastActivity.get().isFinishing());
        lastActivity.pause().stop().destroy();
        final Dialog again = openLoginDialog();
        // the captcha dialog opens over the foreground page: the new login page
        assertSame(lastActivity.get(), PageLifecycleTracker.getInstance().getForegroundActivity());
        ((EditText) again.findViewById(R.id.info_submit_phone_input)).setText(phone);
        again.findViewById(R.id.info_submit_send_sms).performClick();
        assertTrue("captcha dialog shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != again && latest != null && latest.isShowing()
                        && latest.findViewById(R.id.common_submit) != null;
            }
        }));
        final Dialog captcha = ShadowDialog.getLatestDialog();
        String digits = TestCarApp.backend().captchaCode(phone);
        assertNotNull(digits);
        ((EditText) captcha.findViewById(R.id.verify_code_input)).setText(digits);
        captcha.findViewById(R.id.common_submit_submit).performClick();
        assertTrue("new code sent after the captcha", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = TestCarApp.backend().smsCode(phone);
                return !captcha.isShowing() && code != null && TestCarApp.backend().captchaCode(phone) == null;
            }
        }));
        submitCode(again, TestCarApp.backend().smsCode(phone));
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }
}
