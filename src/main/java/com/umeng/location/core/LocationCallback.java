/*
 * Receives the result of one queued location request; the manager calls it from a handler on the
 * main looper.
 */
package com.umeng.location.core;

public interface LocationCallback {

    public void onLocationResult(LocationResult result);
}
