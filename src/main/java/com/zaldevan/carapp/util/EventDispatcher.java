package com.zaldevan.carapp.util;

import android.support.annotation.UiThread;

public class EventDispatcher {
    /**
     * A single bus shared by the whole app, built once when the class loads.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final a.a.a.c bus;
    private static final String TAG = "EventDispatcher";

    private EventDispatcher() {
        bus = a.a.a.c.b().f(false).e(true).b();
    }

    @UiThread
    public static void post(Object event) {
        // Posting, registering and unregistering must all run on the main thread. Exceptions from
        // the bus are caught and printed, so a failure never reaches the caller.
        ThreadUtil.ensureMainThread("EventDispatcher.post");
        try {
            INSTANCE.postInternal(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postInternal(Object event) {
        INSTANCE.bus.e(event);
    }


    public static void register(Object subscriber) {
        ThreadUtil.ensureMainThread("EventDispatcher.register");
        try {
            INSTANCE.bus.a(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Object subscriber) {
        ThreadUtil.ensureMainThread("EventDispatcher.unregister");
        try {
            INSTANCE.bus.d(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
