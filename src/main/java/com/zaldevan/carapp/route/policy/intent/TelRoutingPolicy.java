/*
 * Handles tel URIs with an ACTION_DIAL intent, which opens a dialer with the number filled in but
 * places no call. The intent is started only when some activity resolves it, and route returns
 * whether it was started.
 */
package com.zaldevan.carapp.route.policy.intent;

import android.content.Intent;
import android.net.Uri;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.SchemeRoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

public class TelRoutingPolicy extends SchemeRoutingPolicy {

    public TelRoutingPolicy() {
        this("tel");
    }

    private TelRoutingPolicy(String scheme) {
        super(scheme);
    }

    @Override
    public boolean route(CustomURI customURI, RouteRequest request) {
        LogUtil.logValue("ZaldevanLog_route", scheme + " try to route to " + customURI.toString());
        final Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(customURI.toUri().toString()));
        // The new-task flag is needed because the start goes through the application context.
        telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no dialer installed resolveActivity gives null, so nothing is started and false is
        // returned.
        final boolean handled = telIntent.resolveActivity(CarApp.getInstance().getPackageManager()) != null;
        if (handled) {
            CarApp.getInstance().startActivity(telIntent);
        }
        return handled;
    }
}
