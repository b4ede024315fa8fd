/*
 * Tests Router by routing URI strings and reading the intents it starts from the application's
 * shadow queue of started activities. setUp empties that queue and calls resetRoutes before each
 * test. route asserts that routing returned true and that a start was queued, and returns the
 * oldest start. findStarted drains the queue until it finds a start for a given class. The tests
 * cover rrc page URIs, a page gated by login, web addresses, tel and mailto links handed to
 * outside apps only once a handler is registered, and unknown hosts. They also cover a webview url
 * with a query of its own and a data URI sent into HomeActivity.
 */
package com.zaldevan.carapp.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.feedback.UserFeedBackActivity;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;
import com.zaldevan.carapp.ui.activity.SettingsActivity;
import com.zaldevan.carapp.ui.activity.WebviewActivity;
import com.zaldevan.carapp.ui.favorite.FocusCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** route.Router opens each page from its URI, also from the data URI of an intent into HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * The shadow of the application, whose queue of started-activity intents every check reads.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        app.clearNextStartedActivities();
        Router.getInstance().resetRoutes();
    }

    @Test
    public void routesEachKindOfUri() {
        Intent feedback = route("rrc://feedback?entry=mine");
        assertEquals(UserFeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        // Query params become string extras, so entry=mine arrives as "mine".
        assertEquals("mine", feedback.getStringExtra("entry"));
        // The whole routed URI also travels under KEY_ROUTE_URI.
        assertTrue(feedback.getStringExtra(RouteUris.KEY_ROUTE_URI).startsWith("rrc://feedback"));

        Intent detail = route("rrc://car/abcdef0123456789?fh=push");
        assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
        // The path segment after car/ becomes the car id extra.
        assertEquals("abcdef0123456789", detail.getStringExtra(DetailPageActivity.KEY_CAR_ID));

        Intent tab = route("rrc://cars");
        assertEquals(HomeActivity.class.getName(), tab.getComponent().getClassName());

        // A user page asks for the login first and keeps the page to go on to.
        Intent login = route(RouteUris.URI_BOOKMARKS_USER);
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
        LoginContract.LoginInfo info = login.getParcelableExtra("login_info");
        // redirectUri is the failure message, so a mismatch shows what the login page would go on
        // to.
        assertTrue(info.redirectUri, info.redirectUri.startsWith(RouteUris.URI_BOOKMARKS_USER));

        // A web page asked for in a new WebView goes through rrc://webview on the next loop turn.
        assertTrue(Router.getInstance().routeString("http://m.example/page?a=1&ui_target_webview=1",
                RoutingPolicy.OpenMode.INNER));
        // Without this idle the WebView start has not run yet and the queue read below would be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = app.getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The ui_target_webview flag is removed from the url while the rest of the address,
        // including a=1, is kept.
        assertTrue(url, url.startsWith("http://m.example/page?a=1") && !url.contains("ui_target_webview"));

        // A native car page in a web address opens the detail page.
        Intent webDetail = route("https://m.usedcar.example/bj/car/0123456789abcdef?fh=web");
        assertEquals(DetailPageActivity.class.getName(), webDetail.getComponent().getClassName());
        assertEquals("0123456789abcdef", webDetail.getStringExtra(DetailPageActivity.KEY_CAR_ID));
        // The fh query of the web address is carried over as an extra.
        assertEquals("web", webDetail.getStringExtra("fh"));

        // tel: and mailto: go to the apps that handle them, when there are any.
        assertFalse(Router.getInstance().routeString("tel:4000000000", RoutingPolicy.OpenMode.INNER));
        assertNull(app.getNextStartedActivity());
        // After these registrations the same tel URI resolves to an activity.
        addHandler(Intent.ACTION_DIAL, "tel");
        addHandler(Intent.ACTION_VIEW, "mailto");
        Intent dial = route("tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        Intent mail = route("mailto:service@example.com");
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());

        // Unknown hosts open nothing.
        assertFalse(Router.getInstance().routeString("rrc://nosuchpage", RoutingPolicy.OpenMode.INNER));
        assertNull(app.getNextStartedActivity());
    }

    /** A link whose web address has a query of its own opens the whole address. */
    @Test
    public void webLinkKeepsTheQueryOfItsAddress() {
        // The url param holds an unescaped ?id=7; the check shows it stays part of url and is not
        // split off as a separate param.
        Intent web = route("rrc://webview?url=https://m.example.com/guide?id=7");
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example.com/guide?id=7", web.getStringExtra("url"));
    }

    @Test
    public void intentDataIntoHomeOpensThePage() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("rrc://setting?entry=link"));
        view.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Other starts may be queued before the settings page, so findStarted skips past them.
        Intent settings = findStarted(SettingsActivity.class.getName());
        assertNotNull(settings);
        assertEquals("link", settings.getStringExtra("entry"));
        // The link is used once.
        assertNull(home.getIntent().getData());
    }

    /**
     * Fails with the URI as its message if routing returns false or starts nothing; the returned
     * intent is taken off the queue.
     */
    private Intent route(String uri) {
        assertTrue(uri, Router.getInstance().routeString(uri, RoutingPolicy.OpenMode.INNER));
        Intent next = app.getNextStartedActivity();
        assertNotNull(uri, next);
        return next;
    }

    /**
     * Each intent skipped is taken off the queue; returns null once the queue runs out without a
     * match.
     */
    private Intent findStarted(String className) {
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            // An implicit start such as a dial intent may have no component, hence the null check
            // before reading its class name.
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Registers an activity of another package with a filter for one action and scheme, so
     * implicit starts of that kind resolve to it.
     */
    private static void addHandler(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without that
        // category would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        // The activity is added only if absent, so the tel and mailto calls share one component,
        // and the filter needs that activity in place to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }
}
