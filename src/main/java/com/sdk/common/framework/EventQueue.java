package com.sdk.common.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events waiting for their handler. add queues an event and schedules a flush on the queue's
 * worker thread; flush hands every queued event to its handler at once, in the order added. One
 * flush runs at a time, so a flush on another thread waits for the worker's to finish.
 */
class EventQueue {
    private static final List<Event> pending = new ArrayList<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static class Event {
        final int code;
        final PayloadHandler handler;
        final Object payload;

        Event(int code, PayloadHandler handler, Object payload) {
            this.code = code;
            this.handler = handler;
            this.payload = payload;
        }
    }

    public static void add(Context context, int code, PayloadHandler handler, Object payload) {
        synchronized (pending) {
            pending.add(new Event(code, handler, payload));
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    public static synchronized void flush() {
        List<Event> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Event event : events) {
            if (event.handler != null) {
                event.handler.onDataWithCode(event.payload, event.code);
            }
        }
    }

    static int size() {
        synchronized (pending) {
            return pending.size();
        }
    }
}
