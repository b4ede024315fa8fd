package com.zaldevan.carapp.infoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app hands to its InfoC poster instead of posting it: the log host can't be
 * reached from here, so the tests read the report as the app built it.
 */
@Implements(HttpPoster.class)
public class ShadowHttpPoster {

    /** One report as handed over: its body and the address it was meant for. */
    public static class Sent {
        public final String body;
        public final String url;

        Sent(String body, String url) {
            this.body = body;
            this.url = url;
        }
    }

    public static final List<Sent> SENT = new ArrayList<>();

    @Implementation
    protected void send(LogRequest request, String url, PostCallback listener) {
        try {
            synchronized (SENT) {
                SENT.add(new Sent(new String(request.getData(), "UTF-8"), url));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
