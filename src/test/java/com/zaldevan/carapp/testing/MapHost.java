package com.zaldevan.carapp.testing;

import com.zaldevan.carapp.ui.TestCarApp;

/**
 * The app asks the map maker's host (api.map.baidu.com) for place suggestions; in tests that
 * plain-HTTP request goes through the backend stand-in as a proxy, which answers it. Local
 * addresses and the app's other (*.example) hosts stay direct.
 */
public final class MapHost {

    private MapHost() {
    }

    public static void useBackend() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(TestCarApp.backend().getPort()));
        // the app's other outside hosts (statistics, pages) stay as they are
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|*.example");
    }

    public static void reset() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }
}
