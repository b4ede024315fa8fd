/*
 * Implements press-back-twice-to-exit using one process-wide timestamp shared by all callers.
 */
package com.zaldevan.carapp.util;

import com.zaldevan.carapp.R;

public class BackPressUtil {

    private static final int BACK_PRESS_INTERVAL_MS = 2000;

    private static long lastBackPressTime = 0;

    /**
     * 包装处理返回键点击事件，在短时间内点击两次可退出应用
     *
     * @return 是否应退出应用
     */
    public static boolean handleBackPress() {
        long curTime = System.currentTimeMillis();
        // Only a press within 2000 ms of the last recorded one exits, and a true result leaves the
        // timestamp unchanged, so presses at 0, 1500 and 4000 ms return false, true, false.
        if (curTime - lastBackPressTime > BACK_PRESS_INTERVAL_MS) {
            ToastUtil.showToast(R.string.back_press_exit_tip);
            lastBackPressTime = curTime;
            return false;
        }
        return true;
    }

}
