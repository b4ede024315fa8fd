/*
 * Routes Runnables to the main thread through one lazily created main-looper Handler, and offers
 * checks on which thread is running. runOnMainThread runs the work inline when already on the main
 * thread. The post methods always queue, so their work runs later even when called from the main
 * thread.
 */
package com.zaldevan.carapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class ThreadUtil {

    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MainHandlerHolder.handler.post(runnable);
        }
    }

    public static void removeFromMainThread(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance; one that has already run, or
        // that runOnMainThread ran inline, is unaffected.
        MainHandlerHolder.handler.removeCallbacks(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        MainHandlerHolder.handler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delay) {
        MainHandlerHolder.handler.postDelayed(runnable, delay);
    }

    public static void assertMainThread() {
        // A Java assert only checks when assertions are enabled; otherwise this does nothing.
        assert isMainThread();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static class MainHandlerHolder {
        private static Handler handler = new Handler(Looper.getMainLooper());
    }

    public static void setAudioThreadPriority(int tid) {
        Process.setThreadPriority(tid, Process.THREAD_PRIORITY_AUDIO);
    }

    public static void ensureMainThread(String msg) {
        // On a thread without a Looper, myLooper() is null, and the message then shows null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(msg
                    + " accessed from non-main thread" + Looper.myLooper());
        }
    }

    public static void ensureNotMainThread(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(msg
                    + " accessed from main thread" + Looper.myLooper());
        }
    }
}
