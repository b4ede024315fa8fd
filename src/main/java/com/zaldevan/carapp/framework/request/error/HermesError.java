/*
 * Marker subtype of Volley's error type with no added fields or behaviour.
 */
package com.zaldevan.carapp.framework.request.error;

import com.android.volley.VolleyError;

public class HermesError extends VolleyError {
}
