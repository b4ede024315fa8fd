package com.zaldevan.carapp.ui;

import android.os.HandlerThread;
import android.os.SystemClock;

import com.zaldevan.carapp.infoc.ControlConfig;
import com.zaldevan.carapp.library.ApiUrls;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import backend.BackendServer;

/**
 * The app as Robolectric boots it for each test (robolectric.properties names it). CarApp starts
 * its static worker thread once per process, but every test boots a new CarApp in this one
 * process, so the thread is made anew first; the API address, the InfoC log address and the map
 * look-up host point at the backend stand-in.
 */
public class TestCarApp extends CarApp {

    private static BackendServer backend;

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ApiUrls.API_BASE_PROPERTY, backend.getBaseUrl());
            // The InfoC log host and the map look-up host are the stand-in too.
            System.setProperty(ControlConfig.LOG_BASE_PROPERTY, backend.getBaseUrl());
            System.setProperty("carapp.maps.base", backend.getBaseUrl());
        }
        return backend;
    }

    @Override
    public void onCreate() {
        backend();
        // The app's clock is Robolectric's (instrumentedPackages); it starts at today, not 1970.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        try {
            Field worker = CarApp.class.getDeclaredField("workerThread");
            worker.setAccessible(true);
            worker.set(null, new HandlerThread("RRCApplicationWorker"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
