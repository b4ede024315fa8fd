package com.zaldevan.carapp.auth.network;

import com.android.volley.VolleyError;

/**
 * exceptions when replay failed in auth failure
 */
public class AuthFailureError extends VolleyError {
}
