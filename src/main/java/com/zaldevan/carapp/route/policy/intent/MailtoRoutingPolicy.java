/*
 * Handles mailto URIs by building an ACTION_VIEW intent and starting it only when some installed
 * activity can resolve it. route returns whether the intent was started.
 */
package com.zaldevan.carapp.route.policy.intent;

import android.content.Intent;
import android.net.Uri;

import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.engine.SchemeRoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.LogUtil;

public class MailtoRoutingPolicy extends SchemeRoutingPolicy {

    public MailtoRoutingPolicy() {
        this("mailto");
    }

    private MailtoRoutingPolicy(String scheme) {
        super(scheme);
    }

    @Override
    public boolean route(CustomURI customURI, RouteRequest request) {
        LogUtil.logValue("ZaldevanLog_route", scheme + " try to route to " + customURI.toString());
        final Intent mailtoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customURI.toUri().toString()));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        mailtoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no app handles mailto, and skipping startActivity then
        // avoids an ActivityNotFoundException.
        final boolean handled = mailtoIntent.resolveActivity(CarApp.getInstance().getPackageManager()) != null;
        if (handled) {
            CarApp.getInstance().startActivity(mailtoIntent);
        }
        // False means no mail app was found and nothing was launched.
        return handled;
    }
}
