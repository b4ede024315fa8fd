/*
 * Uncaught-exception handler that first has RrcPatchManager handle the crash. It then passes the
 * exception to the wrapped handler, or exits the process with status 1 when no handler was given.
 */
package com.zaldevan.carapp.common;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.andfix.RrcPatchManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Nullable
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(@Nullable Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        RrcPatchManager.getInstance().handleCrash();

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            System.exit(1);
        }
    }
}
