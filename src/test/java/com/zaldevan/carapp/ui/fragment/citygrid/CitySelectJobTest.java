package com.zaldevan.carapp.ui.fragment.citygrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.CitySelectActivity;
import com.zaldevan.carapp.ui.activity.CompleteCityListActivity;
import com.zaldevan.carapp.util.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * rrc://cities lists the backend's cities; a picked city is counted and, on confirm, becomes the
 * car-source city; the only selected city cannot be dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySelectJobTest {

    @Test
    public void pickedCityIsCountedAndSavedOnConfirm() {
        // the home page fetches the city list that the city page shows
        Robolectric.buildActivity(com.zaldevan.carapp.ui.activity.HomeActivity.class).setup();
        shadowOf(CarApp.getInstance()).clearNextStartedActivities();
        Router.getInstance().routeString("rrc://cities", RoutingPolicy.OpenMode.INNER);
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CitySelectActivity.class.getName(), intent.getComponent().getClassName());
        final CitySelectActivity page = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.city_select_lv);
        final CityListAdapter adapter = (CityListAdapter) list.getAdapter();
        // the licensed-city row and the selected row, then one row per group of cities
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 2;
            }
        }));

        adapter.onCityClick("上海");
        final TextView count = (TextView) page.findViewById(R.id.city_filter_car_num);
        final String before = count.getText().toString();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !count.getText().toString().equals(before);
            }
        }));
        // the default (全国) gives way to 上海, whose cars on sale the backend counts
        assertTrue(count.getText().toString(), count.getText().toString().matches("找到\\d+辆车"));
        // 上海 is now the only selected city: tapping it again would leave none, and is refused
        adapter.onCityClick("上海");
        // the user's tap comes later than the click guard's 500 ms (the test clock starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        page.findViewById(R.id.city_selected_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Collections.singleton("上海"), LocationUtil.getSelectCarCitiesOrDefault());
    }

    /**
     * The licence-city row opens the province list; a province, then one of its cities, is picked
     * and sent back. Named to run after pickedCityIsCountedAndSavedOnConfirm (JUnit's default
     * order), whose city groups stay empty when another test of this process ran first.
     */
    @Test
    public void theLicenceCityIsPickedFromTheProvinceList() {
        Robolectric.buildActivity(com.zaldevan.carapp.ui.activity.HomeActivity.class).setup();
        Router.getInstance().routeString("rrc://cities", RoutingPolicy.OpenMode.INNER);
        final CitySelectActivity page = Robolectric.buildActivity(CitySelectActivity.class,
                shadowOf(CarApp.getInstance()).getNextStartedActivity()).setup().get();
        final View[] found = new View[1];
        assertTrue("licence row shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = page.findViewById(R.id.licensed_city_select_entrance);
                return found[0] != null && found[0].isShown();
            }
        }));
        found[0].performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CompleteCityListActivity.class.getName(), intent.getComponent().getClassName());
        final CompleteCityListActivity list = Robolectric.buildActivity(CompleteCityListActivity.class, intent).setup().get();
        assertTrue("provinces shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = provinceRow(list.getWindow().getDecorView());
                return found[0] != null;
            }
        }));
        String province = ((TextView) found[0].findViewById(R.id.major_list_item_name)).getText().toString();
        found[0].performClick();
        final ListView cities = (ListView) list.findViewById(R.id.list_filter_series_lv);
        assertTrue("cities of the province shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cities.getAdapter() != null && cities.getAdapter().getCount() > 0 && cities.getChildCount() > 0;
            }
        }));
        View first = cities.getChildAt(0);
        String city = ((TextView) first.findViewById(R.id.secondary_list_item_name)).getText().toString();
        cities.performItemClick(first, 0, 0);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(province, result.getStringExtra(CompleteCityListActivity.EXTRA_PROVINCE));
        assertEquals(city, result.getStringExtra(CompleteCityListActivity.EXTRA_CITY));
    }

    /** The first laid-out province row: its info view, which holds the province name. */
    private static View provinceRow(View view) {
        if (view.getId() == R.id.major_list_item_info && view.getHeight() > 0
                && view.findViewById(R.id.major_list_item_name) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = provinceRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
