package com.zaldevan.carapp.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.RecommendDetailListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** rrc://recommends opens the recommend list, grouped by day, and a car opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class RecommendDetailListJobTest {

    @Test
    public void recommendsUriShowsDaysOfCarsAndOpensACar() {
        CustomURI uri = new CustomURI("rrc://recommends");
        // The same fh value, index_recommends, is passed again as the last argument of
        // reportCarClick below.
        uri.addQueryParam("fh", "index_recommends");
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(RecommendDetailListActivity.class.getName(), intent.getComponent().getClassName());

        final RecommendDetailListActivity page =
                Robolectric.buildActivity(RecommendDetailListActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.recommend_detail_list);
        // The list loads off the main thread, so poll until the adapter exists and has at least
        // one row before checking row types.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }));
        RecommendDetailAdapter adapter = (RecommendDetailAdapter) list.getAdapter();
        // first a first-day head, then cars (3), and the list end (2) last
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        // The last index is getCount() - 1; with 5 rows, for example, index 4 must be the list-end
        // type 2.
        assertEquals(2, adapter.getItemViewType(adapter.getCount() - 1));
        // Once rows are present, the empty page must stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.recommend_detail_empty).getVisibility());

        // Position 1 is the first car row, per the type check above; a fresh view built with a
        // null convertView stands in for the clicked row.
        View row = adapter.getView(1, null, list);
        adapter.reportCarClick(row, 1, new java.util.HashMap<String, String>(), "index_recommends");
        Intent detail = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals("com.zaldevan.carapp.detailpage.DetailPageActivity", detail.getComponent().getClassName());
        // The detail intent carries the routed car URI under route_uri.
        assertTrue(detail.getStringExtra("route_uri").startsWith("rrc://car/"));
    }

    @Test
    public void cityWithoutCarsShowsTheEmptyPage() {
        // The city is set before the page is built, so the page's first load already uses it.
        com.zaldevan.carapp.util.LocationUtil.updateCity("拉萨", 3);
        Intent intent = new Intent(CarApp.getInstance(), RecommendDetailListActivity.class);
        final RecommendDetailListActivity page =
                Robolectric.buildActivity(RecommendDetailListActivity.class, intent).setup().get();
        final View empty = page.findViewById(R.id.recommend_detail_empty);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        }));
        // The adapter must exist but hold zero rows, so the empty view comes from an empty answer
        // and not from an adapter that was never set.
        assertEquals(0, ((ListView) page.findViewById(R.id.recommend_detail_list)).getAdapter().getCount());
        // The loading view must be gone once the empty answer has arrived.
        assertEquals(View.GONE, page.findViewById(R.id.recommend_detail_loading).getVisibility());
    }
}
