/*
 * Caches resources by integer id and builds each missing entry through the subclass's create
 * method. Entries are kept in access order, so iteration starts with the least recently used
 * entry. When the cache is full, a batch of the oldest entries is evicted before the new one is
 * stored. Both get and put are synchronized on the instance.
 */
package com.zaldevan.carapp.stringcache;

import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU资源封装，底层用LinkedHashMap实现
 *
 * @param <T> 资源类型
 */
public abstract class LruResourceCache<T> {
    private static final int DEFAULT_MIN_REMOVE_SIZE = 5;

    private final LinkedHashMap<Integer, T> cache;
    private final int maxSize;
    private final int minRemoveSize;

    public LruResourceCache(int maxCacheResourceSize, int minRemoveSize) {
        // Passing true as the third argument gives access order, so each get moves an entry to the
        // end and the iterator starts at the oldest one.
        cache = new LinkedHashMap<>(0, 0.75f, true);
        // The maximum must be strictly greater than the batch size, and both must be positive.
        // Otherwise the constructor throws.
        if (maxCacheResourceSize <= minRemoveSize) {
            throw new RuntimeException("maxCacheResourceSize must greater than minRemoveSize");
        }
        if (minRemoveSize <= 0 || maxCacheResourceSize <= 0) {
            throw new RuntimeException("minRemoveSize and maxCacheResourceSize must greater than 0");
        }
        maxSize = maxCacheResourceSize;
        this.minRemoveSize = minRemoveSize;
    }

    public LruResourceCache(int maxCacheResourceSize) {
        this(maxCacheResourceSize, DEFAULT_MIN_REMOVE_SIZE);
    }

    protected abstract T create(int resId);

    @Nullable
    public synchronized T get(int resId) {
        // A null result from create is never stored, so the same id calls create again on its next
        // lookup.
        T result = cache.get(resId);
        if (result == null) {
            result = create(resId);
            put(resId, result);
        }
        return result;
    }

    private synchronized void put(int id, @Nullable T resource) {
        if (resource != null) {
            int count = 0;
            // With a maximum of 30 and a batch of 5, a full cache drops its 5 least recently used
            // entries down to 25, then stores the new one for 26.
            if (cache.size() >= maxSize) {
                Iterator<Map.Entry<Integer, T>> iterator = cache.entrySet().iterator();
                // The post-increment limits the loop to at most minRemoveSize removals, and
                // hasNext stops it earlier if fewer entries exist.
                while (iterator.hasNext() && count++ < minRemoveSize) {
                    iterator.next();
                    iterator.remove();
                }
            }

            // After eviction the size is always below the maximum, so this check only holds the
            // size cap in place.
            if (cache.size() < maxSize) {
                cache.put(id, resource);
            }
        }
    }

    @Override
    public String toString() {
        return "current map = {" + join(",", cache.values()) + "}";
    }

    private String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = tokens.iterator();
        if (it.hasNext()) {
            sb.append(it.next());
            while (it.hasNext()) {
                sb.append(delimiter);
                sb.append(it.next());
            }
        }
        return sb.toString();
    }

}
