/*
 * Covers two car list features. The quick pick grid, opened by the quick_pick fragment of the
 * route, applies a price filter from one shortcut. The form row added after a short result list
 * has a brand field that starts RubiconBrandListActivity for a result and then shows the brand it
 * returns. Both tests reach the list through CarListJobTest.openCars and poll with Waits.until.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.home.SimpleGridView;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The car list's pull-down quick pick shows the backend's shortcuts and one applies its
 * filter; with few results the "tell us what you want" form picks its brand in
 * RubiconBrandListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPickJobTest {

    @Test
    public void quickPickShortcutFiltersTheList() {
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars#quick_pick");
        final SimpleGridView grid = (SimpleGridView) list.getView().findViewById(R.id.quick_pick_filters);
        // The grid's texts come from the backend, so the test waits for the shortcut and then taps
        // it by its index in gridTexts.
        assertTrue("shortcuts shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CarListJobTest.gridTexts(grid).contains("10万以内");
            }
        }));
        List<String> texts = CarListJobTest.gridTexts(grid);
        CarListJobTest.tapGrid(grid, texts.indexOf("10万以内"));

        // On sale at 10万 or less.
        List<String> cheap = Arrays.asList("10001", "10002", "10003", "10007", "10008", "10009",
                "10016", "10019", "10022", "10024", "10025", "10026", "10027", "10032");
        assertTrue(CarListJobTest.waitForIds(list, cheap));
        // The shortcut stores its price as the range string 0-10 under the price key.
        assertEquals("0-10", FilterManager.getInstance().getValueMap().get("price"));
    }

    @Test
    public void fewResultsShowBuyerFormWhoseBrandComesFromBrandList() {
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?car_series=凯美瑞&car_series_desc=凯美瑞");
        assertTrue(CarListJobTest.waitForIds(list, java.util.Collections.singletonList("10010")));
        // With one matching car, the test waits until the last list item has type 8 before laying
        // out the rows.
        assertTrue("form row at the end", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<com.zaldevan.carapp.business.buylist.BuyListItem> items = CarListJobTest.items(list);
                return !items.isEmpty() && items.get(items.size() - 1).getType() == 8;
            }
        }));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.buy_list);
        CarListJobTest.layout(rv);
        List<android.view.View> brandRows = CarListJobTest.findAll(rv, R.id.car_brand_container);
        // Exactly one brand row is expected, so the tap below hits the only brand field.
        assertEquals(1, brandRows.size());
        brandRows.get(0).performClick();

        // The tap starts an activity for result from the list's activity. Its shadow keeps the
        // request, so the test can build the brand list from the same intent.
        org.robolectric.shadows.ShadowActivity home = org.robolectric.Shadows.shadowOf(list.getActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult request = home.getNextStartedActivityForResult();
        assertEquals(com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity.class.getName(),
                request.intent.getComponent().getClassName());
        com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity brands = org.robolectric.Robolectric
                .buildActivity(com.zaldevan.carapp.ui.listbuy.RubiconBrandListActivity.class, request.intent)
                .setup().get();
        // What the brand list reports when a brand and series are tapped.
        brands.onBrandSelected("丰田", "凯美瑞");
        // onBrandSelected must finish the brand list. Its shadow holds the result code and data,
        // which receiveResult hands back to the list's activity as if the brand list had returned.
        assertTrue(brands.isFinishing());
        org.robolectric.shadows.ShadowActivity brandShadow = org.robolectric.Shadows.shadowOf(brands);
        home.receiveResult(request.intent, brandShadow.getResultCode(), brandShadow.getResultIntent());

        // The brand text is found from the root view, which yields the first car_brand view in the
        // tree; it must now show the chosen brand.
        android.widget.TextView brandView = (android.widget.TextView) brandRows.get(0).getRootView()
                .findViewById(R.id.car_brand);
        assertEquals("丰田", brandView.getText().toString());
    }
}
