package com.zaldevan.carapp.andfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.zaldevan.carapp.common.CrashHandler;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.util.DataFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * On the backend stand-in: at start the app fetches the patch the server offers for its
 * version, checks it against its MD5 (the patch version) and installs it; a patch whose MD5 does
 * not match installs nothing and keeps the saved version; crashes on the same day count up and the
 * third one drops the patch.
 */
@RunWith(RobolectricTestRunner.class)
public class RrcPatchManagerTest {

    /** The patch files the hot-fix library holds (its stand-in keeps them in files/apatch). */
    private static List<byte[]> installed() throws IOException {
        List<byte[]> patches = new ArrayList<>();
        File[] files = new File(CarApp.getInstance().getFilesDir(), "apatch").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            patches.add(Files.readAllBytes(files[i].toPath()));
        }
        return patches;
    }

    @Test
    public void goodPatchIsInstalledBadOneIsNotAndCrashesDropIt() throws IOException {
        // The fetch at start installs the stand-in's patch for this version, saved under its MD5.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                return installed().size() == 1;
            }
        }));
        final String goodVersion = ConfPrefs.getString("patch_version");
        assertEquals(DataFormatUtil.md5OfBytes(installed().get(0)), goodVersion);

        // A new patch whose content does not match its stated MD5.
        final BackendServer backend = TestCarApp.backend();
        byte[] bad = "apatch 1.0 fix2".getBytes("UTF-8");
        backend.publishPatch("1.0", "android", "carapp-1.0-fix2.apatch", bad,
                "0123456789abcdef0123456789abcdef");
        RrcPatchManager.getInstance().fetchPatchInfo();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.answered().contains("GET /patches/carapp-1.0-fix2.apatch");
            }
        }));
        awaitVerification();
        assertEquals(0, installed().size());
        assertEquals(goodVersion, ConfPrefs.getString("patch_version"));

        // The same new patch with its true MD5 is installed and its version saved.
        final String fixedVersion = DataFormatUtil.md5OfBytes(bad);
        backend.publishPatch("1.0", "android", "carapp-1.0-fix2.apatch", bad, fixedVersion);
        RrcPatchManager.getInstance().fetchPatchInfo();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fixedVersion.equals(ConfPrefs.getString("patch_version"));
            }
        }));
        assertEquals(1, installed().size());
        assertArrayEquals(bad, installed().get(0));

        // Crashes go to the patch manager, then on to the handler that was there before; the
        // third on one day drops the patch.
        final List<Throwable> passedOn = new ArrayList<>();
        CrashHandler handler = new CrashHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("1"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("2"));
        assertEquals(2, ConfPrefs.getPrefs().getInt("crash_count", 0));
        assertEquals(1, installed().size());
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("3"));
        assertEquals(0, ConfPrefs.getPrefs().getInt("crash_count", 0));
        assertEquals(0, installed().size());
        assertEquals(3, passedOn.size());
    }

    /**
     * Lets the downloaded patch reach its check, then waits for a task queued behind it on the
     * same serial AsyncTask executor, so the check has run and its result has been handled.
     */
    private static void awaitVerification() {
        for (int i = 0; i < 25; i++) {
            Waits.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
        }
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        }));
    }
}
