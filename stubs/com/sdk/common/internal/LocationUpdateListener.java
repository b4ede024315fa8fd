package com.sdk.common.internal;

import android.location.Location;

/**
 * Stand-in for the common SDK's {@code LocationUpdateListener} (its source is not vendored):
 * receives the fix of a OneShotLocator, or null when none can be had.
 */
public interface LocationUpdateListener {
    void onLocation(Location location);
}
