/*
 * Sends a LogRequest's data as an HTTP POST on a background worker and reports the outcome to the
 * request's own ResponseCallback and to a PostCallback listener. send checks the priority, wraps
 * the work in a PostThread and hands it to one shared pool, and the thread's run simply calls
 * post. post opens the connection, sets timeouts and method, gzips the body when CommonBase
 * reports the app installed, writes it, reads the short reply and parses it as a PostResult whose
 * isSucess decides success. Diagnostic logging only happens when CommonBase reports wifi.
 */
package com.zaldevan.carapp.infoc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zaldevan.carapp.cache.CommonBase;
import com.zaldevan.carapp.util.JsonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Http Poster
 */
public class HttpPoster implements Poster {

  	private static final String TAG = "HttpPoster";
    /**
     * One core thread, at most five, idle extras dropped after 60 s. Because the
     * LinkedBlockingQueue is unbounded, the pool never grows past the core thread, so queued posts
     * run one at a time in submission order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5,
            60000L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    @Override
    public void send(LogRequest request, String url, PostCallback listener) {

        if (CommonBase.getInstance().isWifi()) {
            Log.e("KInfoc", "HttpPoster try send: url->" + url);
        }
        // Only priorities from PRIORITY_LOW (-1) to PRIORITY_HIGH (1) inclusive are accepted.
        // Any other value throws on the caller's thread before anything is queued.
        if (request.getPriority() < ControlConfig.PRIORITY_LOW ||
                request.getPriority() > ControlConfig.PRIORITY_HIGH) {
            throw new RuntimeException("server priority is out of range");
        }

        Thread thread = new PostThread(request, url, listener);
        if (executor == null) {
            if (CommonBase.getInstance().isWifi()) {
                Log.e("KInfoc", "HttpPoster send: no thread pool, url->" + url);
            }
            thread.start();
        } else {
            if (CommonBase.getInstance().isWifi()) {
                Log.e("KInfoc", "HttpPoster send: run in thread pool: url->" + url);
            }
            // The PostThread is used only as a Runnable here: a pool worker calls its run method,
            // and the thread object itself is never started.
            executor.submit(thread);
        }

    }

    /**
     * Carries one request, its target URL and its listener from send to post.
     */
    private class PostThread extends Thread {
        private final LogRequest request;
        private final String url;
        private final PostCallback listener;

        private PostThread(LogRequest request, String url, PostCallback listener) {
            this.url = url;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            if(CommonBase.getInstance().isWifi()){
                Log.e("KInfoc", "HttpPoster HttpPostConnectionThread run: url->" + url);
            }
            post(request, url, listener);
        }
    }

    /**
     * Returns null on a malformed URL or an IO error while opening. No network traffic happens
     * yet, because connecting is deferred until the body or reply is accessed.
     */
    @Nullable
    private HttpURLConnection openConnection(String url) {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if(CommonBase.getInstance().isWifi()){
               Log.e("KInfoc", "HttpPoster httpPost(): url->" + url + " url is not valid");
            }
            return null;
        }
        HttpURLConnection uc;
        try {
            uc = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            if(CommonBase.getInstance().isWifi()){
                Log.e("KInfoc", "HttpPoster httpPost(): url->" + url + ", encounter IO error......");
            }
            return null;
        }
        // Applies the process-wide redirect default to this connection explicitly.
        uc.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return uc;
    }

    private void configureRequest(@NonNull HttpURLConnection urlConnection) throws ProtocolException {
        // Connect and read each time out after 60 000 ms, so a stalled server holds a pool worker
        // for up to about two minutes.
        urlConnection.setConnectTimeout(60 * 1000);
        urlConnection.setReadTimeout(60 * 1000);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
    }

    /**
     * With null data nothing is written and no headers are set. The Content-Encoding header is
     * added only when the bytes were gzipped by post, so the header always matches the body.
     */
    private static void writeBody(@NonNull HttpURLConnection uc, @Nullable byte[] data,
                                  boolean shouldCompress) throws IOException, com.android.volley.AuthFailureError {
        if (data != null) {
            uc.setDoOutput(true);
            uc.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (shouldCompress) {
                uc.addRequestProperty("Content-Encoding", "gzip");
            }
            DataOutputStream ppp = new DataOutputStream(uc.getOutputStream());
            ppp.write(data);
            ppp.close();
        }
    }

    public boolean post(LogRequest request, String url, PostCallback listener) {
        boolean result = false;
        // A single flag drives both the gzip step below and the Content-Encoding header in
        // writeBody.
        boolean shouldCompress = CommonBase.getInstance().isInstalled();
        if (CommonBase.getInstance().isWifi()) {
            Log.e("KInfoc", "HttpPoster httpPost(): url->" + url + " shouldCompress->" + shouldCompress);
        }
        HttpURLConnection uc = openConnection(url);
        // An unparsable URL or a failed open returns false here after notifying the request
        // callback with null and the listener of the failure.
        if (uc == null) {
            ResponseCallback failCallback = request.getCallback();
            if (failCallback != null) {
                failCallback.onResult(null);
            }
            if (listener != null) {
                listener.onFailure(request);
            }
            return result;
        }
        PostResult postResult = null;
        try {
            configureRequest(uc);
            byte[] data = request.getData();
            if (shouldCompress) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // Compresses the request's original bytes, so data is replaced by the gzip output,
                // e.g. a 1000-byte payload might become 300 bytes.
                InfoUtil.gzipStream(new ByteArrayInputStream(request.getData()), bout);
                data = bout.toByteArray();
                if (CommonBase.getInstance().isWifi()) {
                    Log.e("KInfoc", "HttpPoster after compress, " + request.getData().length
                            + "->" + data.length);
                }
            }
            writeBody(uc, data, shouldCompress);
            //get and prase the return value of server
            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            char temp[] = new char[100];
            // clear the buffer so unread slots stay zero
            for(int i = 0; i< temp.length ; i++){
                temp[i] = 0;
            }
            in.read(temp, 0, temp.length);
            in.close();
            String res = InfoUtil.charsToString(temp);
            if (CommonBase.getInstance().isWifi()) {
                Log.e("KInfoc", "HttpPoster httpPost(): res->" + res);
            }
            postResult = JsonUtil.fromJson(res, PostResult.class, false);

            // A null postResult, from an unparsable reply, counts as failure just like an explicit
            // unsuccessful result.
            if (postResult != null && postResult.isSucess()) {
                result = true;
                if (CommonBase.getInstance().isWifi()) {
                    Log.e("KInfoc", "HttpPoster httpPost(): success");
                }
            } else {
                if (CommonBase.getInstance().isWifi()) {
                    Log.e("KInfoc", "HttpPoster httpPost(): fail");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, releasing the connection before any callback runs.
            uc.disconnect();
        }

        // The request callback receives the parsed result, or null if an exception came before
        // parsing. The listener gets exactly one of onSuccess or onFailure.
        ResponseCallback callback = request.getCallback();
        if (callback != null) {
            callback.onResult(postResult);
        }
        if (listener != null) {
            if (result) {
                listener.onSuccess(request);
            } else {
                listener.onFailure(request);
            }
        }
        return result;
    }
}
