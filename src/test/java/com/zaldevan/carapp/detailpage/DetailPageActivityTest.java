package com.zaldevan.carapp.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.detailpage.recommend.RecommendCarAdapter;
import com.zaldevan.carapp.model.detail.CarPageInfo;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.CarImageActivity;
import com.zaldevan.carapp.ui.activity.DetailImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** rrc://car/<id> opens the detail page with the car from the backend, and its gallery. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageActivityTest {

    /** Routes rrc://car/<id> as the app does and waits until the page lists the car. */
    static DetailPageActivity openCar(String carId) {
        // routeString returns whether the URI was handled; the activity it starts is recorded on
        // the application's shadow.
        assertTrue(Router.getInstance().routeString("rrc://car/" + carId, RoutingPolicy.OpenMode.INNER));
        // getNextStartedActivity takes the intent off the shadow's queue, so later calls see only
        // activities started after this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DetailPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(carId, intent.getStringExtra(DetailPageActivity.KEY_CAR_ID));
        // setup() runs the activity through create, start and resume and makes it visible.
        DetailPageActivity page = Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.detail_list);
        // The page loads the car asynchronously; an empty adapter means it is not listed yet.
        assertTrue("detail shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        return page;
    }

    /** Builds and binds every row of the list, as scrolling through the page does. */
    static View[] showAllRows(DetailPageActivity page) {
        ListView list = (ListView) page.findViewById(R.id.detail_list);
        // One slot per adapter position, so rows[i] is the row at position i.
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Passing a null convertView builds each row fresh, whatever is on screen.
            rows[i] = list.getAdapter().getView(i, null, list);
            assertNotNull(rows[i]);
        }
        return rows;
    }

    @Test
    public void carUriOpensDetailAndShowsCar() {
        DetailPageActivity page = openCar("10002");
        // header, summary, one row per annotated picture (3 image groups), defects, trade flow, bar
        View[] rows = showAllRows(page);
        // Eight rows: header, summary, three annotated pictures, defects, trade flow and bar, in
        // that order.
        assertEquals(8, rows.length);
        assertEquals("丰田 卡罗拉 2021款 2.0T 自动舒适版",
                ((TextView) rows[0].findViewById(R.id.car_name)).getText().toString());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.detail_loading).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.detail_load_fail).getVisibility());

        // the header's prices carry their values and units, label and unit in the small size
        TextView price = (TextView) rows[0].findViewById(R.id.price);
        assertEquals("价格 7.8万", price.getText().toString());
        // Two size spans: one on the label, one on the unit.
        assertEquals(2, ((Spanned) price.getText()).getSpans(0, price.length(), AbsoluteSizeSpan.class).length);
        TextView newPrice = (TextView) rows[0].findViewById(R.id.new_car_price);
        assertEquals("新车价 13.0万", newPrice.getText().toString());
        // The new-car price is struck through as a single span.
        assertEquals(1, ((Spanned) newPrice.getText()).getSpans(0, newPrice.length(), StrikethroughSpan.class).length);
        // the foot's offer line: the price and its unit in red after the five-character label
        TextView foot = (TextView) rows[7].findViewById(R.id.content);
        assertEquals("当前价格：7.8万", foot.getText().toString());
        ForegroundColorSpan red = ((Spanned) foot.getText()).getSpans(0, foot.length(), ForegroundColorSpan.class)[0];
        // Span start 5 means the red begins right after the five-character label.
        assertEquals(5, ((Spanned) foot.getText()).getSpanStart(red));

        // the configuration entry opens the car's parameter page in the web view
        for (View row : rows) {
            // Clicks each row that has the entry; getNextStartedActivity then yields the first
            // page opened.
            if (row.findViewById(R.id.param_detail) != null) {
                row.findViewById(R.id.param_detail).performClick();
            }
        }
        Intent params = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("parameter page opened", params);
        // The URL is the backend's base URL with the parameter page path and the car id as the
        // query.
        assertEquals(TestCarApp.backend().getBaseUrl() + "/pages/params.html?car_id=10002", params.getStringExtra("url"));
    }

    /** Scrolling down the page and back up hands each reused row to the provider of its kind. */
    @Test
    public void scrollingReusesRowsOfTheirOwnKind() {
        DetailPageActivity page = openCar("10002");
        ListView list = (ListView) page.findViewById(R.id.detail_list);
        int count = list.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Selecting and then laying out makes the list create and recycle rows for that
            // position.
            list.setSelection(i);
            layOut(list);
        }
        // After stepping to the end, the last position is on screen.
        assertEquals(count - 1, list.getLastVisiblePosition());
        for (int i = count - 1; i >= 0; i--) {
            list.setSelection(i);
            layOut(list);
        }
        // After stepping back, the first position is on screen again.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    private static void layOut(View view) {
        // A fixed 320 x 400 viewport shows only part of the page, so stepping through it forces
        // rows off screen and into reuse.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 400);
    }

    @Test
    public void annotatedPictureOpensGalleryAndGrid() {
        DetailPageActivity page = openCar("10002");
        View[] rows = showAllRows(page);
        // the second annotated picture
        rows[3].findViewById(R.id.container).performClick();
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // The gallery is started from the page, so it is read from the activity's shadow.
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertNotNull("gallery opened", gallery);
        assertEquals(CarImageActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<CarPageInfo> pages = gallery.getParcelableArrayListExtra(CarImageActivity.EXTRA_CAR_PAGES);
        // 3 annotated pictures, the inspector card, 4 pictures, 1 defect picture
        assertEquals(9, pages.size());
        // The second picture is index 1; the gallery shows it one-based as "2/9".
        assertEquals(1, gallery.getIntExtra(CarImageActivity.EXTRA_IMAGE_INDEX, -1));

        CarImageActivity images = Robolectric.buildActivity(CarImageActivity.class, gallery).setup().get();
        assertEquals("2/9", ((TextView) images.findViewById(R.id.index)).getText().toString());
        images.findViewById(R.id.more).performClick();
        Intent grid = shadowOf(images).getNextStartedActivity();
        assertEquals(DetailImageGridActivity.class.getName(), grid.getComponent().getClassName());
        // The grid receives 8 images, one fewer than the 9 gallery pages.
        assertEquals(8, grid.getParcelableArrayListExtra(DetailImageGridActivity.EXTRA_IMAGE_LIST).size());
        // Building the grid activity checks only that it sets up without throwing.
        Robolectric.buildActivity(DetailImageGridActivity.class, grid).setup();
    }

    /** A related car's card above the page opens that car's page. */
    @Test
    public void relatedCarCardOpensItsPage() {
        DetailPageActivity page = openCar("10001");
        RecyclerView cars = (RecyclerView) page.findViewById(R.id.recommend_cars);
        final RecommendCarAdapter adapter = (RecommendCarAdapter) cars.getAdapter();
        assertTrue("related cars", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 1;
            }
        }));
        // The card is created and bound through the adapter directly instead of waiting for the
        // RecyclerView to lay it out.
        RecyclerView.ViewHolder card = adapter.createViewHolder(cars, adapter.getItemViewType(0));
        adapter.onBindViewHolder(card, 0);
        card.itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("related car opened", next);
        // The page opened is the first related car's.
        assertEquals(adapter.getRelatedRecommend().get(0).getId(), next.getStringExtra(DetailPageActivity.KEY_CAR_ID));
    }

    @Test
    public void soldCarShowsWithoutBookingBar() {
        // 10006 is sold, and the only car of its level in its city
        DetailPageActivity page = openCar("10006");
        View[] rows = showAllRows(page);
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.sold_flag).getVisibility());
        // The sold car's header hides its info part.
        assertEquals(View.GONE, rows[0].findViewById(R.id.car_info_part_container).getVisibility());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.detail_page_bottom_operate_bar).getVisibility());
    }

    @Test
    public void unknownCarShowsFailView() {
        // Car 99999 is unknown to the backend, so loading it fails.
        assertTrue(Router.getInstance().routeString("rrc://car/99999", RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final DetailPageActivity page = Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();
        assertTrue("fail view", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.detail_load_fail).getVisibility() == View.VISIBLE;
            }
        }));
        // The failed load leaves the list empty.
        assertEquals(0, ((ListView) page.findViewById(R.id.detail_list)).getAdapter().getCount());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.detail_loading).getVisibility());
        // no car bound: the float compare button has nothing to add
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.compare_float_btn).getVisibility());
    }

    /** The page's float compare button adds the car shown. */
    @Test
    public void floatCompareButtonAddsTheCar() {
        Login.logIn("13800000151");
        DetailPageActivity page = openCar("10010");
        View button = page.findViewById(R.id.compare_float_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue("car compared", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The car counts as added only once it is compared and no longer pending.
                return CompareDataRepository.getInstance().isCompared("10010")
                        && !CompareDataRepository.getInstance().isPending("10010");
            }
        }));
    }
}
