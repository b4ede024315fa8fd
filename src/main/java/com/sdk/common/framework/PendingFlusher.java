package com.sdk.common.framework;

/**
 * Delivers the events still waiting in the EventQueue.
 */
class PendingFlusher {
    public static void flushPending() {
        EventQueue.flush();
    }
}
