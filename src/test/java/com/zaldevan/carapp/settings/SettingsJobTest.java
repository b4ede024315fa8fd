package com.zaldevan.carapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.FreshSettings;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * rrc://setting opens the settings page; its switches keep the user's choice through
 * SettingsManager, and logging out there ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** The app reads the clock through Robolectric's: it starts at the real time. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Before
    public void freshManager() {
        // Clears SettingsManager's static instance, so the next getInstance call builds a manager
        // bound to this test's app rather than to an earlier test's.
        FreshSettings.reset();
    }

    private static SettingsActivity open() {
        // A true result here, together with the class name check below, shows that the route maps
        // to this page; the page is then built from the routed intent, so it gets the route's
        // extras.
        assertTrue(Router.getInstance().routeString("rrc://setting", RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the switches already show their initial state
        // when they are read.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** No test ends with a request of the app's chain in flight (see Requests). */
    @After
    public void settleRequests() {
        Requests.settle();
    }

    @Test
    public void switchesKeepTheChoice() {
        SettingsActivity page = open();
        CompoundButton push = (CompoundButton) page.findViewById(R.id.setting_push_switch);
        CompoundButton pullDown = (CompoundButton) page.findViewById(R.id.setting_auto_pull_down_switch);
        // defaults: push and the automatic pull-down are on
        assertTrue(push.isChecked());
        assertTrue(pullDown.isChecked());
        // The check comes right after the click, with no looper idle, so it relies on the click
        // writing the choice to SettingsManager before it returns.
        push.performClick();
        assertFalse(SettingsManager.getInstance().isPush());
        // Turning push off must leave the pull-down setting as it was.
        assertTrue(SettingsManager.getInstance().isAutoPullDown());

        // a new page shows the stored choice and does not write it back
        SettingsActivity again = open();
        // If the new page wrote its switch state back on creation, the manager would still read
        // false, but only a stored false makes the switch show unchecked.
        assertFalse(((CompoundButton) again.findViewById(R.id.setting_push_switch)).isChecked());
        assertFalse(SettingsManager.getInstance().isPush());
    }

    @Test
    public void smallImageSwitchFollowsWhatIsShown() {
        SettingsActivity page = open();
        CompoundButton smallImage = (CompoundButton) page.findViewById(R.id.setting_small_image_switch);
        // The expected state is read from the manager, not hard-coded, so the test holds for
        // either default; the second click must restore it.
        boolean shown = SettingsManager.getInstance().isSmallImagePattern();
        assertEquals(shown, smallImage.isChecked());
        smallImage.performClick();
        assertEquals(!shown, SettingsManager.getInstance().isSmallImagePattern());
        smallImage.performClick();
        assertEquals(shown, SettingsManager.getInstance().isSmallImagePattern());
    }

    @Test
    public void logoutEndsTheSession() {
        // Logs in through the real login dialog and backend with a random phone, so the logout
        // button has a session to end.
        Login.logIn(Login.newPhone());
        SettingsActivity page = open();
        View logout = page.findViewById(R.id.setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logging out asks for confirmation first; the session must end only once confirm is
        // pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(UserSession.getInstance().isLogin());
        // Both the login flag and the token are cleared, not just the flag.
        assertEquals(null, UserSession.getInstance().getLoginToken());
        // The page already open hides the button at once, without being reopened.
        assertEquals(View.GONE, logout.getVisibility());
        // logged out, the page offers no logout
        assertEquals(View.GONE, open().findViewById(R.id.setting_logout).getVisibility());
    }
}
