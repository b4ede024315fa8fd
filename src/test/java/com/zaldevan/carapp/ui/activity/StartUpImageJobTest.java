package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.splash.SplashManager;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start-up image. A class of its own (so a process of its own): the splash and banner
 * singletons keep the state of an earlier launch in the same process, and its download would not
 * start again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpImageJobTest {

    /**
     * A start-up image that the backend serves is downloaded once Wi-Fi is on, and the next launch
     * shows it until its time is up.
     */
    @Test
    public void startUpImageShowsOnTheNextLaunch() {
        DeviceInfo.getInstance().saveLastLoadVersion();
        DeviceInfo.getInstance().refresh();
        // a first launch, after a while in the background (see HomePageJobTest), fetches the banners
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(first.get()).getNextStartedActivity()).setup();
        // then Wi-Fi comes on, and the start-up image downloads
        ConnectivityManager cm = (ConnectivityManager) CarApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CarApp.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("start-up image downloaded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getInstance().shouldShow();
            }
        }));
        assertEquals("the image's own time", 3, SplashManager.getInstance().getDuration());

        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue("start-up image shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View board = splash.get().findViewById(R.id.splash_push_board);
                return board != null && board.isShown() && ((ImageView) board).getDrawable() != null;
            }
        }));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // the skip button counts down the image's time, then the home page opens
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

}
