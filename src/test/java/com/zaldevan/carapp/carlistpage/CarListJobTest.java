/*
 * Provides static helpers that open the Cars tab through the router and read its rows through
 * reflection, and tests that use them against the backend's car data. openCars clears the shared
 * filter, routes the uri, builds HomeActivity from the queued intent and returns the fragment
 * tagged "cars". The reading helpers pull the adapter's private row list and compare car ids in
 * sorted order, and the grid and layout helpers are public so other tests can share them. The
 * tests cover the brand filter with the image size switch, the city filter set from the city page,
 * and the 万 and 元 text of discounts.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.buylist.BuyListAdapter;
import com.zaldevan.carapp.business.buylist.BuyListItem;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.testing.FreshSettings;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.CitySelectActivity;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.ui.fragment.citygrid.CityListAdapter;
import com.zaldevan.carapp.util.FormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** rrc://cars opens the Cars tab, whose paged list shows the backend's cars for the filter. */
@RunWith(RobolectricTestRunner.class)
public class CarListJobTest {

    /** Routes the uri as the app does, starts HomeActivity with the intent the router built. */
    public static TempCarListFragment openCars(String uri) {
        // FilterManager is one shared instance, so a filter left over from earlier code would
        // narrow the list unless cleared first.
        FilterManager.getInstance().clearFilter();
        Router.getInstance().routeString(uri, RoutingPolicy.OpenMode.INNER);
        // The router's start is read from the application's queue and must name HomeActivity.
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag("cars") != null;
            }
        }));
        return (TempCarListFragment) home.getSupportFragmentManager().findFragmentByTag("cars");
    }

    /** The rows the list fragment's adapter holds. */
    @SuppressWarnings("unchecked")
    public static List<BuyListItem> items(TempCarListFragment fragment) {
        try {
            // Reads the fragment's private buyList adapter and then its private items field; if
            // either field is missing, the reflection error is turned into a test failure.
            Field f = TempCarListFragment.class.getDeclaredField("buyList");
            f.setAccessible(true);
            BuyListAdapter adapter = (BuyListAdapter) f.get(fragment);
            Field itemsField = BuyListAdapter.class.getDeclaredField("items");
            itemsField.setAccessible(true);
            // A copy is returned so the caller's list stays as it was when the adapter later
            // reloads.
            return new ArrayList<>((List<BuyListItem>) itemsField.get(adapter));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Cars of the on-sale cards (big or small image), in list order. */
    public static List<CarItem> cars(TempCarListFragment fragment) {
        List<CarItem> cars = new ArrayList<>();
        for (BuyListItem item : items(fragment)) {
            // Types 0 and 1 are the on-sale cards: the first test expects 0 when the small image
            // pattern is on and 1 otherwise; rows of any other type are skipped.
            if (item.getType() == 0 || item.getType() == 1) {
                cars.add((CarItem) item.getData());
            }
        }
        return cars;
    }

    public static List<String> sortedIds(TempCarListFragment fragment) {
        List<String> ids = new ArrayList<>();
        for (CarItem car : cars(fragment)) {
            ids.add(car.getId());
        }
        // Sorted so that comparisons ignore list order.
        Collections.sort(ids);
        return ids;
    }

    public static boolean waitForIds(final TempCarListFragment fragment, final List<String> ids) {
        return Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds only when the sorted ids equal the given list exactly, so the expected
                // list must itself be sorted.
                return sortedIds(fragment).equals(ids);
            }
        });
    }

    /** The grid's cell texts and a tap on a cell, as its touch handler delivers it. */
    public static List<String> gridTexts(com.zaldevan.carapp.home.SimpleGridView grid) {
        List<String> texts = new ArrayList<>();
        try {
            Field f = com.zaldevan.carapp.home.SimpleGridView.class.getDeclaredField("adapter");
            f.setAccessible(true);
            com.zaldevan.carapp.home.SimpleGridView.GridAdapter adapter =
                    (com.zaldevan.carapp.home.SimpleGridView.GridAdapter) f.get(grid);
            if (adapter != null) {
                // Reads positions 0 to 11; when the grid has no adapter set yet, the list comes
                // back empty.
                for (int i = 0; i < 12; i++) {
                    texts.add(adapter.getItemText(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return texts;
    }

    public static void tapGrid(com.zaldevan.carapp.home.SimpleGridView grid, int position) {
        try {
            Field f = com.zaldevan.carapp.home.SimpleGridView.class.getDeclaredField("itemClickListener");
            f.setAccessible(true);
            ((com.zaldevan.carapp.home.SimpleGridView.OnItemClickListener) f.get(grid)).onItemClick(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the view tree out on a tall screen so every list row is bound. */
    public static void layout(View root) {
        // A 720 by 20000 pixel size lets a list inside lay out every row at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 20000);
    }

    /**
     * Depth-first search that includes root itself and returns every view with the id in tree
     * order, where findViewById would stop at the first.
     */
    public static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void carsTabShowsBackendCarsOfTheRoutedFilterInBothImageModes() {
        // Settings are reset so the starting image mode is the default, which is read below.
        FreshSettings.reset();
        final TempCarListFragment list = openCars("rrc://cars?brand=大众&brand_desc=大众");
        // The wait's result isn't asserted; the assertEquals after it reports the ids actually
        // shown if they differ.
        waitForIds(list, Arrays.asList("10001", "10009", "10017", "10025"));
        assertEquals(Arrays.asList("10001", "10009", "10017", "10025"), sortedIds(list));
        final boolean small = SettingsManager.getInstance().isSmallImagePattern();
        // Row 0 is type 0 in small image mode and type 1 in big.
        assertEquals(small ? 0 : 1, items(list).get(0).getType());

        // The size switch in the header flips the cards between big and small images.
        list.getView().findViewById(R.id.image_size_switch).performClick();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the switch the first row must have the other type, 0 becoming 1 or 1
                // becoming 0.
                return items(list).get(0).getType() == (small ? 1 : 0);
            }
        }));
        // The switch changes only the card layout, not which cars are listed.
        assertEquals(Arrays.asList("10001", "10009", "10017", "10025"), sortedIds(list));
    }

    /** Cities confirmed on the city page become the list's city filter before the list reloads. */
    @Test
    public void confirmedCitiesFilterTheList() {
        final TempCarListFragment list = openCars("rrc://cars");
        // Startup starts are dropped so the next queued intent is the one for the city page.
        shadowOf(CarApp.getInstance()).clearNextStartedActivities();
        Router.getInstance().routeString("rrc://cities", RoutingPolicy.OpenMode.INNER);
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertEquals(CitySelectActivity.class.getName(), intent.getComponent().getClassName());
        CitySelectActivity page = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
        final CityListAdapter adapter = (CityListAdapter) ((RecyclerView) page.findViewById(R.id.city_select_lv)).getAdapter();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must pass 2 before cities are picked, so the city rows are loaded.
                return adapter.getItemCount() > 2;
            }
        }));
        // Cities are picked through the adapter's handler, not by clicking rows.
        adapter.onCityClick("北京");
        adapter.onCityClick("上海");
        // the user's tap comes later than the click guard's 500 ms (the test clock starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        page.findViewById(R.id.city_selected_confirm).performClick();
        // the cars on sale in 北京 and 上海
        final List<String> ids = Arrays.asList("10001", "10002", "10004", "10007", "10010", "10013",
                "10016", "10019", "10022", "10025", "10026", "10028", "10031");
        // The list must be non-empty and each shown id one of these 13; a subset passes, so not
        // every page of the list has to be loaded.
        assertTrue("only their cars", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = sortedIds(list);
                return !shown.isEmpty() && ids.containsAll(shown);
            }
        }));
    }

    /** A car's discount (in 万) is shown as sent, not one unit below it. */
    @Test
    public void discountShowsTheAmountSent() {
        // 1.14f is stored just under 1.14, about 1.1399999857, so the shown 1.14 means the value
        // is rounded, not cut, to two places.
        assertEquals("1.14万", FormatUtil.toSpannable(1.14f, false).toString());
        // With true the amount is shown in 元, 0.29万 being 2900元; 0.29f is about 0.2899999917, so
        // multiplying by 10000 in float lands just under 2900, and cutting it would show 2899.
        assertEquals("2900元", FormatUtil.toSpannable(0.29f, true).toString());
    }
}
