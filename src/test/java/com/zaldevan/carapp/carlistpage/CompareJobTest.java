/*
 * Drives the compare flow of the car list under Robolectric. A logged-in user flips the compare
 * switch on list cards, and CompareDataRepository records each added car. The comparisons route
 * then opens CompareActivity, where two picked cars are compared and a result fragment loads a web
 * page whose URL names both. Other tests check that a second tap on a switched-on card removes the
 * car, and that an add shows the success toast with its icon. Each test logs in with its own
 * account after loggedOut runs, and polls with Waits.until because the list, repository and pages
 * update later.
 */
package com.zaldevan.carapp.carlistpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.CompareActivity;
import com.zaldevan.carapp.business.compare.data.ComparableCar;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.ui.CompareResultFragment;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.OpenPages;
import com.zaldevan.carapp.testing.Toasts;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.fragment.TempCarListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Cars added to compare from the list show in CompareActivity; two picked give the result. */
@RunWith(RobolectricTestRunner.class)
public class CompareJobTest {

    /**
     * Runs before each test, so every test starts signed out and its own login begins from the
     * same state.
     */
    @Before
    public void loggedOut() {
        Login.logOut();
    }

    @Test
    public void addTwoFromListThenCompareThem() {
        Login.logIn("13800000141");
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?car_series=Q5&car_series_desc=Q5");
        // The two Q5 cards must be in the list before their switches are looked up.
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10013", "10029")));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.buy_list);
        // Laying out the RecyclerView makes it create its rows as child views, so findAll has
        // switches to search.
        CarListJobTest.layout(rv);
        List<View> switches = CarListJobTest.findAll(rv, R.id.buy_list_compare);
        // One switch per car is expected, so the loop below adds both cars.
        assertEquals(2, switches.size());
        for (View s : switches) {
            s.performClick();
        }
        // The test waits on the repository, not on the switch state, because the add is recorded
        // there after the click.
        assertTrue("both compared", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CompareDataRepository.getInstance().isCompared("10013")
                        && CompareDataRepository.getInstance().isCompared("10029");
            }
        }));

        // OpenMode.INNER starts the activity through the application context. Robolectric records
        // that intent instead of launching it, so the test reads it back and builds
        // CompareActivity itself; setup() takes it through its lifecycle to resumed.
        Router.getInstance().routeString("rrc://user/comparisons", RoutingPolicy.OpenMode.INNER);
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CompareActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CompareActivity> page = Robolectric.buildActivity(CompareActivity.class, intent).setup();
        final CompareActivity activity = page.get();
        final ListView cars = (ListView) activity.findViewById(R.id.compare_car_list);
        // The compare list may hold other rows, so positions() filters down to the two cars, and
        // the wait ends once both are present.
        assertTrue("compared cars listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return positions(cars).size() == 2;
            }
        }));
        for (int position : positions(cars)) {
            // Each position is clicked with a null view and an id equal to the position, which
            // picks both cars before the compare button is pressed.
            cars.performItemClick(null, position, position);
        }
        activity.findViewById(R.id.compare).performClick();
        // The check requires both the right fragment type and visibility, so an attached but
        // hidden fragment does not pass.
        assertTrue("result shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment result = activity.getSupportFragmentManager().findFragmentByTag("compare_result");
                return result instanceof CompareResultFragment && result.isVisible();
            }
        }));
        View web = activity.getSupportFragmentManager().findFragmentByTag("compare_result").getView()
                .findViewById(R.id.compare_result_webview);
        // The shadow WebView keeps the last URL it was asked to load. Both ids appearing in it
        // shows that the result page was requested for the two picked cars.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertNotNull(url);
        assertTrue(url, url.contains("10013") && url.contains("10029"));
        // left open, the page would reload the list on the next test's add and undo its removal
        OpenPages.close(page);
    }

    /** A second tap on a card's compare switch takes the car out of the comparison again. */
    @Test
    public void secondTapRemovesCarFromCompare() {
        // A different account and the GL8 series keep this test's compare state apart from the Q5
        // cars of the first test.
        Login.logIn("13800000142");
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?car_series=GL8&car_series_desc=GL8");
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10015", "10031")));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.buy_list);
        CarListJobTest.layout(rv);
        // Only the first switch is tapped, and row order is not pinned down, so the wait below
        // accepts either car becoming compared.
        final View first = CarListJobTest.findAll(rv, R.id.buy_list_compare).get(0);
        first.performClick();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tap while the add is still pending is ignored, so wait for it to settle.
                CompareDataRepository repository = CompareDataRepository.getInstance();
                return (repository.isCompared("10015") && !repository.isPending("10015"))
                        || (repository.isCompared("10031") && !repository.isPending("10031"));
            }
        }));
        // The list rebinds its rows after the change; the checked switch is the compared car's.
        CarListJobTest.layout(rv);
        // The rebound rows are searched for the checked switch; if several were checked, the last
        // one found wins. Each compare switch view must implement Checkable for the cast.
        View checked = null;
        for (View s : CarListJobTest.findAll(rv, R.id.buy_list_compare)) {
            if (((android.widget.Checkable) s).isChecked()) {
                checked = s;
            }
        }
        assertNotNull("compared car's switch is on", checked);
        // Tapping the checked switch again must leave neither car compared, which is what the wait
        // requires.
        checked.performClick();
        assertTrue("removed again", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CompareDataRepository.getInstance().isCompared("10015")
                        && !CompareDataRepository.getInstance().isCompared("10031");
            }
        }));
    }

    /** A car added to compare from the list is confirmed with the success toast, not the failure one. */
    @Test
    public void addFromListShowsSuccessToast() {
        // A third account and series give this test its own compare state.
        Login.logIn("13800000143");
        final TempCarListFragment list = CarListJobTest.openCars("rrc://cars?car_series=思域&car_series_desc=思域");
        assertTrue(CarListJobTest.waitForIds(list, Arrays.asList("10003", "10027")));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list.getView().findViewById(R.id.buy_list);
        CarListJobTest.layout(rv);
        // Clearing the recorded toasts means the wait and getLatestToast only see toasts from this
        // add.
        ShadowToast.reset();
        CarListJobTest.findAll(rv, R.id.buy_list_compare).get(0).performClick();
        assertTrue("toast shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected hint is read from resources, so the check follows the string
                // resource rather than a written-out text.
                return Toasts.shown(CarApp.getInstance().getString(R.string.add_compare_success_hint));
            }
        }));
        // The toast has a custom view. Its icon must have been created from the success drawable,
        // which the drawable shadow records as the resource id it was loaded from.
        ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.img);
        assertEquals(R.drawable.toast_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** List positions of the compared cars 10013 and 10029. */
    static List<Integer> positions(ListView list) {
        // Indexes are collected because performItemClick takes positions. Only items that are
        // ComparableCar, whose type is not 4, and whose id is 10013 or 10029 are kept. For
        // example, an adapter holding [other row, 10013, 10029] gives [1, 2]. A null adapter gives
        // an empty list, which keeps the caller's wait polling.
        List<Integer> positions = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ComparableCar && ((ComparableCar) item).getType() != 4
                        && Arrays.asList("10013", "10029").contains(((ComparableCar) item).getCarID())) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }
}
