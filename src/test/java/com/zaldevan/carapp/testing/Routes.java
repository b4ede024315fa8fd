package com.zaldevan.carapp.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;

/** Opens pages as the app's links do. */
public final class Routes {

    private Routes() {
    }

    /** Routes the URI as the app does and returns the intent of the page it starts. */
    public static Intent routed(String uri) {
        assertTrue(uri, Router.getInstance().routeString(uri, RoutingPolicy.OpenMode.INNER));
        Intent intent = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(uri + " starts a page", intent);
        return intent;
    }
}
