package com.zaldevan.carapp.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.activity.SettingsActivity;
import com.zaldevan.carapp.util.Md5Util;
import com.zaldevan.carapp.util.StatisticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Reporting: page views and events become signed InfoC reports that the app's poster posts to
 * the log host (the backend stand-in, which keeps the reports whose crc verifies).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingJobTest {

    /**
     * The first report of this event (in ep) for this key (u: the page's key for a page view, the
     * event's name otherwise), as the stand-in's log host took it in from the app's poster (values
     * decoded, crc included), waiting for it to arrive.
     */
    private static TreeMap<String, String> reportOf(final String event, final String u) {
        final TreeMap<String, String>[] found = new TreeMap[1];
        assertTrue(event + " reported", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, String> report : TestCarApp.backend().reports()) {
                    if (event.equals(ep(report).get("event").getAsString()) && u.equals(report.get("u"))) {
                        found[0] = new TreeMap<>(report);
                        return true;
                    }
                }
                return false;
            }
        }));
        return found[0];
    }

    private static JsonObject ep(Map<String, String> query) {
        return new JsonParser().parse(query.get("ep")).getAsJsonObject();
    }

    /** Opening the settings page reports its page view: page key in u, page name in ep. */
    @Test
    public void openingAPageReportsItsPageView() throws Exception {
        Router.getInstance().routeString("rrc://setting", RoutingPolicy.OpenMode.INNER);
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(started);
        Robolectric.buildActivity(SettingsActivity.class, started).setup();

        TreeMap<String, String> report = reportOf(StatisticUtils.PAGE_VIEW, "setting");
        JsonObject content = ep(report).getAsJsonObject("content");
        assertEquals("设置页", content.get(StatisticUtils.PAGE_NAME).getAsString());
        // Common headers travel with every report.
        assertEquals("1.0", report.get("v"));
        assertFalse(report.get("uuid").isEmpty());
        assertFalse(report.get("sid").isEmpty());
    }

    /**
     * Event params go into the payload (entries without key or value left out); reserved keys go
     * to the query; the crc is the MD5 of the query's raw values in key order, crc left out.
     */
    @Test
    public void eventReportKeepsParamsAndIsSignedOverRawValues() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("from", "列表 a/b&c");
        params.put("car_id", "10002");
        params.put("empty_value", null);
        params.put("", "no key");
        StatisticUtils.logEventWithParams("t8_event", params);

        TreeMap<String, String> report = reportOf("t8_event", "t8_event");
        JsonObject content = ep(report).getAsJsonObject("content");
        assertEquals("列表 a/b&c", content.get("from").getAsString());
        assertEquals("10002", content.get("car_id").getAsString());
        assertFalse(content.has("empty_value"));
        assertFalse(content.has(""));
        assertFalse("reserved keys leave the payload", content.has("u") || content.has("sid"));

        String crc = report.remove("crc");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : report.entrySet()) {
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        assertEquals(Md5Util.md5(signed.toString()), crc);
    }

    /** A click on a bottom tab of the home page reports its event; two clicks share the session. */
    @Test
    public void tabClicksInARowAreReportedInOneSession() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_navigation_buy).performClick();
        home.findViewById(R.id.home_navigation_mine).performClick();
        assertEquals(reportOf("navigation_buy", "navigation_buy").get("sid"),
                reportOf("navigation_mine", "navigation_mine").get("sid"));
    }
}
