/*
 * Kind of page a TrackEvent comes from, used by EventTracker to pick its tracking.
 */
package com.zaldevan.carapp.common.tracker;

public enum PageType {
    SPLASH,
    DETAIL
}
