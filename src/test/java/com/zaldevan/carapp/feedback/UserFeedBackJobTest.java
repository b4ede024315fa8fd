package com.zaldevan.carapp.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.testing.Toasts;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.ui.CarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * rrc://feedback opens the feedback page; a message sent there reaches the service and comes
 * back, with the phone given, as the conversation when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedBackJobTest {

    /** The app reads the clock through Robolectric's: it starts at the real time. */
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    private static UserFeedBackActivity open() {
        assertTrue(Router.getInstance().routeString("rrc://feedback", RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UserFeedBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserFeedBackActivity.class, intent).setup().get();
    }

    /** The text of the toast last shown, once the main looper has run. */
    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        return Toasts.latest();
    }

    private static boolean conversationLoaded(final ListView list, final int count) {
        return Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
    public void sentFeedbackComesBackAsConversation() {
        UserFeedBackActivity page = open();
        ((EditText) page.findViewById(R.id.feedback_content)).setText("  车况描述和实车不符  ");
        ((EditText) page.findViewById(R.id.feedback_phone)).setText("13912345678");
        page.findViewById(R.id.feedback_submit).performClick();
        ListView list = (ListView) page.findViewById(R.id.feedback_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((EditText) page.findViewById(R.id.feedback_content)).getText().toString());
        assertEquals(page.getString(R.string.feedback_submitted), toastText());

        // the service keeps the message: a new page loads it, and the phone the user gave
        UserFeedBackActivity again = open();
        final ListView conversation = (ListView) again.findViewById(R.id.feedback_list);
        assertTrue("conversation loaded", conversationLoaded(conversation, 1));
        FeedBackManager.Feedback message = (FeedBackManager.Feedback) conversation.getAdapter().getItem(0);
        assertEquals("车况描述和实车不符", message.content);
        assertEquals(FeedBackManager.SENDER_USER, message.sender);
        TextView row = (TextView) conversation.getAdapter().getView(0, null, conversation)
                .findViewById(R.id.feedback_item_content);
        assertEquals("车况描述和实车不符", row.getText().toString());
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.feedback_phone)).getText().toString());
    }

    @Test
    public void blankFeedbackIsNotSent() {
        UserFeedBackActivity page = open();
        ((EditText) page.findViewById(R.id.feedback_content)).setText("   ");
        page.findViewById(R.id.feedback_submit).performClick();
        assertEquals(page.getString(R.string.feedback_content_empty), toastText());
        assertEquals(0, ((ListView) page.findViewById(R.id.feedback_list)).getAdapter().getCount());

        // nothing reached the service: the conversation a new page loads holds no blank message
        Probe probe = new Probe();
        EventDispatcher.register(probe);
        try {
            open();
            assertTrue(probe.loaded());
            assertTrue(probe.result.success);
            for (FeedBackManager.Feedback f : probe.result.conversations) {
                assertTrue("blank message sent", f.content.trim().length() > 0);
            }
        } finally {
            EventDispatcher.unregister(probe);
        }
    }

    /** Receives the conversation the page loads (EventBus needs a public class and method). */
    public static class Probe {
        volatile FeedBackManager.FetchResult result;

        public void onEventMainThread(FeedBackManager.FetchResult result) {
            this.result = result;
        }

        boolean loaded() {
            return Waits.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null;
                }
            });
        }
    }
}
