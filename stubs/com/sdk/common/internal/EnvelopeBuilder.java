package com.sdk.common.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the common SDK's {@code EnvelopeBuilder} (its source is not vendored): wraps a
 * header and a body into one envelope, the header completed with the app package and the build
 * time.
 */
public class EnvelopeBuilder {

    public JSONObject build(Context context, JSONObject header, JSONObject body) {
        try {
            JSONObject head = header == null ? new JSONObject() : new JSONObject(header.toString());
            head.put("package_name", context.getPackageName());
            head.put("ts", System.currentTimeMillis());
            JSONObject envelope = new JSONObject();
            envelope.put("header", head);
            envelope.put("body", body == null ? new JSONObject() : body);
            return envelope;
        } catch (JSONException e) {
            return null;
        }
    }
}
