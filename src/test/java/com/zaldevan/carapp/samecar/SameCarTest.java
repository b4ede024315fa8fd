package com.zaldevan.carapp.samecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.soldcar.SoldCar;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;
import com.zaldevan.carapp.ui.activity.SameSeriesCarTradeHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The same-series trade history (rrc://trade) and the same-car list of a model. */
@RunWith(RobolectricTestRunner.class)
public class SameCarTest {

    @Before
    public void loggedOut() {
        // Logging out before every test is what makes the trade route ask for a login.
        Login.logOut();
    }

    @Test
    public void tradeUriListsSoldCarsOfTheSeriesAndOpensOne() {
        assertTrue(Router.getInstance().routeString("rrc://trade?brand=日产&car_series=轩逸",
                RoutingPolicy.OpenMode.INNER));
        // the trade records ask for a login first, then open
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
        // Setting up the login activity shows its dialog, which getLatestDialog returns on the
        // next line.
        Robolectric.buildActivity(LoginDialogActivity.class, login).setup();
        Login.logInOnDialog(ShadowDialog.getLatestDialog(), "13912340035");
        // A one-element array lets the anonymous Callable store what it polls, since Java lets it
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        assertTrue("trade records opened after login", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one start off the queue; the wait ends on the first non-null,
                // which must then be the trade page.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        Intent intent = next[0];
        assertEquals(SameSeriesCarTradeHistoryActivity.class.getName(), intent.getComponent().getClassName());
        SameSeriesCarTradeHistoryActivity page = Robolectric.buildActivity(SameSeriesCarTradeHistoryActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        assertTrue("sold cars listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }));
        ListAdapter adapter = list.getAdapter();
        // the three sold cars of the series, then the end row
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // Car rows return SoldCar items; the end row at index 3 is not read.
            SoldCar car = (SoldCar) adapter.getItem(i);
            assertEquals("轩逸", car.getCarSeries());
            assertTrue(car.isSold());
        }
        // a row shows the car's price in 万 and its licence date and mileage
        View row = adapter.getView(0, null, list);
        String price = ((TextView) row.findViewById(R.id.car_price)).getText().toString();
        // Digits and dots followed by 万, as in "12.8万".
        assertTrue(price, price.matches("[\\d.]+万"));
        // a deal price reads as the data gives it
        View dealRow = adapter.getView(2, null, list);
        // An exact match, so any rounding or reformatting of the deal price at position 2 fails
        // here.
        assertEquals("5.3万", ((TextView) dealRow.findViewById(R.id.car_price)).getText().toString());
        String info = ((TextView) row.findViewById(R.id.car_info)).getText().toString();
        // A digit on each side of " / ", one for the licence date and one for the mileage.
        assertTrue(info, info.matches(".*\\d.* / .*\\d.*"));
        // The shadow fires the list's item click listener for position 0 as a tap would.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("car page opened", detail);
        // toUri(0) writes the whole intent, extras included, as one string, so the check finds the
        // car id wherever it is carried.
        assertTrue(detail.toUri(0), detail.toUri(0).contains(((SoldCar) adapter.getItem(0)).getId()));
    }

    @Test
    public void sameCarListShowsTheModelsCarsAndPriceRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SameCarActivity.class)
                .putExtra(SameCarActivity.EXTRA_CAR_NAME, "日产 轩逸")
                .putExtra(SameCarActivity.EXTRA_CAR_ID, "234");
        SameCarActivity page = Robolectric.buildActivity(SameCarActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.info_list);
        assertTrue("same cars listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }));
        assertTrue(list.getAdapter().getCount() >= 3);
    }

    @Test
    public void restoredSameCarListIsOfItsOwnModel() {
        ActivityController<SameCarActivity> first = openSameCar("日产 轩逸", "234");
        int count = sameCarList(first).getAdapter().getCount();
        ActivityController<SameCarActivity> other = openSameCar("大众 朗逸", "101");
        // The two models must give different counts, or the restore check below could not tell
        // which list came back.
        assertTrue(count != sameCarList(other).getAdapter().getCount());
        // the first page is restored from its cache, not from the later page's list
        first.recreate();
        // The count read after recreate must still be the first model's, not the 朗逸 page's.
        assertEquals(count, sameCarList(first).getAdapter().getCount());
    }

    /**
     * Builds the page for one model and waits until its list has more than one row.
     */
    private static ActivityController<SameCarActivity> openSameCar(String name, String carId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SameCarActivity.class)
                .putExtra(SameCarActivity.EXTRA_CAR_NAME, name)
                .putExtra(SameCarActivity.EXTRA_CAR_ID, carId);
        final ActivityController<SameCarActivity> page = Robolectric.buildActivity(SameCarActivity.class, intent).setup();
        assertTrue("same cars listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sameCarList(page).getAdapter() != null && sameCarList(page).getAdapter().getCount() > 1;
            }
        }));
        return page;
    }

    /**
     * Looks the list up on the controller's current activity, so after recreate it returns the new
     * instance's list.
     */
    private static ListView sameCarList(ActivityController<SameCarActivity> page) {
        return (ListView) page.get().findViewById(R.id.info_list);
    }
}
