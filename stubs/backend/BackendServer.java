/*
 * Stand-in for the app's backend server (api.carservice.example / apitest.carservice.example),
 * which can't be had. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that
 * serves the endpoints the app calls, in the app's JSON envelope {status, errmsg,
 * forced_message, ...}, answering from the data files in stubs/backend/data and from what the
 * app sent before (logins, favourites, submissions, ...). Images it names are served by itself,
 * and so are the hot-fix patch files (/patches/) and the web pages its links name (/pages/). It
 * also stands in for the InfoC log host (/index.php?c=userlog_collect) and the map maker's place
 * suggestion API (/place/v2/suggestion) when the app's settings point those here.
 *
 * Start: java -cp <classes>:<gson.jar> backend.BackendServer <port> [data dir]
 * In-process: BackendServer server = BackendServer.start(0); ... server.getPort(); server.stop();
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    /** One request: method, path after the app's prefix, and query plus form params. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> params;
        final Headers headers;
        /** The raw form body, as signed; null for none. */
        final String body;
        /** The query's params alone, decoded, in order. */
        final List<String[]> queryPairs;
        final Map<String, String> queryParams = new HashMap<>();

        Req(String method, String path, String query, String body, Headers headers)
                throws UnsupportedEncodingException {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.queryPairs = parseForm(query);
            this.params = new HashMap<>();
            for (String[] pair : queryPairs) {
                queryParams.put(pair[0], pair[1]);
                params.put(pair[0], pair[1]);
            }
            for (String[] pair : parseForm(body)) {
                params.put(pair[0], pair[1]);
            }
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }

        boolean has(String key) {
            String v = get(key);
            return v != null && !v.isEmpty();
        }

        int getInt(String key, int def) {
            try {
                return has(key) ? Integer.parseInt(get(key)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean isGet() {
            return "GET".equals(method);
        }

        boolean isPost() {
            return "POST".equals(method);
        }

        boolean isDelete() {
            return "DELETE".equals(method);
        }
    }

    private final HttpServer server;
    private final Api api;
    /** "METHOD path" of each API request and patch file request handled, in order. */
    private final List<String> answered = new ArrayList<>();
    private byte[] placeholder;

    private BackendServer(int port, File dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        CarData data = new CarData(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data.setImageBase("http://127.0.0.1:" + server.getAddress().getPort());
        api = new Api(data, new UserData());
        server.createContext("/", this);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 picks a free one), data from the class path. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, null);
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to point the app at, e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The SMS code last sent to the phone and not yet used, or null: what the phone would read. */
    public String smsCode(String phone) {
        return api.users.pendingSms(phone);
    }

    /** The captcha code last shown for the phone and not yet answered, or null: the picture's digits. */
    public String captchaCode(String phone) {
        return api.users.pendingCaptcha(phone);
    }

    /** The submissions of the given kinds recorded for the phone (null: any phone), newest first. */
    public List<JsonObject> submissions(String phone, String... kinds) {
        return api.users.submissionsOf(phone, kinds);
    }

    /** The InfoC reports taken in so far, each its params (crc included) decoded, in order. */
    public List<Map<String, String>> reports() {
        synchronized (api.reports) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> report : api.reports) {
                copy.add(new java.util.LinkedHashMap<>(report));
            }
            return copy;
        }
    }

    /**
     * Offers a hot-fix patch for the app version and platform (sv, os) in place of the one there
     * was: the file's bytes, and the MD5 the server states for them (given out as the version).
     */
    public void publishPatch(String sv, String os, String file, byte[] bytes, String md5) {
        api.publishPatch(sv, os, new Api.Patch(file, bytes, md5));
    }

    /**
     * "METHOD path" of each API request (refused ones too) and patch file request handled so far,
     * in order.
     */
    public List<String> answered() {
        synchronized (answered) {
            return new ArrayList<>(answered);
        }
    }

    /** "METHOD path" of each request refused so far for a signature that did not verify. */
    public List<String> refusedSignatures() {
        synchronized (api.refusedSignatures) {
            return new ArrayList<>(api.refusedSignatures);
        }
    }

    /** The parameters of the last push registration sent with this registration id, or null. */
    public Map<String, String> pushRegistration(String reg) {
        synchronized (api.users) {
            for (int i = api.users.registrations.size() - 1; i >= 0; i--) {
                Map<String, String> params = api.users.registrations.get(i);
                if (reg.equals(params.get("reg"))) {
                    return new HashMap<>(params);
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : null;
        BackendServer s = start(port, dir);
        System.out.println("[backend] listening on " + s.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholder());
                return;
            }
            if (path.startsWith("/pages/")) {
                // the web pages the app's links name: a plain page with the page's name
                String name = path.substring("/pages/".length()).replace(".html", "");
                send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                        .getBytes("UTF-8"));
                return;
            }
            if (path.startsWith("/patches/")) {
                byte[] patch = api.patchFile(path.substring("/patches/".length()));
                synchronized (answered) {
                    answered.add(ex.getRequestMethod() + " " + path);
                }
                if (patch == null) {
                    send(ex, 404, "text/plain", "no such patch".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "application/octet-stream", patch);
                }
                return;
            }
            if (path.startsWith("/captcha/")) {
                String id = path.substring("/captcha/".length()).replace(".png", "");
                String code = api.users.captchaCode(id);
                if (code == null) {
                    send(ex, 404, "text/plain", "no such captcha".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "image/png", captcha(code));
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            Req req = new Req(ex.getRequestMethod(), apiPath(path), ex.getRequestURI().getRawQuery(),
                    body.length > 0 ? new String(body, "UTF-8") : null, ex.getRequestHeaders());
            System.out.println("[backend] " + req.method + " " + req.path + " " + req.params);
            JsonObject out = api.handle(req);
            synchronized (answered) {
                answered.add(req.method + " " + req.path);
            }
            if (out == null) {
                send(ex, 404, "application/json; charset=UTF-8",
                        Api.error(404, "no such endpoint: " + req.path).toString().getBytes("UTF-8"));
                return;
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies == null || !cookies.toString().contains("laravel_session=")) {
                ex.getResponseHeaders().add("Set-Cookie",
                        "laravel_session=" + api.users.randomHex(16) + "; Path=/; HttpOnly");
            }
            send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    Api.error(500, String.valueOf(e)).toString().getBytes("UTF-8"));
        }
    }

    /**
     * The path after whatever prefix the app puts before its API paths: everything after the
     * last "/v4", or the token path itself.
     */
    static String apiPath(String path) {
        if (path.endsWith("/get_secret_token")) {
            return "/get_secret_token";
        }
        int v = path.lastIndexOf("/v4/");
        String p = v >= 0 ? path.substring(v + 3) : path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** Decoded key/value pairs of a form-encoded text, in order. */
    static List<String[]> parseForm(String text) throws UnsupportedEncodingException {
        List<String[]> pairs = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            pairs.add(new String[]{key, value});
        }
        return pairs;
    }

    static String formEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** One plain grey picture stands for every car, banner and splash image. */
    private synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE0E0E0));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            placeholder = png(img);
        }
        return placeholder;
    }

    /** The captcha picture: its code drawn in dark digits on a light ground. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F4F4));
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        for (int i = 0; i < code.length(); i++) {
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 36 + (i % 2 == 0 ? 0 : -4));
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
