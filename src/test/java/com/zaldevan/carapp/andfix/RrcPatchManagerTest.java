package com.zaldevan.carapp.andfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaldevan.carapp.common.CrashHandler;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.util.DataFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J40: the patch the server names is fetched, checked against its MD5 and kept; crashes on the
 * same day count up and the third one drops the patch.
 */
@RunWith(RobolectricTestRunner.class)
public class RrcPatchManagerTest {

    private static final byte[] PATCH = "patch-bytes-for-4.x".getBytes();

    private HttpServer server;
    private String previousBase;
    private volatile String patchVersion;
    private final int[] patchesServed = {0};

    @Before
    public void setUp() throws IOException {
        // The app's own fetch at start-up (the backend offers no patch) records an empty version.
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfPrefs.getString("patch_version") != null;
            }
        }));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                if ("/v4/patch".equals(path)) {
                    body = ("{\"status\":0,\"version\":\"" + patchVersion + "\",\"patches\":[\""
                            + base + "/files/p.apatch\"]}").getBytes("UTF-8");
                } else if ("/files/p.apatch".equals(path)) {
                    body = PATCH;
                    synchronized (patchesServed) {
                        patchesServed[0]++;
                    }
                } else if ("/get_secret_token".equals(path)) {
                    body = "{\"status\":0,\"secret_token\":\"t\"}".getBytes("UTF-8");
                } else {
                    body = "{\"status\":404}".getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        previousBase = System.getProperty(ApiUrls.API_BASE_PROPERTY);
        System.setProperty(ApiUrls.API_BASE_PROPERTY, base);
        ApiUrls.refreshUrls();
    }

    @After
    public void tearDown() {
        if (previousBase == null) {
            System.clearProperty(ApiUrls.API_BASE_PROPERTY);
        } else {
            System.setProperty(ApiUrls.API_BASE_PROPERTY, previousBase);
        }
        ApiUrls.refreshUrls();
        server.stop(0);
    }

    @Test
    public void fetchesVerifiedPatchAndDropsItAfterRepeatedCrashes() {
        // A patch whose content does not match its version (its MD5) is not kept.
        patchVersion = "0123456789abcdef0123456789abcdef";
        RrcPatchManager.getInstance().fetchPatchInfo();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (patchesServed) {
                    return patchesServed[0] == 1;
                }
            }
        }));
        for (int i = 0; i < 20; i++) {
            Waits.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            sleep();
        }
        assertEquals("", ConfPrefs.getString("patch_version"));

        patchVersion = DataFormatUtil.md5OfBytes(PATCH);
        RrcPatchManager.getInstance().fetchPatchInfo();
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return patchVersion.equals(ConfPrefs.getString("patch_version"));
            }
        }));

        // Crashes go to the patch manager, then on to the handler that was there before.
        final List<Throwable> passedOn = new ArrayList<>();
        CrashHandler handler = new CrashHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        SharedPreferences prefs = ConfPrefs.getPrefs();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("1"));
        assertEquals(1, prefs.getInt("crash_count", 0));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("2"));
        assertEquals(2, prefs.getInt("crash_count", 0));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("3"));
        assertEquals(0, prefs.getInt("crash_count", 0));
        assertEquals(3, passedOn.size());
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
