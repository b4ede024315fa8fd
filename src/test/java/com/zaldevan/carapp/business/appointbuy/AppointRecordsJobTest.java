/*
 * Robolectric tests of the appointment records page. Each test logs in a fresh phone and books
 * viewings through the Trades helper, then opens the page by its route and polls the list until
 * the asynchronous load lands. The first test checks the row contents and the click to a car's
 * detail page. The second swaps in a token the server rejects to force the error page, then puts
 * the real token back and retries from the error page's button. After each test, pending requests
 * are settled.
 */
package com.zaldevan.carapp.business.appointbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.testing.Trades;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * rrc://user/apointrecords lists the user's viewing appointments with their cars; a failed
 * load shows the network error page, whose button loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointRecordsJobTest {

    /** The app reads the clock through Robolectric's: it starts at the real time. */
    @Before
    public void realClock() {
        // Robolectric's SystemClock otherwise starts from its own fixed value, so booking times
        // the app shows would not line up with the real ones.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    private static AppointRecordsActivity open() {
        // The router starts the page through the application, not through an activity, so the
        // intent is read from the application's shadow; a true result means the route was handled.
        assertTrue(Router.getInstance().routeString("rrc://user/apointrecords", RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AppointRecordsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the routed intent gives the activity the same extras as a real launch;
        // setup drives it through create, start and resume.
        return Robolectric.buildActivity(AppointRecordsActivity.class, intent).setup().get();
    }

    private static boolean listed(final ListView list, final int count) {
        return Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count changes only once the load returns, so the check is polled
                // rather than asserted at once; false means the count never reached the value.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /** No test ends with a request of the app's chain in flight (see Requests). */
    @After
    public void settleRequests() {
        Requests.settle();
    }

    @Test
    public void listsTheBookedCars() {
        String phone = Login.newPhone();
        Login.logIn(phone);
        Trades.bookViewing(phone, "10002");
        // The sold car is booked second, so it is the newest record and comes first in the list.
        Trades.bookViewing(phone, Trades.SOLD_CAR);

        AppointRecordsActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.base_list);
        assertTrue("records listed", listed(list, 2));
        // newest first: the sold car, marked sold
        View sold = list.getAdapter().getView(0, null, list);
        assertEquals("日产 轩逸 2023款 1.6L 自动舒适版",
                ((TextView) sold.findViewById(R.id.appoint_record_car_title)).getText().toString());
        assertEquals(View.VISIBLE, sold.findViewById(R.id.sold_tag).getVisibility());
        View onSale = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, onSale.findViewById(R.id.sold_tag).getVisibility());
        String time = ((TextView) onSale.findViewById(R.id.appoint_record_time)).getText().toString();
        // Two digits each for month, day, hour and minute, e.g. "03月07日 14:05"; the text itself is
        // the failure message.
        assertTrue(time, time.matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertTrue(((TextView) onSale.findViewById(R.id.appoint_record_destination)).getText().length() > 0);

        // the car opens its detail page
        onSale.findViewById(R.id.appoint_record_car).performClick();
        Intent detail = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(detail);
        // The detail route carries the car id; startsWith lets query parameters follow it.
        assertTrue(detail.getStringExtra("route_uri"), detail.getStringExtra("route_uri").startsWith("rrc://car/10002"));
    }

    @Test
    public void failedLoadOffersRetry() {
        String phone = Login.newPhone();
        Login.logIn(phone);
        Trades.bookViewing(phone, "10002");
        // Kept so the working token can be restored before the retry.
        String token = UserSession.getInstance().getLoginToken();
        // the server no longer knows the session
        UserSession.getInstance().updateLoginState(true, "expired", UserSession.getInstance().getUserId(), phone, null);

        AppointRecordsActivity page = open();
        final ListView list = (ListView) page.findViewById(R.id.base_list);
        final CommonEmptyPage empty = (CommonEmptyPage) page.findViewById(R.id.base_empty_view);
        assertTrue("error page", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the error type is set only after the rejected request comes back.
                return empty.getType() == EmptyPageType.NETWORKERROR;
            }
        }));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // With the real token back, the retry below can succeed.
        UserSession.getInstance().updateLoginState(true, token, UserSession.getInstance().getUserId(), phone, null);
        empty.findViewById(R.id.common_btn).performClick();
        assertTrue("records listed after retry", listed(list, 1));
        // A successful load switches the empty view to its records type and hides it, since the
        // list now has a row.
        assertEquals(EmptyPageType.APPOINTRECORDS, empty.getType());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
