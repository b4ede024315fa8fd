package com.zaldevan.carapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldevan.carapp.data.user.UserSession;

/**
 * The session object outlives a test (it keeps the preferences it was made with), and the app's
 * start-up autologin can sign that session in again: this lets the start-up requests finish and
 * leaves the app logged out.
 */
public final class LoggedOut {

    private LoggedOut() {
    }

    public static void ensure() {
        try {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (UserSession.getInstance().isLogin()) {
                    UserSession.getInstance().clearUserData();
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
