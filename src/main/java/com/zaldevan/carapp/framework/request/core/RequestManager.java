/*
 * Tracks live requests by id so they can be looked up, removed, or canceled one at a time or by
 * group. Every method synchronizes on the manager, so no two threads touch the map at once. Nested
 * calls, such as cancelById calling getById and removeById, reenter the same lock. Canceling sets
 * the request's flag and drops the request from the map.
 */
package com.zaldevan.carapp.framework.request.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.request.RequestIdentity;
import com.zaldevan.carapp.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestManager {

    private static final String TAG = "Hermes_request_manager";

    private Map<String, HermesRequest> requests = new HashMap<>();

    public synchronized void add(@NonNull HermesRequest request) {
        LogUtil.logValue(TAG, "Add request " + request.toString());

        // A request whose id is already present replaces the older entry, so requests still on the
        // default id share one slot.
        requests.put(request.getId(), request);
    }

    public synchronized void removeById(String id) {
        LogUtil.logValue(TAG, "Remove request " + id);

        requests.remove(id);
    }

    public synchronized void remove(@NonNull HermesRequest request) {
        LogUtil.logValue(TAG, "Remove request " + request.toString());

        requests.remove(request.getId());
    }

    public synchronized void cancelById(@Nullable String id) {
        LogUtil.logValue(TAG, "Cancel request by id: " + id);

        HermesRequest request = getById(id);
        if (request != null) {
            // An already canceled request returns early and is left in the map.
            if (request.isCanceled()) {
                return;
            }

            request.cancel();
            removeById(id);
        }
    }

    public synchronized void cancelByGroup(@Nullable String group) {
        LogUtil.logValue(TAG, "Cancel request by group:" + group);

        // Removal goes through the iterator so the loop does not hit a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, HermesRequest>> it = requests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, HermesRequest> entry = it.next();
            HermesRequest request = entry.getValue();
            RequestIdentity identity = request != null ? request.getTag() : null;

            // Requests without a tag are never matched.
            if (request != null && identity != null) {
                if (identity.matchesGroup(group)) {
                    LogUtil.logValue(TAG, "Cancel request by group: " + group + ", id: " + request.getId());

                    request.cancel();
                    it.remove();
                }
            }
        }
    }

    @Nullable
    public synchronized HermesRequest getById(String id) {
        return requests.get(id);
    }
}
