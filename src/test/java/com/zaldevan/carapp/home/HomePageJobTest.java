/*
 * Drives the home page under Robolectric in three tests: the backend fills its banner, headline,
 * hot-tag, first-pay and recommend sections and its buttons start the expected pages; a stored
 * subscription with new cars shows the entrance with a capped count; and a car favourited from the
 * recommend list appears in the favourites preview after a trip to the cars tab and back. Data
 * arrives asynchronously, so each test polls with Waits.until and idles the main looper before it
 * reads started intents from the application's or the activity's shadow. hotTagText reads the
 * hot-tag labels through the grid's private adapter, for both the wait condition and the failure
 * message.
 */
package com.zaldevan.carapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.activity.RecommendDetailListActivity;
import com.zaldevan.carapp.ui.activity.SplashActivity;
import com.zaldevan.carapp.ui.activity.WebviewActivity;
import com.zaldevan.carapp.view.viewflow.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The home tab fills its sections from the backend, and its buttons open their pages. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobTest {

    @Test
    public void homeShowsBackendSectionsAndRoutesItsButtons() {
        DeviceInfo.getInstance().saveLastLoadVersion();
        DeviceInfo.getInstance().refresh();
        // Robolectric's clock starts near 0, and the tracker takes the first page resumed that
        // early for a quick return to the foreground, which fetches no banners
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // from the launcher: the splash opens the home page
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ten seconds of looper time lets the splash run its timed steps and start the next page,
        // whose intent is then read from the splash's own shadow.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // The home page is built from the splash's intent, so it starts with whatever extras the
        // splash put on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The home tab is the fragment tagged "index"; every section checked below is looked up in
        // its view.
        Fragment index = home.getSupportFragmentManager().findFragmentByTag("index");
        assertNotNull(index);
        final View view = index.getView();
        final ViewFlow banner = (ViewFlow) view.findViewById(R.id.home_header_banner);
        final View headline = view.findViewById(R.id.headline_root_view);
        final SimpleGridView hotTags = (SimpleGridView) view.findViewById(R.id.home_hot_tag);
        final View fristPay = view.findViewById(R.id.home_frist_pay_layout);
        final View recommend = view.findViewById(R.id.home_recommend_car_container);
        // All five conditions must hold in the same poll; the boolean result is kept rather than
        // asserted here, so the assertion below can report each section's state.
        boolean all = Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter means the banner has no data yet, so it is checked before the
                // count is read.
                return banner.getAdapter() != null && banner.getAdapter().getCount() > 0
                        && headline.getVisibility() == View.VISIBLE
                        && hotTagText(hotTags).contains("德系")
                        && fristPay.getVisibility() == View.VISIBLE
                        && recommend.getVisibility() == View.VISIBLE;
            }
        });
        // A banner with no adapter is reported as -1, so a failure message shows which section
        // never filled.
        assertTrue("banner=" + (banner.getAdapter() == null ? -1 : banner.getAdapter().getCount())
                + " headline=" + headline.getVisibility() + " tags=" + hotTagText(hotTags)
                + " fristPay=" + fristPay.getVisibility() + " recommend=" + recommend.getVisibility(), all);

        // 买车 opens the cars tab with the quick pick; "more" opens the recommend list
        view.findViewById(R.id.all_car_btn).performClick();
        // Idling runs the work the click posted; the router starts pages through the application,
        // so the intent is read from its shadow rather than the activity's.
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(buy);
        assertEquals(HomeActivity.class.getName(), buy.getComponent().getClassName());
        // The cars tab is reached by starting HomeActivity again with a route in the route_uri
        // extra, not by starting a separate page.
        assertTrue(buy.getStringExtra("route_uri").startsWith("rrc://cars"));
        view.findViewById(R.id.home_more_recommend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent more = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(more);
        assertEquals(RecommendDetailListActivity.class.getName(), more.getComponent().getClassName());

        // a tap on the first header banner opens its web page
        banner.getAdapter().getView(0, null, banner).findViewById(R.id.common_niv_layout).performClick();
        // Banner and headline taps start their pages from the home activity, so these intents are
        // read from its shadow, with no idling needed first.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // An exact match: the first banner's url extra must be the backend's base URL followed by
        // this page path.
        assertEquals(TestCarApp.backend().getBaseUrl() + "/pages/recommends.html", page.getStringExtra("url"));

        // a tap on a headline opens its web page
        ViewGroup firstHeadline = (ViewGroup) ((ViewGroup) view.findViewById(R.id.home_headline_viewflipper)).getChildAt(0);
        // The flipper's first child is a group, and its first child is the view that takes the
        // tap.
        firstHeadline.getChildAt(0).performClick();
        Intent headlinePage = shadowOf(home).getNextStartedActivity();
        assertNotNull(headlinePage);
        assertEquals(WebviewActivity.class.getName(), headlinePage.getComponent().getClassName());
        // Only the prefix is checked, so any page under the backend's pages path passes; the URL
        // is also the failure message.
        assertTrue(headlinePage.getStringExtra("url"),
                headlinePage.getStringExtra("url").startsWith(TestCarApp.backend().getBaseUrl() + "/pages/"));
    }

    @Test
    public void subscriptionWithNewCarsShowsTheEntranceWithACappedCount() {
        // A count of 150 is above the cap, so the label must read 99+ rather than 150.
        com.zaldevan.carapp.data.subscription.model.SubscriptionInfo latest = new com.zaldevan.carapp.data.subscription.model.SubscriptionInfo();
        latest.new_car_count = 150;
        latest.filter = new java.util.HashMap<>();
        latest.filter.put("brand", "宝马");
        // The subscription is stored before the activity is built, so the home tab finds it during
        // setup without any fetch.
        com.zaldevan.carapp.data.subscription.SubscriptionRepository.getInstance().setLatestSubscription(latest);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View view = home.getSupportFragmentManager().findFragmentByTag("index").getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.subscription_entrance_container).getVisibility());
        assertEquals("新上99+辆",
                ((android.widget.TextView) view.findViewById(R.id.subscription_new_info)).getText().toString());
    }

    /** A car favourited on the home page shows in its favourites preview when the tab shows again. */
    @Test
    public void favouritedCarShowsInTheFavouritesPreview() {
        // Logs in first, so the favourite click and the later favourites fetch run as this user.
        Login.logIn("13933330002");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View view = home.getSupportFragmentManager().findFragmentByTag("index").getView();
        final SimpleListView cars = (SimpleListView) view.findViewById(R.id.recommend_cars);
        // The recommended list fills asynchronously; its first row is only read once at least one
        // row exists.
        assertTrue("recommended cars", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cars.getChildCount() > 0;
            }
        }));
        // The title is kept so the preview's first row can be matched to the car that was
        // favourited.
        String title = ((android.widget.TextView) cars.getChildAt(0).findViewById(R.id.car_title)).getText().toString();
        final ScaleSwitch fav = (ScaleSwitch) cars.getChildAt(0).findViewById(R.id.home_recommend_fav_btn);
        fav.performClick();
        // Waits for the switch to show checked instead of asserting right after the click.
        assertTrue("favourited", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fav.isChecked();
            }
        }));

        // to the cars tab and back: the home tab fetches the favourites again
        for (int tab : new int[]{R.id.home_navigation_buy, R.id.home_navigation_home}) {
            // Each tab click starts HomeActivity with a route, and passing that intent to the same
            // controller delivers it through onNewIntent, so this one activity switches tabs
            // instead of a second one being built.
            home.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.newIntent(shadowOf(home).getNextStartedActivity());
        }
        // These views come from the home tab's view taken before the round trip.
        final View preview = view.findViewById(R.id.favorite_preview_container);
        final SimpleListView list = (SimpleListView) preview.findViewById(R.id.simple_list);
        assertTrue("favourites preview shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        }));
        // The preview's first row must be the car favourited above.
        assertEquals(title, ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.car_title)).getText().toString());
    }

    /** The labels the grid draws, read through its adapter. */
    private static String hotTagText(SimpleGridView grid) {
        StringBuilder sb = new StringBuilder();
        try {
            // The grid exposes its labels only through its private adapter field, so reflection
            // reads it.
            java.lang.reflect.Field f = SimpleGridView.class.getDeclaredField("adapter");
            f.setAccessible(true);
            SimpleGridView.GridAdapter adapter = (SimpleGridView.GridAdapter) f.get(grid);
            // A null adapter yields an empty string; otherwise each of the first getItemNum labels
            // is appended with a trailing comma, for example two tags a and b give "a,b,".
            for (int i = 0; adapter != null && i < grid.getItemNum(); i++) {
                sb.append(adapter.getItemText(i)).append(',');
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an assertion instead of being silently
            // skipped.
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
