/*
 * Shows and hides the soft keyboard and switches a window's soft-input adjust mode, remembering
 * the last mode applied in the static currentMode shared by all windows. hideSoftInput with a
 * callback runs it once, either when the input method reports back or after 500 ms, whichever
 * comes first. Delayed mode changes are queued per window as WindowModeTask entries in
 * pendingTasks, and any newer immediate or delayed request for the same window cancels them. init
 * must run before the callback or delayed paths, because they post to mainHandler, which stays
 * null until init assigns it.
 */
package com.zaldevan.carapp.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.zaldevan.carapp.ui.CarApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoftInputUtils {

    private static Context appContext;

    private static Handler mainHandler;

    /**
     * Starts as ADJUST_RESIZE and tracks only modes set through setSoftInputMode, not flags
     * applied to a window by other means.
     */
    private static SoftInputMode currentMode;

    private static List<WindowModeTask> pendingTasks;

    public enum SoftInputMode {
        // layout will be adjusted while the soft input panel popping up.
        ADJUST_RESIZE,

        // layout stays fixed even when the soft input panel popping up
        ADJUST_NOTHING,

        // used instead of ADJUST_NOTHING below API 11
        ADJUST_PAN
    }

    static {
        appContext = CarApp.getInstance();
        currentMode = SoftInputMode.ADJUST_RESIZE;
        pendingTasks = new ArrayList<WindowModeTask>(1);
    }

    public static void init(Context appContext) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Show soft keyboard
     *
     * @param view The VIEW showing the soft keyboard
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hide soft keyboard
     *
     * @param view The VIEW showing the soft keyboard
     */
    public static void hideSoftInput(View view) {
        hideSoftInput(view, null);
    }

    /**
     * Hide soft keyboard and run a task after the keyboard is hidden
     *
     * @param view     the VIEW showing the soft keyboard, also used as TOKEN
     * @param afterRun the task need to run after the input method is
     *                 hidden, finished or time out (500ms)
     */
    public static void hideSoftInput(View view, Runnable afterRun) {
        ResultReceiver receiver = null;
        if (view != null) {
            if (afterRun != null) {
                // OnceRunnable lets both the receiver and the 500 ms timeout call it while the
                // task runs just once; both run on the main looper, so the plain hasRun flag needs
                // no locking.
                final OnceRunnable once = new OnceRunnable(afterRun);
                receiver = new ResultReceiver(mainHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // The input method answered first, so the pending timeout is cancelled
                        // before the task runs.
                        mainHandler.removeCallbacks(once);
                        once.run();
                    }
                };
                mainHandler.postDelayed(once, 500);
            }
            IBinder windowToken = view.getWindowToken();
            // A view detached from its window has no token, so nothing is hidden and afterRun runs
            // only when the 500 ms timeout fires; with a null view, afterRun is never run.
            if (windowToken != null) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(windowToken, 0, receiver);
            }
        }
    }

    public static boolean setSoftInputMode(Window window, SoftInputMode mode) {
        // Any queued delayed change for this window is cancelled first, so an immediate call
        // always wins over an earlier delayed one.
        removePendingTasks(window);
        if (mode == SoftInputMode.ADJUST_RESIZE) {
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (mode == SoftInputMode.ADJUST_PAN) {
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (mode == SoftInputMode.ADJUST_NOTHING) {
            // Below API 11 ADJUST_NOTHING is refused: false is returned and currentMode keeps its
            // old value.
            if (Build.VERSION.SDK_INT < 11) {
                return false;
            }
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        currentMode = mode;
        return true;
    }

    public static boolean setDefaultSoftInputMode(Window window) {
        SoftInputMode mode;
        if (Build.VERSION.SDK_INT < 11) {
            mode = SoftInputMode.ADJUST_PAN;
        } else {
            mode = SoftInputMode.ADJUST_NOTHING;
        }
        return setSoftInputMode(window, mode);
    }

    public static SoftInputMode getSoftInputMode() {
        return currentMode;
    }

    public static void setSoftInputModeDelayed(Window window, SoftInputMode mode) {
        removePendingTasks(window);
        WindowModeTask task = new WindowModeTask(window, mode);
        addPendingTask(task);
        // Running the task calls setSoftInputMode, whose removePendingTasks call drops the task
        // from pendingTasks, so each entry leaves the list when it runs or is cancelled.
        mainHandler.postDelayed(task, 500);
    }

    /**
     * Both list helpers are synchronized on the class because pendingTasks is a plain ArrayList
     * shared by every caller.
     */
    private synchronized static void addPendingTask(WindowModeTask task) {
        pendingTasks.add(task);
    }

    private synchronized static void removePendingTasks(Window window) {
        Iterator<WindowModeTask> iter = pendingTasks.iterator();
        while (iter.hasNext()) {
            WindowModeTask t = iter.next();
            // Tasks are matched by Window identity; each match is both unposted from mainHandler
            // and removed from the list.
            if (t.window == window) {
                mainHandler.removeCallbacks(t);
                iter.remove();
            }
        }
    }

    private static class WindowModeTask implements Runnable {
        public Window window;

        public SoftInputMode mode;

        public WindowModeTask(Window window, SoftInputMode mode) {
            super();
            this.window = window;
            this.mode = mode;
        }

        @Override
        public void run() {
            setSoftInputMode(window, mode);
        }
    }

    private static class OnceRunnable implements Runnable {
        private final Runnable delegate;

        private boolean hasRun;

        OnceRunnable(Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            if (!hasRun) {
                delegate.run();
                hasRun = true;
            }
        }
    }
}
