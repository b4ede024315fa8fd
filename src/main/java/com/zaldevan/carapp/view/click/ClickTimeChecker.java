/*
 * Rejects a click that comes within 500 ms of the previous one, timed by the wall clock.
 */
package com.zaldevan.carapp.view.click;

import com.zaldevan.carapp.util.LogUtil;

public class ClickTimeChecker {
	private static final String TAG = "NoDoubleClickListener";
	//两次点击按钮之间的点击间隔需大于500毫秒
	private static final int MIN_CLICK_INTERVAL = 500;

	private long lastClickTime = 0;

	public boolean isAllowed() {
		/**如果两次点击事件的时间间隔大于500毫秒则允许点击，
		 *每次都记录本次点击时间*/
		boolean flag = false;
		long current_time = System.currentTimeMillis();
		LogUtil.logValue(TAG, "current_time = " + current_time + "and mLastClickTime =" + lastClickTime);
		// Exactly 500 ms is refused, and a refused tap also restarts the window, so taps every 300
		// ms keep being refused.
		if (current_time - lastClickTime > MIN_CLICK_INTERVAL) {
			lastClickTime = current_time;
			flag = true;
		} else {
			lastClickTime = current_time;
			flag = false;
		}
		return flag;
	}

	public void reset() {
		// Zero lets the next isAllowed call pass, since the current time is far above 500.
		lastClickTime = 0l;
	}
}
