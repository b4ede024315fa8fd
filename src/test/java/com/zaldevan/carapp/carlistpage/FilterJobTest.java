package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterInfo;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.carlistpage.event.FilterTypeEvent;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.ui.fragment.filter.SortFilterFragment;
import com.zaldevan.carapp.util.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** J11: the sort panel of the car list reorders the backend's cars and is kept as the last search. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Test
    public void priceAscendingSortReloadsListInOrderAndIsRecorded() {
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?level=SUV&level_desc=SUV");
        // SUVs on sale: 10008 10013 10016 10018 10019 10020 10024 10029 10032
        CarListJobTest.waitForIds(list, java.util.Arrays.asList("10008", "10013", "10016", "10018",
                "10019", "10020", "10024", "10029", "10032"));
        assertEquals(9, CarListJobTest.cars(list).size());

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
        assertEquals("price", FilterManager.getInstance().getValueMap().get("sort"));
        assertEquals("asc", FilterManager.getInstance().getValueMap().get("seq"));
        // The committed filter is the "last search" record.
        assertTrue(FilterManager.getInstance().hasSavedRecord());
        boolean levelSaved = false;
        for (FilterInfo info : FilterManager.getInstance().getSavedFilterInfos()) {
            levelSaved |= "SUV".equals(info.filterValue);
        }
        assertTrue("level kept in the last search record", levelSaved);
    }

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
