/*
 * Volley request whose result is the raw response body. `parseNetworkResponse` builds the cache
 * entry from the headers, and `deliverResponse` hands the bytes to the listener through
 * `deliverBytes`.
 */
package com.zaldevan.carapp.net.bytes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaldevan.carapp.request.ParamsEncoder;

public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    
    @Override
    protected void deliverResponse(byte[] response) {
        // Goes through `deliverBytes`, so a subclass can change delivery by overriding that
        // method.
        deliverBytes(response);
    }

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public ByteArrayRequest(String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener) {
        // Convenience form that sends a GET.
        this(Method.GET, url, listener, errorListener);
    }
    
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // When `ParamsEncoder.checkResponseHeaders` accepts the headers, this request is marked
        // not to be cached. The cache entry is still parsed from those headers.
        if (ParamsEncoder.checkResponseHeaders(response.headers)) {
            setShouldCache(false);
        }
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverBytes(byte[] parseResult) {
        listener.onResponse(parseResult);
    }
}
