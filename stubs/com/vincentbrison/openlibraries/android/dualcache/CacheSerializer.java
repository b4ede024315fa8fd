package com.vincentbrison.openlibraries.android.dualcache;

/**
 * Stand-in for DualCache 2.x's {@code CacheSerializer} (2.x is not served by any registry):
 * turns a cached object into the string that is stored, and back.
 */
public interface CacheSerializer<T> {
    T fromString(String data);

    String toString(T object);
}
