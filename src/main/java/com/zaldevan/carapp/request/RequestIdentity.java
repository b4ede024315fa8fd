/*
 * Pairs a group id with a request id and matches each of them separately.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class RequestIdentity {
    @Nullable
    public String requestId;

    @Nullable
    public String groupId;

    public RequestIdentity(@Nullable String groupId, @Nullable String requestId) {
        this.groupId = groupId;
        this.requestId = requestId;
    }

    public boolean matchesGroup(@Nullable String groupId) {
        // A null stored group never matches, even when the argument is also null; otherwise
        // TextUtils.equals compares the two strings. matchesRequestId follows the same rule.
        return this.groupId != null && TextUtils.equals(groupId, this.groupId);
    }

    public boolean matchesRequestId(@Nullable String requestId) {
        return this.requestId != null && TextUtils.equals(requestId, this.requestId);
    }

    @Override
    public String toString() {
        return "[requestId:" + requestId + ", groupId:" + groupId + "]";
    }
}
