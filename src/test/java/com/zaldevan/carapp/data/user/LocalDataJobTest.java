package com.zaldevan.carapp.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.contentprovider.DatabaseConfig;
import com.zaldevan.carapp.event.ScanCountEvent;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Requests;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Local data: the database CarApp opens, the browse records kept in it and synced with the
 * server, and the file cache. (The loaders that watch the tables run in the coupon and city pages' tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataJobTest {

    /** Receives the browse-record counts the repository announces. */
    public static class CountListener {
        final List<Integer> counts = new ArrayList<>();

        public void onEventMainThread(ScanCountEvent event) {
            counts.add(event.count);
        }
    }

    private final CountListener listener = new CountListener();

    @Before
    public void setUp() {
        // Rows of an earlier test in this process are not part of this one.
        new Delete().from(LocalScanRecord.class).execute();
        ScanRecordRepository.getInstance().clearScanRecords();
        EventDispatcher.register(listener);
    }

    @After
    public void tearDown() {
        EventDispatcher.unregister(listener);
        // The session outlives the test in this process: log out as the app does.
        if (UserSession.getInstance().isLogin()) {
            UserSession.getInstance().clearUserData();
        }
        // no test ends with a request of the app's chain in flight (see Requests)
        Requests.settle();
    }

    private static void browsedLocally(String... carIds) {
        for (String carId : carIds) {
            LocalScanRecord record = new LocalScanRecord();
            record.id = carId;
            assertTrue(record.save() > 0);
        }
    }

    private static List<String> savedScanRecordIds() {
        List<String> ids = new ArrayList<>();
        for (ScanRecord record : new Select().from(ScanRecord.class).<ScanRecord>execute()) {
            ids.add(record.id);
        }
        Collections.sort(ids);
        return ids;
    }

    /** The app's start opens the database with a table for every model it registers. */
    @Test
    public void appStartCreatesTheTablesOfTheRegisteredModels() {
        for (Class<? extends Model> type : DatabaseConfig.create(CarApp.getInstance()).getModelClasses()) {
            if (!Modifier.isAbstract(type.getModifiers())) {
                // a query on a missing table throws
                assertTrue(type.getName(), new Select().from(type).count() >= 0);
            }
        }
    }

    /**
     * Logged out, the Mine page's refresh turns the cars browsed on this device into full browse
     * records from the server, and announces their number.
     */
    @Test
    public void loggedOutRefreshFillsBrowseRecordsFromLocalCarIds() {
        browsedLocally("10001", "10002", "10004");

        ScanRecordRepository.getInstance().refreshScanRecords();

        assertTrue("browse records saved", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return savedScanRecordIds().size() == 3 && !listener.counts.isEmpty();
            }
        }));
        assertEquals(java.util.Arrays.asList("10001", "10002", "10004"), savedScanRecordIds());
        ScanRecord record = new Select().from(ScanRecord.class).where("id=?", "10002").<ScanRecord>execute().get(0);
        assertEquals(ScanRecord.TYPE_SCANRECORD, record.type);
        assertTrue(record.title.length() > 0);
        // The count announced is the number of records now kept.
        assertEquals(Integer.valueOf(3), listener.counts.get(listener.counts.size() - 1));
        assertEquals(3, ScanRecordRepository.getInstance().getScanRecordCount());
    }

    /**
     * Logging in uploads the cars browsed while logged out to the user's server record, empties
     * the local tables and reloads the browse records from the server.
     */
    @Test
    public void loginUploadsLocalBrowsesAndReloadsFromServer() {
        browsedLocally("10003", "10005");

        Login.logIn("13800138038");

        assertTrue("local records uploaded and reloaded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new Select().from(LocalScanRecord.class).count() == 0
                        && savedScanRecordIds().size() == 2;
            }
        }));
        assertEquals(java.util.Arrays.asList("10003", "10005"), savedScanRecordIds());
    }

    /**
     * The file cache keeps one entry per key and params; a read gives the asset source first and
     * then the stored entry; removing the key drops only the entry without params.
     */
    @Test
    public void fileCacheKeepsEntriesPerKeyAndParams() {
        Map<String, String> beijing = new HashMap<>();
        beijing.put("city", "北京");
        DataManager.getInstance().put("t8_cache_key", "plain");
        DataManager.getInstance().put("t8_cache_key", beijing, "for beijing");

        assertEquals("plain", lastStored("t8_cache_key", null));
        assertEquals("for beijing", lastStored("t8_cache_key", beijing));

        DataManager.getInstance().remove("t8_cache_key");
        assertNull(lastStored("t8_cache_key", null));
        assertEquals("for beijing", lastStored("t8_cache_key", beijing));
    }

    private static String lastStored(String key, Map<String, String> params) {
        final List<DataEntry<String>> entries = new ArrayList<>();
        final boolean[] done = new boolean[1];
        DataManager.getInstance().<String>get(key, params, String.class).subscribe(new rx.Subscriber<DataEntry<String>>() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(DataEntry<String> entry) {
                entries.add(entry);
            }
        });
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        }));
        assertEquals(2, entries.size());
        assertNull("assets hold no such entry", entries.get(0).content);
        return entries.get(1).content;
    }
}
