/*
 * Checks routed car list URLs. A brand filter shows a series picker grid whose tap narrows the
 * list, and a comma-separated level parameter applies both levels. Both tests compare the list's
 * car ids with expected sets.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rules: a brand filter opens the series picker with that brand's series, and a series taken
 * there narrows the list; filter parameters routed in with several values reach the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesPickerTest {

    @Test
    public void brandShowsItsSeriesAndPickedSeriesNarrowsList() {
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?brand=丰田&brand_desc=丰田");
        // The brand's four cars must be listed before the picker is checked; the picker must be
        // visible and contain at least these three series.
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10002", "10010", "10018", "10026")));
        final SimpleGridView picker = (SimpleGridView) list.getView().findViewById(R.id.series_picker);
        assertTrue("picker shows the brand's series", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getVisibility() == View.VISIBLE
                        && CarListJobTest.gridTexts(picker).containsAll(Arrays.asList("卡罗拉", "凯美瑞", "RAV4"));
            }
        }));
        // Tapping by the series' index in gridTexts ties the tap to its label rather than to a
        // fixed cell.
        CarListJobTest.tapGrid(picker, CarListJobTest.gridTexts(picker).indexOf("凯美瑞"));
        assertTrue(CarListJobTest.waitForIds(list, Collections.singletonList("10010")));
        assertEquals("丰田", FilterManager.getInstance().getValueMap().get("brand"));
        assertEquals("凯美瑞", FilterManager.getInstance().getValueMap().get("car_series"));
    }

    @Test
    public void severalRoutedValuesOfOneTypeAllApply() {
        // Values pair with their descriptions by index; both levels are sent and both are listed.
        final TempCarListFragment list = CarListJobTest.openCars(
                "rrc://cars?level=SUV,MPV&level_desc=SUV,MPV");
        List<String> expected = Arrays.asList("10008", "10013", "10015", "10016", "10018", "10019",
                "10020", "10024", "10029", "10031", "10032");
        assertTrue(CarListJobTest.waitForIds(list, expected));
        // Comparing against sortedIds requires exactly these eleven ids in ascending order, so a
        // missing or extra car fails.
        assertEquals(expected, CarListJobTest.sortedIds(list));
    }
}
