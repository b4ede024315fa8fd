/*
 * Holds an Android Service alongside its InfoState; both fields start null.
 */
package com.zaldevan.carapp.infoc;

import android.app.Service;

public class ServiceHolder {
    public Service service = null;
    public InfoState state = null;
}
