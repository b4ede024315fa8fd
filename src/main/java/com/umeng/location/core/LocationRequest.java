/*
 * Carries a callback, priority and timeout for one location request. It also serves as the
 * Comparator that orders the manager's priority queue by ascending priority.
 */
package com.umeng.location.core;

import java.util.Comparator;

public class LocationRequest implements Comparator{
	
	private int priority;
	private int timeout;
	private LocationCallback callback;
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return comparePriority((LocationRequest) lhs, (LocationRequest) rhs);
	}
	
	public int getTimeout() {
		return timeout;
	}

	public LocationCallback getCallback() {
		return callback;
	}

	public int getPriority() {
		return priority;
	}
	
	public LocationRequest(int timeout, LocationCallback callback) {
		this(0, timeout, callback);
	}

	public LocationRequest(int priority, int timeout, LocationCallback callback) {
		super();
		this.priority = priority;
		this.timeout = timeout;
		this.callback = callback;
	}

	public int comparePriority(LocationRequest lhs, LocationRequest rhs) {
		// Example: priorities 2 and 5 give -3, so 2 sorts first; the subtraction can overflow for
		// values far apart near the int limits.
		return lhs.priority - rhs.priority;
	}
}
