/*
 * Forwards a click to onSingleClick only when this listener's own ClickTimeChecker allows it, so
 * each listener throttles its own taps separately.
 */
package com.zaldevan.carapp.view.click;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
	@NonNull
	private final ClickTimeChecker clickGuard = new ClickTimeChecker();

	@Override
	public void onClick(View v) {
		if (clickGuard.isAllowed()) {
			onSingleClick(v);
		}
	}

	protected abstract void onSingleClick(View v);
}
