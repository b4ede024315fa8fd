package com.zaldevan.carapp.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.SettingsActivity;
import com.zaldevan.carapp.util.Md5Util;
import com.zaldevan.carapp.util.StatisticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * J39 reporting: page views and events become signed InfoC reports for the log host.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (naming the analytics stand-ins too makes its configuration differ): the
// poster is made once per sandbox, and only one made while the shadow is on can take it.
@Config(shadows = ShadowHttpPoster.class, instrumentedPackages = {"com.zaldevan.carapp", "com.analytics"})
public class ReportingJobTest {

    @Before
    public void setUp() {
        synchronized (ShadowHttpPoster.SENT) {
            ShadowHttpPoster.SENT.clear();
        }
    }

    /** The query of a report body, values decoded, crc included. */
    private static TreeMap<String, String> query(String body) throws Exception {
        TreeMap<String, String> query = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** The first report whose event (in ep) has this name, waiting for it to be handed over. */
    private static TreeMap<String, String> reportOf(final String event) throws Exception {
        final TreeMap<String, String>[] found = new TreeMap[1];
        assertTrue(event + " reported", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (ShadowHttpPoster.SENT) {
                    for (ShadowHttpPoster.Sent sent : ShadowHttpPoster.SENT) {
                        TreeMap<String, String> q = query(sent.body);
                        if (event.equals(ep(q).get("event").getAsString())) {
                            assertTrue(sent.url, sent.url.startsWith("http://log.example/index.php?"));
                            found[0] = q;
                            return true;
                        }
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

        TreeMap<String, String> report = reportOf(StatisticUtils.PAGE_VIEW);
        assertEquals("setting", report.get("u"));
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

        TreeMap<String, String> report = reportOf("t8_event");
        JsonObject content = ep(report).getAsJsonObject("content");
        assertEquals("列表 a/b&c", content.get("from").getAsString());
        assertEquals("10002", content.get("car_id").getAsString());
        assertFalse(content.has("empty_value"));
        assertFalse(content.has(""));
        assertEquals("t8_event", report.get("u"));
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

    /** Two events in a row belong to one session. */
    @Test
    public void eventsInARowShareTheSession() throws Exception {
        StatisticUtils.logEvent("t8_first");
        StatisticUtils.logEvent("t8_second");
        assertEquals(reportOf("t8_first").get("sid"), reportOf("t8_second").get("sid"));
    }
}
