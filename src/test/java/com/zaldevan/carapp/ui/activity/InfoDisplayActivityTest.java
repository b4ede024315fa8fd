package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Routes;
import com.zaldevan.carapp.testing.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J25: a car the logged-in user opened shows in rrc://histories. */
@RunWith(RobolectricTestRunner.class)
public class InfoDisplayActivityTest {

    @Before
    public void loggedOut() {
        Login.logOut();
    }

    static boolean lists(ListView list, String carId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ScanRecord && carId.equals(((ScanRecord) item).id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openedCarIsInHistory() {
        Login.logIn("13800000031");
        Intent detail = Routes.routed("rrc://car/10003");
        assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(DetailPageActivity.class, detail).setup();
        // the detail page's request records the view for the user; the history lists it
        Intent history = Routes.routed("rrc://histories");
        assertEquals(InfoDisplayActivity.class.getName(), history.getComponent().getClassName());
        InfoDisplayActivity<?> activity = Robolectric.buildActivity(InfoDisplayActivity.class, history).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.scan_scan_record_listV);
        assertTrue("history lists the opened car", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists(list, "10003");
            }
        }));
    }

}
