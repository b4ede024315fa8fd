/*
 * Gives the current process's name, which isMainProcess compares with the package name, and a
 * state figure that is the count of events waiting in EventQueue. The name is looked up once by
 * pid in ActivityManager's running processes, with /proc/self/cmdline as the fallback, and then
 * cached.
 */
package com.sdk.common.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The current process: its name, whether it is the app's main process (named after the package),
 * and its state, the number of events still waiting to be delivered (0 when idle).
 */
class ProcessUtils {
    /**
     * A cache that is set only when a lookup succeeds.
     */
    private static String processName;

    /**
     * A null result is not kept, so the next call tries the lookup again.
     */
    public static synchronized String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list skips to the cmdline file.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processName = info.processName;
                    return processName;
                }
            }
        }
        processName = readCmdline();
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        // An unknown (null) name compares unequal, so this gives false.
        return context.getPackageName().equals(getProcessName(context));
    }

    public static int getProcessState(Context context) {
        // 0 means no events are waiting.
        return EventQueue.size();
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // cmdline holds NUL-separated arguments, and the first one is the name; at most 256
            // bytes are read.
            byte[] buffer = new byte[256];
            // An empty file returns -1, which skips the loop and gives null.
            int n = in.read(buffer);
            int end = 0;
            while (end < n && buffer[end] != 0) {
                end++;
            }
            // Only the bytes before the first NUL form the name.
            return end > 0 ? new String(buffer, 0, end, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
