/*
 * Drives the launch flow under Robolectric. Normally the splash activity starts the home activity
 * after its delay and finishes. On a first launch it instead waits on a guide until skip is
 * tapped. Time is moved forward by idling the main looper, which runs the splash's posted work and
 * the tab switches. The home test clicks each bottom tab and feeds the started intent back into
 * the same controller with newIntent. assertShownTab then checks that only the matching fragment
 * tag is visible.
 */
package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** The launcher shows the splash, then opens the home page with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensHome() {
        // A launch after the first one: the version of the last launch is stored, and the process
        // start (CarApp.onCreate) reads it.
        DeviceInfo.getInstance().saveLastLoadVersion();
        // Refresh after saving so the stored version is read back; this makes the launch not a
        // first launch and avoids the guide path tested below.
        DeviceInfo.getInstance().refresh();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Ten seconds of looper time is enough for the splash's delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(splash.get().isFinishing());

        // Robolectric only records a started intent, so the home page is built from it by hand.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertShownTab(home.get(), "index");

        // Each bottom tab routes its rrc:// URI back into the single HomeActivity, which switches.
        int[] buttons = {R.id.home_navigation_buy, R.id.home_navigation_sell, R.id.home_navigation_mine,
                R.id.home_navigation_home};
        // The buttons and tabs arrays run in parallel: index 0 pairs home_navigation_buy with
        // "cars". The home button comes last, so the loop ends back on the first tab.
        String[] tabs = {"cars", "sales", "user", "index"};
        for (int i = 0; i < buttons.length; i++) {
            home.get().findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent tabIntent = shadowOf(home.get()).getNextStartedActivity();
            assertNotNull(tabs[i], tabIntent);
            assertEquals(HomeActivity.class.getName(), tabIntent.getComponent().getClassName());
            // newIntent hands the tab's intent to the existing HomeActivity instead of building a
            // new one, so the switch happens in place.
            home.newIntent(tabIntent);
            shadowOf(Looper.getMainLooper()).idle();
            assertShownTab(home.get(), tabs[i]);
            // The clicked button must also be activated, which marks it as the chosen tab.
            assertTrue(tabs[i], home.get().findViewById(buttons[i]).isActivated());
        }
    }

    @Test
    public void firstLaunchShowsGuideUntilSkipped() {
        // Nothing from a previous launch is stored in this test, unlike splashOpensHome, so this
        // counts as a first launch.
        assertTrue(DeviceInfo.getInstance().isFirstLaunch());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // The guide waits for the user.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        View skip = splash.get().findViewById(R.id.splash_guide_skip);
        assertNotNull(skip);
        // The guide is the skip button's parent, and it must be visible.
        assertEquals(View.VISIBLE, ((View) skip.getParent()).getVisibility());

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    /**
     * Asserts that the fragment with the given tag exists and is visible. Any other of the four
     * tags that has a fragment must be hidden. Tags with no fragment yet are skipped instead of
     * failing.
     */
    private static void assertShownTab(HomeActivity home, String tab) {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tab);
        assertNotNull(tab, shown);
        assertTrue(tab, shown.isVisible());
        for (String other : new String[]{"index", "cars", "sales", "user"}) {
            Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(other);
            if (!other.equals(tab) && fragment != null) {
                assertFalse(other, fragment.isVisible());
            }
        }
    }
}
