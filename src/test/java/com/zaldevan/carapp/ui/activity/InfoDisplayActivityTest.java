package com.zaldevan.carapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.data.user.ScanRecordRepository;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Routes;
import com.zaldevan.carapp.testing.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** A car the user opened, logged in or not, shows in rrc://histories. */
@RunWith(RobolectricTestRunner.class)
public class InfoDisplayActivityTest {

    @Before
    public void loggedOut() {
        Login.logOut();
    }

    /**
     * Walks the adapter looking for a ScanRecord whose id equals carId. A null adapter, when the
     * list is not filled yet, gives false instead of throwing, so the polling caller just tries
     * again.
     */
    static boolean lists(ListView list, String carId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The instanceof test skips rows that are not records, and calling equals on carId
            // means a record with a null id cannot throw here.
            if (item instanceof ScanRecord && carId.equals(((ScanRecord) item).id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openedCarIsInHistory() {
        // Logged in, the view is recorded on the server for this user rather than kept as a local
        // row.
        Login.logIn("13800000031");
        Intent detail = Routes.routed("rrc://car/10003");
        // Checks the route target before building the page, so a routing change fails here with a
        // clear message instead of later.
        assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(DetailPageActivity.class, detail).setup();
        // the detail page's request records the view for the user; the history lists it
        Intent history = Routes.routed("rrc://histories");
        assertEquals(InfoDisplayActivity.class.getName(), history.getComponent().getClassName());
        InfoDisplayActivity<?> activity = Robolectric.buildActivity(InfoDisplayActivity.class, history).setup().get();
        // The list fills only after the history request returns, so it is polled rather than read
        // once.
        final ListView list = (ListView) activity.findViewById(R.id.scan_scan_record_listV);
        assertTrue("history lists the opened car", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists(list, "10003");
            }
        }));
    }

    /**
     * Builds the detail page for the car and waits until its detail list has at least one row.
     * This makes sure each view has been handled before the next one starts. The assertion fails
     * the test if the page never loads.
     */
    private static void openCar(String carId) {
        final DetailPageActivity page = Robolectric.buildActivity(DetailPageActivity.class,
                Routes.routed("rrc://car/" + carId)).setup().get();
        assertTrue("detail shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) page.findViewById(R.id.detail_list)).getAdapter().getCount() > 0;
            }
        }));
    }

    /**
     * Joins the ids of the list's ScanRecord rows in list order, with single spaces between them.
     * For example, rows 10003 then 10005 give "10003 10005", and an empty or unset list gives "".
     * The caller compares this string, so order counts.
     */
    private static String idsOf(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ScanRecord) {
                ids.append(((ScanRecord) item).id).append(' ');
            }
        }
        return ids.toString().trim();
    }

    @Test
    public void carsViewedLoggedOutAreInHistoryAndUploadedAtLogin() {
        // Clears both local rows and the repository's records first, so records left by other
        // tests cannot change the counts or order checked below.
        new Delete().from(LocalScanRecord.class).execute();
        ScanRecordRepository.getInstance().clearScanRecords();
        openCar("10003");
        openCar("10005");
        // seen again: still one row, now the latest
        openCar("10003");
        // the Mine page's refresh while logged out turns them into browse records
        ScanRecordRepository.getInstance().refreshScanRecords();
        InfoDisplayActivity<?> activity = Robolectric.buildActivity(InfoDisplayActivity.class,
                Routes.routed("rrc://histories")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.scan_scan_record_listV);
        assertTrue("history lists both cars", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The exact string fixes both order and count: 10003 was opened last, so it comes
                // first, and it appears only once although it was opened twice.
                return "10003 10005".equals(idsOf(list));
            }
        }));

        // A second number, different from the first test's user, so the server record starts with
        // only what this upload sends.
        Login.logIn("13800000032");
        // uploaded: the records now come from the user's record on the server
        assertTrue("uploaded at login", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until no local rows are left and exactly two ScanRecord rows are stored,
                // so the repeat view of 10003 did not add a third.
                return new Select().from(LocalScanRecord.class).count() == 0
                        && new Select().from(ScanRecord.class).count() == 2;
            }
        }));
        // The stored order matches the list above, with the latest view first.
        List<ScanRecord> records = new Select().from(ScanRecord.class).execute();
        assertEquals("10003", records.get(0).id);
        assertEquals("10005", records.get(1).id);
    }

}
