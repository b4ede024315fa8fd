/*
 * Exercises the filter panels above the car list. A FilterTypeEvent posted on EventDispatcher
 * opens the sort, brand or more panel. The test then taps an option in it and checks both the
 * reloaded list ids and the values FilterManager holds. The sort test also checks that the
 * committed filter is saved as a record. The brand test resets SearchFilterCache first, so brand
 * rows are fetched and stored in the database before the panel opens. Panel fragments are looked
 * up by their FilterType's string as tag, first in the list's child fragment manager and then in
 * the activity's.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.data.list.SearchFilterCache;
import com.zaldevan.carapp.model.list.SearchFilterModel;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.ui.fragment.filter.SortFilterFragment;
import com.zaldevan.carapp.util.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The sort panel of the car list reorders the backend's cars and is kept as the last search;
 * the brand and more panels filter the list by their choice.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Test
    public void priceAscendingSortReloadsListInOrderAndIsRecorded() {
        // Routing in a level of SUV preloads that filter, so the list starts with the nine on-sale
        // SUVs.
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?level=SUV&level_desc=SUV");
        // SUVs on sale: 10008 10013 10016 10018 10019 10020 10024 10029 10032
        CarListJobTest.waitForIds(list, java.util.Arrays.asList("10008", "10013", "10016", "10018",
                "10019", "10020", "10024", "10029", "10032"));
        assertEquals(9, CarListJobTest.cars(list).size());

        // Posting the event stands in for a tap on the sort tab. The panel is created later, so
        // the wait polls until the fragment exists and has a view.
        EventDispatcher.post(new FilterTypeEvent(FilterHeaderController.FilterType.FILTER_SORT));
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sortPanel(list) != null && sortPanel(list).getView() != null;
            }
        });
        Fragment panel = sortPanel(list);
        assertNotNull("sort panel shown", panel);
        ListView options = (ListView) panel.getView().findViewById(R.id.filter_keywords_list);
        // Rows: default, price high-low, price low-high, ...
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);

        // The list counts as reloaded once it still holds nine cars and 10032, the cheapest, comes
        // first. The loop then checks each neighbouring pair: prices 5 then 8 pass, 8 then 5 fail.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<CarItem> cars = CarListJobTest.cars(list);
                return cars.size() == 9 && "10032".equals(cars.get(0).getId());
            }
        }));
        List<CarItem> cars = CarListJobTest.cars(list);
        for (int i = 1; i < cars.size(); i++) {
            assertTrue("ascending price", cars.get(i - 1).getPrice() <= cars.get(i).getPrice());
        }
        // The sort choice is kept as two keys: sort holds price and seq holds asc.
        assertEquals("price", FilterManager.getInstance().getValueMap().get("sort"));
        assertEquals("asc", FilterManager.getInstance().getValueMap().get("seq"));
        // The committed filter is the "last search" record.
        assertTrue(FilterManager.getInstance().hasSavedRecord());
        // The loop ORs over every saved FilterInfo, so one entry whose value is SUV is enough.
        boolean levelSaved = false;
        for (FilterInfo info : FilterManager.getInstance().getSavedFilterInfos()) {
            levelSaved |= "SUV".equals(info.filterValue);
        }
        assertTrue("level kept in the last search record", levelSaved);
    }

    @Test
    public void brandPanelShowsTheTappedBrandsSeriesAndFiltersByThePickedOne() {
        freshFilterCache();
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars");
        // The panel lists the brands that the filter answer stored.
        assertTrue("brands stored", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any count above zero passes; the query only asks that some rows named brand
                // exist.
                return new Select().from(SearchFilterModel.class).where("filter_name=?", "brand").count() > 0;
            }
        }));
        final View panel = openPanel(list, FilterHeaderController.FilterType.FILTER_BRAND);
        final ListView series = (ListView) panel.findViewById(R.id.list_filter_series_lv);
        // The panel is laid out on each poll because the brand ListView fills in after its data
        // arrives, and findText only sees child views that exist.
        assertTrue("brands listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CarListJobTest.layout(panel);
                return findText(panel.findViewById(R.id.list_filter_brand_lv), "本田") != null;
            }
        }));
        ((View) findText(panel.findViewById(R.id.list_filter_brand_lv), "本田").getParent()).performClick();
        // The click above goes to the brand text's parent row, and the series list then fills with
        // that brand's series.
        assertTrue("本田's series", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CarListJobTest.layout(panel);
                return findText(series, "雅阁") != null;
            }
        }));
        View accord = findText(series, "雅阁");
        // performItemClick needs the adapter position, so it is read back from the found child
        // view.
        int position = series.getPositionForView(accord);
        series.performItemClick(accord, position, position);

        // Only 10011 is expected to remain, and FilterManager must hold both the brand and the
        // series chosen in the panel.
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10011")));
        assertEquals("本田", FilterManager.getInstance().getValueMap().get("brand"));
        assertEquals("雅阁", FilterManager.getInstance().getValueMap().get("car_series"));
    }

    @Test
    public void morePanelFiltersByTheTickedOption() {
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars");
        final View panel = openPanel(list, FilterHeaderController.FilterType.FILTER_MORE);
        final View drives = panel.findViewById(R.id.more_filter_drive_items);
        assertTrue("drive options", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(drives, "四驱") != null;
            }
        }));
        // Ticking the option does not filter on its own; the confirm tap commits it, after which
        // six four-wheel-drive cars are expected.
        findText(drives, "四驱").performClick();
        panel.findViewById(R.id.confirm).performClick();

        assertTrue(CarListJobTest.waitForIds(list,
                Arrays.asList("10008", "10016", "10018", "10020", "10024", "10032")));
        assertEquals("四驱", FilterManager.getInstance().getValueMap().get("drive"));
    }

    /**
     * SearchFilterCache asks for the filter answer once per process (at the app's start), while
     * each test boots an app with an empty database; the cache asks again, as at a first start.
     */
    private static void freshFilterCache() {
        try {
            // The private loaded flag is cleared by reflection. A missing field or denied access
            // fails the test with an AssertionError rather than letting it go on.
            Field loaded = SearchFilterCache.class.getDeclaredField("loaded");
            loaded.setAccessible(true);
            loaded.set(SearchFilterCache.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With the flag cleared, this call requests the filters for the current city again.
        SearchFilterCache.getInstance().loadFiltersForCurrentCity();
    }

    /** Opens a filter panel as a tap on the filter bar does and returns its view. */
    private static View openPanel(final TempCarListFragment list, final FilterHeaderController.FilterType type) {
        // The panel may be added to either fragment manager, so both are tried in turn, and the
        // same lookup repeats after the wait to return the view. If the wait fails, the assertion
        // stops the test before f can be null.
        EventDispatcher.post(new FilterTypeEvent(type));
        assertTrue(type + " panel", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = list.getChildFragmentManager().findFragmentByTag(type.toString());
                if (f == null) {
                    f = list.getActivity().getSupportFragmentManager().findFragmentByTag(type.toString());
                }
                return f != null && f.getView() != null;
            }
        }));
        Fragment f = list.getChildFragmentManager().findFragmentByTag(type.toString());
        if (f == null) {
            f = list.getActivity().getSupportFragmentManager().findFragmentByTag(type.toString());
        }
        return f.getView();
    }

    /**
     * Searches the view tree depth first and returns the first TextView whose text equals the
     * given string exactly, or null. Children are visited in index order, so when two rows match,
     * the one with the lower index is returned.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the tagged fragment is missing or is not a SortFilterFragment, so callers
     * can treat null as not shown yet.
     */
    static Fragment sortPanel(TempCarListFragment list) {
        Fragment f = list.getChildFragmentManager().findFragmentByTag(
                FilterHeaderController.FilterType.FILTER_SORT.toString());
        if (f == null) {
            f = list.getActivity().getSupportFragmentManager().findFragmentByTag(
                    FilterHeaderController.FilterType.FILTER_SORT.toString());
        }
        return f instanceof SortFilterFragment ? f : null;
    }
}
