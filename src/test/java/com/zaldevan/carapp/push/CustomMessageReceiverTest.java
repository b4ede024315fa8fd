/*
 * Robolectric tests that drive the push receiver end to end. The first test calls
 * MiPushClient.registerPush and idles the main looper so the registration result reaches
 * PushHelper.registrationId. It then polls the test backend until that id has been recorded, and
 * checks the recorded fields. The second test builds a clicked-message broadcast carrying a JSON
 * url and delivers it through deliver. It checks that HomeActivity starts as a new task root and
 * that, once built and idled, it starts DetailPageActivity with the car id taken from the url.
 * Each step idles the main looper, because the broadcasts and the activity starts it checks are
 * run from that looper's queue.
 */
package com.zaldevan.carapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;
import java.util.concurrent.Callable;

/** The push receiver registers the device with the server, and a clicked notification opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageReceiverTest {

    @Test
    public void registerResultSendsTheIdToTheServer() {
        // The push service answers a registration with a broadcast of the register command result.
        PushHelper.registrationId = "";
        MiPushClient.registerPush(RuntimeEnvironment.getApplication(), "app-id", "app-key");
        // Idling runs the queued result broadcast, so the receiver has written
        // PushHelper.registrationId before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        final String reg = PushHelper.registrationId;
        assertFalse(reg.isEmpty());

        // The upload to the backend happens off this thread, so the test polls with Waits.until
        // instead of asserting at once.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestCarApp.backend().pushRegistration(reg) != null;
            }
        }));
        // Fields the backend stored for this id; the poll above guarantees the lookup is non-null
        // here.
        Map<String, String> sent = TestCarApp.backend().pushRegistration(reg);
        // A guest registers with no account.
        assertEquals("", sent.get("account"));
        // The package_id field must carry the app's own package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("package_id"));
    }

    @Test
    public void clickedNotificationOpensHomeThenItsUrl() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Emptying the queue of started activities makes the first read below the start caused by
        // this click.
        app.clearNextStartedActivities();
        MiPushMessage message = new MiPushMessage();
        // The content is a JSON object whose url is an rrc car URI; its last path segment,
        // abcdef0123456789, is the car id checked at the end.
        message.setContent("{\"url\":\"rrc://car/abcdef0123456789\"}");
        Intent clicked = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        clicked.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        // The message type marks this as a clicked notification, which is the case that opens
        // pages.
        clicked.putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_CLICKED);
        deliver(clicked);

        // The home page comes first, as the root of a new task; the car page follows once it is up.
        Intent home = app.getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A nonzero FLAG_ACTIVITY_CLEAR_TASK bit shows the home page replaces whatever task was
        // there.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // setup() runs create, start and resume with the same intent, and the idle after it runs
        // anything those steps queued on the main looper.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent detail = null;
        Intent next;
        // All remaining starts are drained and the last DetailPageActivity one is kept, so other
        // starts queued alongside it do not break the check.
        while ((next = app.getNextStartedActivity()) != null) {
            if (DetailPageActivity.class.getName().equals(next.getComponent().getClassName())) {
                detail = next;
            }
        }
        assertNotNull(detail);
        assertEquals("abcdef0123456789", detail.getStringExtra(DetailPageActivity.KEY_CAR_ID));
    }

    /**
     * Targets the broadcast at the app's own package and idles the main looper, so the receivers
     * have handled it by the time deliver returns.
     */
    private static void deliver(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
