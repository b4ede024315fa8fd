package com.zaldevan.carapp.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.zaldevan.carapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The detail page's share button opens the share menu, whose SMS and other-apps items send the car. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {

    /** Opens the share menu of the car and clicks the item at the position. */
    private static DetailPageActivity shareVia(String carId, int item) {
        DetailPageActivity page = DetailPageActivityTest.openCar(carId);
        page.findViewById(R.id.share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("share menu", menu);
        assertTrue(menu.isShowing());
        GridView grid = (GridView) menu.findViewById(R.id.share_menu_container);
        // WeChat moments, WeChat, Weibo, QQ, SMS, more
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(item, null, grid);
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("menu closed", !menu.isShowing());
        return page;
    }

    @Test
    public void smsCarriesTheCarLink() {
        DetailPageActivity page = shareVia("10002", 4);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("10002"));
        assertTrue(body, body.contains("卡罗拉"));
    }

    @Test
    public void otherAppsGetAChooser() {
        DetailPageActivity page = shareVia("10002", 5);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("10002"));
        // the link carries the share parameters, as the SMS one does
        assertTrue(text, text.contains("app_city="));
    }
}
