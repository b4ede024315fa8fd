/*
 * Sends ApiUrls requests to an in-process JDK HttpServer on a free loopback port and checks both
 * what the server received and what reached the caller. setUp starts the server, whose handler
 * records every request in a shared list and answers by path (the secret token, a feedback reply
 * with a session cookie and a counting id, or a 500 for anything else), then points ApiUrls at it
 * and clears AuthenticateManager's token; tearDown restores the address property, clears the token
 * again and stops the server. ChainApp sets only the CarApp instance and the device info. The
 * helpers poll the looper, filter recorded requests, decode forms, read headers case-insensitively
 * and recompute the HMAC-SHA256 the client should send.
 */
package com.zaldevan.carapp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaldevan.carapp.auth.network.AuthenticateManager;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.request.ParamsEncoder;
import com.zaldevan.carapp.ui.CarApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rx.Subscriber;

/**
 * A request made through ApiUrls goes through RequestSender, HermesRequest and Volley to a local
 * server and back to the caller's callback, with the token, signature, cookie and common
 * parameters the code builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiUrlsRequestTest.ChainApp.class)
public class ApiUrlsRequestTest {

    /**
     * The handler returns this from /get_secret_token, and hmac() uses it as the key to check the
     * client's signatures.
     */
    private static final String SECRET_TOKEN = "test-secret-token";
    /**
     * Set as a cookie on every feedback reply; the second feedback request must send it back.
     */
    private static final String SESSION = "sess-1";

    /**
     * Sets up only what the network chain reads from the process (the CarApp instance and the
     * device info), not the rest of CarApp's start-up work.
     */
    public static class ChainApp extends CarApp {
        @Override
        public void onCreate() {
            try {
                // CarApp's static instance field is set through reflection so getInstance returns
                // this app while the rest of CarApp's onCreate is skipped.
                Field instance = CarApp.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, this);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The permission is granted before refresh runs, so the refresh sees it as held.
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            DeviceInfo.getInstance().refresh();
        }
    }

    /** What the server saw of one request. */
    private static class Recorded {
        /**
         * These fields are filled on the server's thread; query and body are kept decoded or as
         * UTF-8 text so checks compare plain values.
         */
        String method;
        String path;
        Map<String, String> query;
        Map<String, List<String>> headers;
        String body;
    }

    /** Response with one field beyond the envelope. */
    public static class EchoResponse extends BaseResponse {
        public int feedback_id;
    }

    private HttpServer server;
    private String previousBase;
    /**
     * Written by the server thread and read by the test thread; every access synchronizes on the
     * list itself.
     */
    private final List<Recorded> recorded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back when the base URL is built; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Recorded r = new Recorded();
                r.method = exchange.getRequestMethod();
                r.path = exchange.getRequestURI().getPath();
                r.query = decodeForm(exchange.getRequestURI().getRawQuery());
                r.headers = new HashMap<String, List<String>>(exchange.getRequestHeaders());
                r.body = readAll(exchange.getRequestBody());
                // The handler runs on the server's own thread, so the add is guarded by the same
                // lock as the reads in requestsTo.
                synchronized (recorded) {
                    recorded.add(r);
                }
                int code;
                String json;
                if ("/get_secret_token".equals(r.path)) {
                    code = 200;
                    json = "{\"status\":0,\"secret_token\":\"" + SECRET_TOKEN + "\"}";
                } else if ("/v4/user/feedback".equals(r.path)) {
                    code = 200;
                    // countOf already includes this request, because it was recorded above, so the
                    // first feedback gets 31 and the second 32.
                    json = "{\"status\":0,\"errmsg\":\"ok\",\"feedback_id\":" + (30 + countOf(r.path)) + "}";
                    exchange.getResponseHeaders().add("Set-Cookie", "laravel_session=" + SESSION + "; path=/");
                } else {
                    // Every other path, such as the browse URL, gets a 500 whose body holds
                    // "boom", which the error test looks for.
                    code = 500;
                    json = "{\"status\":500,\"errmsg\":\"boom\"}";
                }
                byte[] bytes = json.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
                // The exact length is sent, so the client knows where the body ends.
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // An earlier test in this JVM may have pointed the address at the backend stand-in and
        // left the token of that server in the process-wide AuthenticateManager: start as a fresh
        // process does, with this server's address and no token.
        previousBase = System.getProperty(ApiUrls.API_BASE_PROPERTY);
        System.setProperty(ApiUrls.API_BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // The property is set before refreshUrls, which rebuilds the URLs; in the other order the
        // URLs would keep the previous address.
        ApiUrls.refreshUrls();
        // With an empty token and no refresh marked in progress, the first request must fetch a
        // new token from this server.
        setField(AuthenticateManager.getInstance(), "secretToken", "");
        setField(AuthenticateManager.getInstance(), "refreshing", false);
    }

    @After
    public void tearDown() throws Exception {
        if (previousBase == null) {
            System.clearProperty(ApiUrls.API_BASE_PROPERTY);
        } else {
            System.setProperty(ApiUrls.API_BASE_PROPERTY, previousBase);
        }
        ApiUrls.refreshUrls();
        // Clearing the token again keeps this server's token from carrying into a later test that
        // talks to a different server.
        setField(AuthenticateManager.getInstance(), "secretToken", "");
        server.stop(0);
    }

    /**
     * Only fields declared on the target's own class are found; an inherited field throws
     * NoSuchFieldException.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void postReachesServerSignedAndCallbackGetsParsedResponse() throws Exception {
        assertTrue(ApiUrls.feedbackUrl.startsWith("http://127.0.0.1:"));

        final List<EchoResponse> results = new ArrayList<>();
        final List<RequestError> errors = new ArrayList<>();
        // Counts answers, not onFinish: a request held until the secret token arrives is
        // finished once when held and once more after its replay.
        final int[] answered = {0};
        ApiCallback<EchoResponse> callback = new ApiCallback<EchoResponse>() {
            @Override
            public void onSuccess(@Nullable EchoResponse result) {
                results.add(result);
                answered[0]++;
            }

            @Override
            public void onError(@NonNull RequestError error) {
                errors.add(error);
                answered[0]++;
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("content", "车况很好 & 价格合适");
        params.put("car_id", "42");
        // The clock in seconds from the send to the answer: the JVM's, or Robolectric's when the
        // app's classes are instrumented (their System.currentTimeMillis is then its uptime).
        long sentFrom = System.currentTimeMillis() / 1000;
        long upFrom = SystemClock.uptimeMillis() / 1000;
        ApiUrls.request(ApiUrls.feedbackUrl, params, callback, 1);
        // Blocks until one answer arrives; the token fetch and the post both have to finish first.
        idleUntil(answered, 1);
        long sentTo = System.currentTimeMillis() / 1000;
        long upTo = SystemClock.uptimeMillis() / 1000;

        assertTrue(errors.isEmpty());
        assertEquals(1, results.size());
        assertNotNull(results.get(0));
        assertEquals(0, results.get(0).status);
        assertEquals("ok", results.get(0).errmsg);
        assertEquals(31, results.get(0).feedback_id);

        // The same caller sends again; this one carries the session cookie of the first response.
        ApiUrls.request(ApiUrls.feedbackUrl, new HashMap<String, String>(), callback, 1);
        idleUntil(answered, 2);
        assertEquals(2, results.size());
        assertEquals(32, results.get(1).feedback_id);

        List<Recorded> posts = requestsTo("/v4/user/feedback");
        assertEquals(2, posts.size());
        Recorded post = posts.get(0);
        assertEquals("POST", post.method);

        // Body: the caller's params plus the timestamp, form encoded.
        Map<String, String> body = decodeForm(post.body);
        assertEquals("车况很好 & 价格合适", body.get("content"));
        assertEquals("42", body.get("car_id"));
        long timestamp = Long.parseLong(body.get("timestamp"));
        assertTrue(body.get("timestamp"), (timestamp >= sentFrom && timestamp <= sentTo)
                || (timestamp >= upFrom && timestamp <= upTo));

        // Signature: the secret header is the HMAC of the body under the token the server gave.
        assertEquals(hmac(SECRET_TOKEN, post.body), header(post, "secret"));

        // Common params in the query.
        assertEquals("android", post.query.get("os"));
        assertEquals(Build.MODEL, post.query.get("mb"));
        assertEquals(Build.VERSION.RELEASE, post.query.get("ov"));
        assertEquals(DeviceInfo.getInstance().getUuid(), post.query.get("uuid"));
        assertNotNull(DeviceInfo.getInstance().getUuid());
        // Only the presence of these keys is checked, since their values come from the device and
        // the build.
        for (String key : new String[]{"city", "sv", "device_id", "channel", "ss", "fr"}) {
            assertTrue("query lacks " + key, post.query.containsKey(key));
        }

        String cookie = header(posts.get(1), "Cookie");
        assertNotNull(cookie);
        assertTrue(cookie, cookie.startsWith("laravel_session=" + SESSION));
    }

    @Test
    public void httpErrorReachesSubscriberAsRequestError() throws Exception {
        final List<BaseResponse> items = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        final int[] done = {0};

        // A LinkedHashMap keeps start before rows, so the string encoded here for the expected
        // signature lists the pairs in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("start", "0");
        params.put("rows", "10");
        // The browse path falls into the handler's 500 branch.
        ApiUrls.request(ApiUrls.browseUrl, params, "browse_test", 0, BaseResponse.class)
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        done[0]++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        errors.add(e);
                        done[0]++;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        items.add(response);
                    }
                });
        // The counter rises on onCompleted or onError, so one final event of either kind ends the
        // wait.
        idleUntil(done, 1);

        assertTrue(items.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof RequestError);
        RequestError error = (RequestError) errors.get(0);
        assertNotNull(error.getException());
        // The error keeps the HTTP response, so its status and body can be checked after the
        // request fails.
        assertNotNull(error.getException().networkResponse);
        assertEquals(500, error.getException().networkResponse.statusCode);
        assertTrue(new String(error.getException().networkResponse.data, "UTF-8").contains("boom"));

        List<Recorded> gets = requestsTo("/v4/user/browse");
        assertFalse(gets.isEmpty());
        Recorded get = gets.get(0);
        assertEquals("GET", get.method);
        // A GET carries the caller's params in the query, signed there and in the header.
        assertEquals("0", get.query.get("start"));
        assertEquals("10", get.query.get("rows"));
        // For a GET the signed text is the caller's params encoded with ParamsEncoder, and the
        // same value must appear both in the query and in the header.
        String expected = hmac(SECRET_TOKEN, new String(ParamsEncoder.encodeParams(params, "UTF-8"), "UTF-8"));
        assertEquals(expected, get.query.get("secret"));
        assertEquals(expected, header(get, "secret"));
        assertEquals("android", get.query.get("os"));
        // A GET sends no body, so readAll returns an empty string.
        assertEquals("", get.body);
    }

    private void idleUntil(int[] counter, int target) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds: each round idles the main looper so
        // callbacks posted to it run, then sleeps so the network threads can move on; the loop
        // stops as soon as the target is reached.
        for (int i = 0; i < 400 && counter[0] < target; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // If the counter never reaches the target, the test fails here with this message.
        assertEquals("callback did not arrive in time", target, counter[0]);
    }

    private int countOf(String path) {
        return requestsTo(path).size();
    }

    private List<Recorded> requestsTo(String path) {
        List<Recorded> result = new ArrayList<>();
        synchronized (recorded) {
            for (Recorded r : recorded) {
                if (path.equals(r.path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    @Nullable
    private static String header(Recorded r, String name) {
        for (Map.Entry<String, List<String>> e : r.headers.entrySet()) {
            // Header names are matched ignoring case, as HTTP treats them; null keys and empty
            // value lists are skipped, and only the first value is returned.
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static Map<String, String> decodeForm(@Nullable String form) throws IOException {
        Map<String, String> result = new HashMap<>();
        // A request with no query string gives a null raw query, which decodes to an empty map.
        if (form == null) {
            return result;
        }
        // Empty pairs from doubled ampersands are skipped, and a pair without an equals sign maps
        // to "", so "a=1&&b" becomes a=1 and b="".
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns + into a space, which is how "车况很好 & 价格合适" comes back intact
            // from the form.
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until read returns -1 at the end of the stream, then decodes the collected bytes
        // as UTF-8 in one pass.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Each byte is masked to 0–255 and written as two lowercase hex digits, so the 32-byte
            // digest becomes 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
