package com.zaldevan.carapp.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Toasts;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** rrc://login opens the login dialog; phone + SMS code log the user in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /** A test starts logged out (an earlier test's login and the app's autologin live on). */
    @Before
    public void loggedOut() {
        Login.logOut();
    }

    private static ActivityController<LoginDialogActivity> lastActivity;

    /** Opens rrc://login as the app routes it and returns the dialog its activity shows. */
    static Dialog openLoginDialog() {
        lastActivity = Login.openLoginPage();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void smsCodeLogsIn() {
        assertFalse(UserSession.getInstance().isLogin());
        final Dialog dialog = openLoginDialog();
        String code = Login.sendCode(dialog, "13800000001");
        Login.submitCode(dialog, code);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin() && !dialog.isShowing();
            }
        }));
        assertEquals("13800000001", UserSession.getInstance().getLoginPhoneNum());
        assertNotNull(UserSession.getInstance().getLoginToken());
    }

    /** A wrong code (status -2) says so, keeps the dialog open and logs nobody in; the right code still works. */
    @Test
    public void wrongCodeIsRefusedThenRightCodeLogsIn() {
        final Dialog dialog = openLoginDialog();
        String code = Login.sendCode(dialog, "13800000002");
        String wrong = code.equals("0000") ? "1111" : "0000";
        ShadowToast.reset();
        Login.submitCode(dialog, wrong);
        final String expected = CarApp.getInstance().getString(R.string.login_verifycode_error);
        assertTrue("code-error toast", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Toasts.shown(expected);
            }
        }));
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.info_submit_verify_code_input)).getText().toString());

        Login.submitCode(dialog, code);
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
        final String first = Login.sendCode(dialog, phone);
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
        Login.submitCode(again, TestCarApp.backend().smsCode(phone));
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
    }

    /** A user who closes the dialog right after tapping login, before the answer, is still logged in. */
    @Test
    public void closingTheDialogBeforeTheAnswerStillLogsIn() {
        final Dialog dialog = openLoginDialog();
        String code = Login.sendCode(dialog, "13800000004");
        Login.submitCode(dialog, code);
        dialog.onBackPressed();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().isLogin();
            }
        }));
        assertEquals("13800000004", UserSession.getInstance().getLoginPhoneNum());
    }
}
