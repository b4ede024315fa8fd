package com.zaldevan.carapp.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.adjustprice.AdjustPriceItem;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.favorite.model.FavoriteCar;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.view.adapter.TypedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A favourited car shows in rrc://user/bookmarks, and its price drop in the notices tab. */
@RunWith(RobolectricTestRunner.class)
public class FocusCarActivityTest {

    /**
     * Runs before each test, so every test starts logged out and must log in itself.
     */
    @Before
    public void loggedOut() {
        Login.logOut();
    }

    /** True when the tab's list shows the car. */
    static boolean tabLists(FocusCarActivity activity, String tag, String carId) {
        // Gives false, not an exception, until the tab is attached, has a view and is visible, so
        // callers can keep asking while the tab is still being switched in.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (tab == null || tab.getView() == null || !tab.isVisible()) {
            return false;
        }
        // Every tab's list is looked up by the same id; a missing list or adapter also gives
        // false.
        ListView list = (ListView) tab.getView().findViewById(R.id.scan_scan_record_listV);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // The null check is part of the loop condition, so a null or empty adapter ends the loop
        // at once and gives false.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows may be wrapped in TypedItem; the wrapped value is what gets compared.
            if (item instanceof TypedItem) {
                item = ((TypedItem<?>) item).getValue();
            }
            // && binds tighter than ||, so this is two separate tests: a FavoriteCar matches on
            // its id field, an AdjustPriceItem on getCarId(). Rows of any other type are skipped.
            if (item instanceof FavoriteCar && carId.equals(((FavoriteCar) item).id)
                    || item instanceof AdjustPriceItem && carId.equals(((AdjustPriceItem) item).getCarId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteAndPriceDropTabs() {
        Login.logIn("13800000041");
        // as a list card's heart does
        assertTrue(FavoriteManager.getInstance().addFavorite(null, "10004", "列表页"));
        // The router starts the page from the application, so the intent is read from the
        // application's shadow; getNextStartedActivity also removes it from that queue.
        Router.getInstance().routeString("rrc://user/bookmarks", RoutingPolicy.OpenMode.INNER);
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FocusCarActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent gives the activity the same extras that routing
        // produced; setup() takes it through create, start and resume.
        final FocusCarActivity activity = Robolectric.buildActivity(FocusCarActivity.class, started).setup().get();
        assertTrue("favourites tab lists the car", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabLists(activity, "favorite_tab", "10004");
            }
        }));
        // the card shows the price with its unit, the licence date and the mileage
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("favorite_tab")
                .getView().findViewById(R.id.scan_scan_record_listV);
        // The card is the first row whose view has a car_price field, so rows without one are
        // passed over. If no row has it, card stays null and the next assertion throws.
        View card = null;
        for (int i = 0; card == null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row, so this reads the adapter's
            // data and not a row on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.car_price) != null) {
                card = row;
            }
        }
        assertEquals("26.6万", ((TextView) card.findViewById(R.id.car_price)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.car_info)).getText().toString().startsWith("2024-10 / 4.9万公里"));
        // Clicking the price-drop switch should bring the adjust_price_tab fragment up, with the
        // same car listed.
        activity.findViewById(R.id.focus_adjust_price).performClick();
        assertTrue("price-drop tab lists the car", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabLists(activity, "adjust_price_tab", "10004");
            }
        }));
        activity.findViewById(R.id.focus_bargain).performClick();
        assertTrue("offer records tab shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The offer-records tab is only checked for being shown; its contents are not
                // checked.
                Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("bargain_tab");
                return tab != null && tab.isVisible();
            }
        }));
    }
}
