package com.zaldevan.carapp.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.Loader;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.content.ModelLoader;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.login.LoginDialogTest;
import com.zaldevan.carapp.event.ScanCountEvent;
import com.zaldevan.carapp.model.mine.LocalScanRecord;
import com.zaldevan.carapp.model.mine.ScanRecord;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * J38 local data: the database CarApp opens, the browse records kept in it and synced with the
 * server, the file cache, and the loaders that watch the tables.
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

        LoginDialogTest.logIn("13800138038");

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

    /** A loader on a table delivers its rows, and delivers again when a row is saved. */
    @Test
    public void loaderReloadsWhenItsTableChanges() {
        browsedLocally("10001");
        ModelLoader<List<LocalScanRecord>> loader = new ModelLoader<>(CarApp.getInstance(),
                ContentProvider.createUri(LocalScanRecord.class, null), null, null, null, "_id DESC");
        final List<List<LocalScanRecord>> results = new ArrayList<>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<LocalScanRecord>>() {
            @Override
            public void onLoadComplete(Loader<List<LocalScanRecord>> l, List<LocalScanRecord> data) {
                results.add(data);
            }
        });
        loader.startLoading();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 1;
            }
        }));
        assertEquals(1, results.get(0).size());

        browsedLocally("10002");
        assertTrue("reloaded after the save", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        }));
        assertNotNull(results.get(1));
        assertEquals("10002", results.get(1).get(0).id);
        assertEquals("10001", results.get(1).get(1).id);
        loader.reset();
    }
}
