package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.httpdataCtrl.FetchTradeInfoCtrl;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.testing.Routes;
import com.zaldevan.carapp.testing.Trades;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.transactionhistory.TransactionHistoryActivity;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The trade schedule (rrc://user/schedules) lists the user's viewing appointment, its history
 * button opens the transaction history with the sold car, and the row's share entry opens the
 * trade postcard with the car's data.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeScheduleJobTest {

    /** The app reads the clock through Robolectric's: it starts at the real time. */
    @Before
    public void realClock() {
        // The banner and postcard assertions compare against Calendar.getInstance(), which reads
        // the real clock. Setting Robolectric's clock to it keeps the app's year and the test's
        // year the same.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** No test ends with a request of the app's chain in flight (see Requests). */
    @After
    public void settleRequests() {
        Requests.settle();
    }

    @Test
    public void scheduleHistoryAndPostcard() {
        // A new number for each test keeps orders made by other tests out of this user's schedule.
        String phone = Login.newPhone();
        Login.logIn(phone);
        // Booking Trades.SOLD_CAR makes the row offer a postcard and the history list a bought
        // car.
        Trades.bookViewing(phone, Trades.SOLD_CAR);

        Intent intent = Routes.routed("rrc://user/schedules");
        assertEquals(TradeProcessActivity.class.getName(), intent.getComponent().getClassName());
        final TradeProcessActivity schedule = Robolectric.buildActivity(TradeProcessActivity.class, intent)
                .setup().get();
        // page 0 is the buy schedule, which lists the viewing appointment
        assertTrue("buy schedule lists the appointment", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) schedule.findViewById(R.id.trade_list);
                // Exactly one row is expected: the single viewing booked above.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }));
        String banner = ((TextView) schedule.findViewById(R.id.trade_banner)).getText().toString();
        // The banner must contain the current year followed by 年.
        assertTrue(banner, banner.contains(Calendar.getInstance().get(Calendar.YEAR) + "年"));
        ListView orders = (ListView) schedule.findViewById(R.id.trade_list);
        // Calling getView with a null convertView inflates a new row, so its children can be read
        // and clicked without laying out the list.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("看车预约", ((TextView) row.findViewById(R.id.trade_title)).getText().toString());
        // the car was sold: the row offers the trade postcard
        row.findViewById(R.id.look_into_share_trade_bottom).performClick();
        // The row's start is read from the application's shadow, not the activity's.
        Intent rowPostcard = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertEquals(ShareTradeCarActivity.class.getName(), rowPostcard.getComponent().getClassName());
        // startsWith allows anything after the car id in the route.
        assertTrue(rowPostcard.getStringExtra("route_uri").startsWith("rrc://user/postcard/c2/" + Trades.SOLD_CAR));
        // the row's bottom link opens the trade guide page with the user's login token
        row.findViewById(R.id.trade_bar).performClick();
        Intent guide = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), guide.getComponent().getClassName());
        // The guide URL starts with the test backend's base URL, then type=1, and ends with the
        // login token after login_token=.
        assertTrue(guide.getStringExtra("url"), guide.getStringExtra("url").startsWith(
                TestCarApp.backend().getBaseUrl() + "/pages/guide.html?type=1&login_token="));

        schedule.findViewById(R.id.trade_bar_history).performClick();
        Intent historyIntent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(TransactionHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        // Type 1 is buy, matching page 0 being the current page.
        assertEquals(1, historyIntent.getIntExtra(TradeProcessActivity.EXTRA_TRADE_TYPE, -1));
        final TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                historyIntent).setup().get();
        final ListView historyList = (ListView) history.findViewById(R.id.transaction_history);
        assertTrue("history lists the bought car", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return historyList.getVisibility() == View.VISIBLE
                        && historyList.getAdapter().getCount() == 2; // the car and the footer
            }
        }));
        View historyRow = historyList.getAdapter().getView(0, null, historyList);
        assertEquals("日产 轩逸 2023款 1.6L 自动舒适版",
                ((TextView) historyRow.findViewById(R.id.car_title)).getText().toString());
        String detail = ((TextView) historyRow.findViewById(R.id.transaction_detail)).getText().toString();
        // The row's detail text starts with the buy price as formatted for display.
        assertTrue(detail, detail.startsWith("买入价：8.5万"));

        historyRow.findViewById(R.id.look_into_share_trade).performClick();
        Intent postcardIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(ShareTradeCarActivity.class.getName(), postcardIntent.getComponent().getClassName());
        // Here the route must equal the postcard path exactly, unlike the schedule row's prefix
        // check.
        assertEquals("rrc://user/postcard/c2/" + Trades.SOLD_CAR, postcardIntent.getStringExtra("route_uri"));
        final ShareTradeCarActivity postcard = Robolectric.buildActivity(ShareTradeCarActivity.class,
                postcardIntent).setup().get();
        assertTrue("postcard shows the trade", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postcard.findViewById(R.id.trade_car_share_content).getVisibility() == View.VISIBLE;
            }
        }));
        String hello = ((TextView) postcard.findViewById(R.id.trade_car_say_hello)).getText().toString();
        assertTrue(hello, hello.contains("轩逸"));
        String description = ((TextView) postcard.findViewById(R.id.trade_car_description)).getText().toString();
        // Accepts either this year or the previous one in the description.
        assertTrue(description, description.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
                || description.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1)));
    }

    /** Sends a sell order (C1) for the phone, through the app's request chain. */
    static void orderSale(String phone) {
        // The sell order carries only the phone number and a city, and it goes to
        // ApiUrls.intentDefaultUrl through Trades.send.
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", phone);
        params.put("city", "北京");
        Trades.send(ApiUrls.intentDefaultUrl, params);
    }

    /** Rows listed by the schedule page of the order type (1 buy, 0 sell), once it lists any. */
    private static int rowsOf(final TradeProcessActivity schedule, final int orderType) {
        // A one-element array lets the anonymous Callable write the count back; -1 means no list
        // has been found yet.
        final int[] count = {-1};
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each schedule page is a fragment whose arguments carry order_type. Fragments
                // with no arguments or no view yet are skipped.
                for (android.support.v4.app.Fragment f : schedule.getSupportFragmentManager().getFragments()) {
                    if (f.getArguments() != null && f.getArguments().getInt("order_type", -1) == orderType
                            && f.getView() != null) {
                        ListView list = (ListView) f.getView().findViewById(R.id.trade_list);
                        count[0] = list.getAdapter() == null ? -1 : list.getAdapter().getCount();
                    }
                }
                // Polling stops at the first positive count. If Waits.until gives up, the last
                // count read is returned: 0 for an empty list, -1 if no list was found.
                // logoutDropsTheSchedule relies on this to see 0.
                return count[0] > 0;
            }
        });
        return count[0];
    }

    /** Sell orders go to the sell page, viewings to the buy page; the route can open the sell page. */
    @Test
    public void ordersGoToTheirPageAndRouteOpensSellPage() {
        String phone = Login.newPhone();
        Login.logIn(phone);
        orderSale(phone);
        Trades.bookViewing(phone, "10002");
        Trades.bookViewing(phone, "10003");

        // The c1 suffix makes the route open the sell page.
        Intent intent = Routes.routed("rrc://user/schedules/c1");
        TradeProcessActivity schedule = Robolectric.buildActivity(TradeProcessActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                schedule.findViewById(R.id.tracd_process_container);
        // Page 1 is the sell page, while the sell order type is 0 and the buy type is 1, so page
        // index and type run in opposite directions.
        assertEquals(1, pager.getCurrentItem());
        // One sell order on the sell page, and the two viewings on the buy page.
        assertEquals(1, rowsOf(schedule, 0));
        assertEquals(2, rowsOf(schedule, 1));
        schedule.findViewById(R.id.trade_bar_history).performClick();
        Intent history = shadowOf(schedule).getNextStartedActivity();
        // With the sell page current, the history receives type 0.
        assertEquals(0, history.getIntExtra(TradeProcessActivity.EXTRA_TRADE_TYPE, -1));

        // the buy page chosen again hands the buy type to the history
        pager.setCurrentItem(0);
        schedule.findViewById(R.id.trade_bar_history).performClick();
        assertEquals(1, shadowOf(schedule).getNextStartedActivity().getIntExtra(TradeProcessActivity.EXTRA_TRADE_TYPE, -1));
    }

    /** No finished trade: the history shows its empty page. */
    @Test
    public void historyWithoutTradesShowsEmptyPage() {
        String phone = Login.newPhone();
        Login.logIn(phone);
        Trades.bookViewing(phone, "10002"); // not sold: no trade yet
        Intent intent = Routes.routed("rrc://user/transactions");
        assertEquals(TransactionHistoryActivity.class.getName(), intent.getComponent().getClassName());
        final TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class, intent)
                .setup().get();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits only until loading stops, then checks that the empty view won over the
                // list.
                return history.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        }));
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
        // The list is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.transaction_history).getVisibility());
    }

    /** The seller's postcard tells how long and how far the car went with its owner. */
    @Test
    public void sellPostcardTellsUsageAndMileage() {
        Login.logIn(Login.newPhone());
        // c1 opens the seller's side of the same sold car.
        Intent intent = Routes.routed("rrc://user/postcard/c1/" + Trades.SOLD_CAR);
        assertEquals(ShareTradeCarActivity.class.getName(), intent.getComponent().getClassName());
        final ShareTradeCarActivity postcard = Robolectric.buildActivity(ShareTradeCarActivity.class, intent)
                .setup().get();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postcard.findViewById(R.id.trade_car_share_content).getVisibility() == View.VISIBLE;
            }
        }));
        String description = ((TextView) postcard.findViewById(R.id.trade_car_description)).getText().toString();
        // The description must contain the figure 3.9 and a number followed by 年.
        assertTrue(description, description.contains("3.9"));
        // matches needs the whole string, so the pattern puts .* on both sides to allow the number
        // anywhere.
        assertTrue(description, description.matches(".*\\d+年.*"));
        String goodbye = ((TextView) postcard.findViewById(R.id.trade_car_say_goodbye)).getText().toString();
        assertTrue(goodbye, goodbye.contains("轩逸"));
    }

    /** A postcard of no trade shows the error page; a route without a trade type is refused. */
    @Test
    public void postcardErrorsAndInvalidRoute() {
        Login.logIn(Login.newPhone());
        final ShareTradeCarActivity unsold = Robolectric.buildActivity(ShareTradeCarActivity.class,
                Routes.routed("rrc://user/postcard/c2/10002")).setup().get();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unsold.findViewById(R.id.common_loading_error_empty_view_container).getVisibility() == View.VISIBLE;
            }
        }));
        // The content stays hidden while the error view is shown.
        assertTrue(unsold.findViewById(R.id.trade_car_share_content).getVisibility() != View.VISIBLE);

        // Built directly rather than through Routes, with no c1 or c2 in the path; the page
        // finishes at once.
        Intent noType = new Intent(CarApp.getInstance(), ShareTradeCarActivity.class);
        noType.putExtra("route_uri", "rrc://user/postcard/" + Trades.SOLD_CAR);
        ShareTradeCarActivity refused = Robolectric.buildActivity(ShareTradeCarActivity.class, noType).setup().get();
        assertTrue(refused.isFinishing());
    }

    /** Logging out drops the stored schedule: the next user does not see the last one's trades. */
    @Test
    public void logoutDropsTheSchedule() {
        String first = Login.newPhone();
        Login.logIn(first);
        Trades.bookViewing(first, "10002");
        TradeProcessActivity schedule = Robolectric.buildActivity(TradeProcessActivity.class,
                Routes.routed("rrc://user/schedules")).setup().get();
        assertEquals(1, rowsOf(schedule, 1));

        // Logging out comes before the second login so that the next page opens with no stored
        // schedule.
        UserSession.getInstance().logout();
        Login.logIn(Login.newPhone());
        final TradeProcessActivity next = Robolectric.buildActivity(TradeProcessActivity.class,
                Routes.routed("rrc://user/schedules")).setup().get();
        assertTrue("the new user's schedule is fetched", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.findViewById(R.id.loading).getVisibility() != View.VISIBLE
                        && FetchTradeInfoCtrl.getCacheTime() > 0;
            }
        }));
        // Zero rows for the new user means the first user's viewing is gone.
        assertEquals(0, rowsOf(next, 1));
    }
}
