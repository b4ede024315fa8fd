/*
 * Wraps one process-wide greenrobot EventBus behind static post, register and unregister calls;
 * each first calls ThreadUtil.ensureMainThread, and any exception is printed instead of rethrown.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.UiThread;

public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final de.greenrobot.event.EventBus bus;
    private static final String TAG = "EventDispatcher";

    private EventDispatcher() {
        // With eventInheritance off, a posted event reaches only subscribers of its exact class;
        // with throwSubscriberException on, a failing subscriber surfaces as an exception from
        // post, which post then catches and prints.
        bus = de.greenrobot.event.EventBus.builder().eventInheritance(false).throwSubscriberException(true).build();
    }

    @UiThread
    public static void post(Object event) {
        ThreadUtil.ensureMainThread("EventDispatcher.post");
        try {
            INSTANCE.postInternal(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postInternal(Object event) {
        INSTANCE.bus.post(event);
    }


    public static void register(Object subscriber) {
        ThreadUtil.ensureMainThread("EventDispatcher.register");
        try {
            INSTANCE.bus.register(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Object subscriber) {
        ThreadUtil.ensureMainThread("EventDispatcher.unregister");
        try {
            INSTANCE.bus.unregister(subscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
