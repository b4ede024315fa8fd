package com.zaldevan.carapp.testing;

import com.zaldevan.carapp.auth.network.AuthenticateManager;

import java.util.concurrent.Callable;

/**
 * The request chain is process-wide while each test boots a new app: a test must not end with
 * the app's secret-token fetch in flight, or the next test's requests wait for it forever.
 */
public final class Requests {

    private Requests() {
    }

    /** Waits until the app's secret-token fetch has come back. */
    public static void settle() {
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthenticateManager.getInstance().getSecretToken().length() > 0;
            }
        });
    }
}
