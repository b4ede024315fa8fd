package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.testing.FreshSettings;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.testing.Routes;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.ui.fragment.webview.handler.ShareInfoHandler;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.view.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * rrc://webview?url=… opens the in-app web page with the app's parameters; the page talks to
 * the app through the JS bridge (share info, page name, logging); app links inside it are routed;
 * the debug page EggActivity opens its test page there.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewJobTest {

    /**
     * A fixed page with one query parameter, used to check that the page's own parameters survive
     * next to the ones the app adds.
     */
    private static final String PAGE = "https://m.example.com/guide?id=7";

    /** The app reads the clock through Robolectric's: it starts at the real time. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Resets settings so a change made in one test, such as the home-cache switch, does not
        // carry into the next.
        FreshSettings.reset();
    }

    private static WebView webViewOf(WebviewActivity page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    /** No test ends with a request of the app's chain in flight (see Requests). */
    @After
    public void settleRequests() {
        Requests.settle();
    }

    @Test
    public void webPageLoadsWithBridge() {
        // Uri.encode keeps the page's ? and = inside the url parameter, so they do not split the
        // route's own query.
        Intent intent = Routes.routed("rrc://webview?url=" + Uri.encode(PAGE) + "&title=" + Uri.encode("购车指南"));
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebviewActivity page = controller.get();
        WebView webView = webViewOf(page);
        TitleBar titleBar = (TitleBar) page.findViewById(R.id.title_bar);
        // Title bar children are read by index: 1 holds the title text and 2 the right-hand
        // action, which is share here and call in the phone test.
        assertEquals("购车指南", ((TextView) titleBar.getChildAt(1)).getText().toString());

        // the page is loaded with the app's parameters added
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Host, path and id come from PAGE; os and launch are parameters the app added.
        assertEquals("m.example.com", loaded.getHost());
        assertEquals("/guide", loaded.getPath());
        assertEquals("7", loaded.getQueryParameter("id"));
        assertEquals("android", loaded.getQueryParameter("os"));
        assertEquals("app", loaded.getQueryParameter("launch"));

        // the bridges the page scripts call
        assertNotNull(shadowOf(webView).getJavascriptInterface("JavaBridge"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("PV_Info_Getter"));
        ShareInfoHandler.ShareInfoGetter shareGetter =
                (ShareInfoHandler.ShareInfoGetter) shadowOf(webView).getJavascriptInterface("ShareInfo_Getter");
        assertNotNull(shareGetter);

        // share stays off until the page has loaded; then the app asks the page for its share info
        assertFalse(titleBar.getChildAt(2).isEnabled());
        // The client is taken from the shadow and its callbacks are called by hand, since no page
        // really loads.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, loaded.toString(), null);
        client.onPageFinished(webView, loaded.toString());
        assertTrue(titleBar.getChildAt(2).isEnabled());
        // Once loading has finished, the last loaded URL is a javascript: call into the page,
        // which is how the app asks for the share info.
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window."));
        // Calls the bridge the way the page script would, with title, text, image and link in that
        // order.
        shareGetter.getShareInfo("好车推荐", "一起来看", "https://img.example.com/a.png", "https://m.example.com/share/7");
        // Idles the main looper so any work the bridge posted runs before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        CommonWebView commonWebView = (CommonWebView) page.findViewById(R.id.common_webview);
        assertEquals("https://m.example.com/share/7", commonWebView.getShareUrl());
        assertEquals("好车推荐", commonWebView.getShareInfo().build().getTitle());

        // an app link inside the page opens the app's page instead of loading
        assertTrue(client.shouldOverrideUrlLoading(webView, "rrc://setting"));
        // The override returned true, and the settings page start is recorded on the application
        // rather than loaded in the WebView.
        Intent settings = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // back with no web history closes the page
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Runs the rest of the lifecycle so the page's teardown also runs inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void pageWithoutExtrasCloses() {
        // An empty intent has no url, so the page closes during setup.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void eggPageShowsInfoAndOpensTestPage() {
        EggActivity egg = Robolectric.buildActivity(EggActivity.class).setup().get();
        String info = ((TextView) egg.findViewById(R.id.app_info)).getText().toString();
        // The info text shows the package id after a fixed label padded with spaces.
        assertTrue(info, info.contains("packageId:    " + CarApp.getInstance().getPackageName()));

        TextView homeCache = (TextView) egg.findViewById(R.id.home_cache_switch);
        // The starting value is read rather than assumed, so the test passes from either state.
        boolean skip = SettingsManager.getInstance().isSkipHomeCache();
        homeCache.performClick();
        assertEquals(!skip, SettingsManager.getInstance().isSkipHomeCache());
        // For example, starting with skip false, the click sets it true and the label becomes
        // no_skip_home_cache, the action for the new state.
        assertEquals(egg.getString(skip ? R.string.no_skip_home_cache : R.string.skip_home_cache),
                homeCache.getText().toString());

        egg.findViewById(R.id.app_test_html).performClick();
        Intent web = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The url extra is ApiUrls.fileUrlPage unchanged. The loaded URL only has to start with
        // it, since the page adds parameters.
        assertEquals(ApiUrls.fileUrlPage, web.getStringExtra("url"));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertTrue(shadowOf(webViewOf(page)).getLastLoadedUrl().startsWith(ApiUrls.fileUrlPage));
    }

    /** A page opened with the phone type offers a call to the buy phone in its title bar. */
    @Test
    public void phonePageCallsTheBuyPhone() {
        // The call button's number comes from PhoneNumberConfig, so the test waits until a buy
        // phone has loaded.
        assertTrue("phone numbers loaded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TextUtils.isEmpty(PhoneNumberConfig.getInstance().getBuyPhone());
            }
        }));
        EggActivity launcher = Robolectric.buildActivity(EggActivity.class).setup().get();
        // TYPE_NATIVE is the type that turns the title bar's right-hand child into a call button.
        WebViewLauncher.open(launcher, PAGE, "分期购车", WebviewActivity.TYPE_NATIVE, "home");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        TitleBar titleBar = (TitleBar) page.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, titleBar.getChildAt(2).getVisibility());
        titleBar.getChildAt(2).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial data is tel: followed by the loaded buy phone number.
        assertEquals("tel:" + PhoneNumberConfig.getInstance().getBuyPhone(), call.getDataString());
    }
}
