/*
 * Serves location requests through a singleton. submitRequest queues a request and wakes the three
 * worker threads. A worker takes the request, fetches a JSON string from a network location client
 * loaded by reflection, and posts it with the request to a handler on the main looper. The handler
 * parses the string with LocationParser, wraps the coordinates in a LocationPoint inside a
 * LocationResult, and calls the request's callback. The volatile running flag is shared with the
 * workers and stops their loops. destroy acts only when the queue is empty.
 */
package com.umeng.location.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sdk.location.util.log.Logger;
import com.sdk.location.util.log.Logger2;

import java.lang.reflect.Method;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocationManager {

    private static final int THREAD_COUNT = 3;

    private static LocationManager instance = null;
    private Context context;

    /**
     * Passed to the client's setApiKey right after the client is constructed.
     */
    private String apiKey = "YOUR_AMAP_API_KEY";

    private static final String KEY_LOC_RES = "loc_res";

    /**
     * Read by the worker threads on every loop pass; destroy sets it to false so each worker exits
     * after its current poll or wait.
     */
    private volatile boolean running = true;
    private LocationWorker[] workers = new LocationWorker[THREAD_COUNT];

    private LocationHandler handler;
    private LocationParser parser;

    private Class<?> clientClass;
    private Object clientInstance;

    /**
     * The comparator is a LocationRequest, which orders by ascending priority; a request with
     * priority 1 is polled before one with priority 5.
     */
    private PriorityBlockingQueue<LocationRequest> requestQueue = new PriorityBlockingQueue<LocationRequest>(
            20, new LocationRequest(0, null));

    private static final String TAG = "UMLocation";

    private LocationManager(Context context) {
        Logger2.log(TAG, "new UMLocation");

        // With a null context nothing else is built, so handler, parser and workers stay null and
        // no worker starts.
        if (context == null) {
            Logger.e("Context参数不能为null");
            return;
        }
        this.context = context.getApplicationContext();
        // If the class is absent, the exception is caught and clientClass stays null; if
        // construction fails, clientInstance stays null. Either way workers later send a null
        // string, which ends in a failure callback.
        try {
            // The network location client is optional and loaded by reflection
            clientClass = Class
                    .forName("com.amap.api.netlocation.AMapNetworkLocationClient");
            if (clientClass != null) {
                clientInstance = clientClass.getConstructor(Context.class)
                        .newInstance(this.context);
                if (clientInstance != null) {
                    Method setKeyMethod = clientClass.getMethod("setApiKey",
                            new Class[]{String.class});
                    if (setKeyMethod != null)
                        setKeyMethod
                                .invoke(clientInstance, new Object[]{apiKey});
                }

            }
        } catch (Exception e) {
            Logger2.log(TAG, "e is " + e);
        }

        // Binding to the main looper makes every callback run on the main thread.
        handler = new LocationHandler(Looper.getMainLooper());
        parser = new LocationParser();

        // Workers start at once and begin polling the queue before any request exists.
        for (int i = 0; i < THREAD_COUNT; i++) {
            workers[i] = new LocationWorker();
            workers[i].start();
        }
    }

    public synchronized static LocationManager getInstance(Context context) {
        Logger2.log(TAG, "getInstance");
        // A destroyed instance reports not running, so the next call builds a fresh manager with
        // new workers.
        if (instance == null || !instance.isRunning()) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    public synchronized boolean isReady() {
        // Always returns true.
        return true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isQueueEmpty() {
        return requestQueue == null || requestQueue.isEmpty();
    }

    public synchronized void destroy() {
        Logger2.log(TAG, "destory");
        // While requests are still queued this does nothing and the manager keeps running.
        if (requestQueue == null || requestQueue.isEmpty()) {
            // Clearing running first lets the workers leave their loops; setting instance to null
            // makes getInstance build a new manager.
            running = false;
            instance = null;

            try {
                if ((this.clientClass != null) && (this.clientInstance != null)) {
                    Method destroyMethod = this.clientClass
                            .getMethod("destroy", new Class[0]);
                    if (destroyMethod != null)
                        destroyMethod.invoke(this.clientInstance, new Object[0]);
                }
            } catch (Exception e) {
                Logger2.log(TAG, "e is " + e);
            }

            if (handler != null) {
                // Drops results already posted but not yet handled, so those requests get no
                // callback.
                handler.removeCallbacksAndMessages(null);
                // A worker that finishes after this point hits the null handler and lands in its
                // catch path, which checks for null and sends nothing.
                handler = null;
            }
            if (parser != null) {
                parser = null;
            }
        }
    }

    public void submitRequest(LocationRequest request) {
        synchronized (this) {
            Logger2.log(TAG, "location");
            // Offer happens before the wake-ups, so a worker woken from its wait finds the request
            // on its next poll.
            requestQueue.offer(request);
            for (int i = 0; i < workers.length; i++) {
                synchronized (this) {
                    // Each worker is notified on its own monitor, which ends that worker's idle
                    // wait early.
                    workers[i].wakeUp();
                }
            }
        }
    }

    /**
     * Turns each message posted by a worker into at most one callback on the main thread.
     */
    class LocationHandler extends Handler {

        public LocationHandler(Looper main) {
            super(main);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages whose obj is null, sent from the worker error paths, are ignored and
                // produce no callback.
                if (msg != null && msg.obj instanceof LocationRequest) {
                    LocationResult result = new LocationResult();
                    LocationRequest request = (LocationRequest) msg.obj;
                    Bundle data = msg.getData();
                    // Each check below sends a result that keeps STATUS_FAILURE and has no
                    // payload.
                    if (data == null) {
                        result.setCode(LocationResult.STATUS_FAILURE);
                        request.getCallback().onLocationResult(result);
                        return;
                    }

                    String jsonStr = data.getString(KEY_LOC_RES);
                    if (jsonStr == null) {
                        result.setCode(LocationResult.STATUS_FAILURE);
                        request.getCallback().onLocationResult(result);
                        return;
                    }

                    // Parser is null after destroy.
                    if (parser == null) {
                        result.setCode(LocationResult.STATUS_FAILURE);
                        request.getCallback().onLocationResult(result);
                        return;
                    }

                    LocationInfo loc = parser.parse(jsonStr);
                    if (loc == null) {
                        result.setCode(LocationResult.STATUS_FAILURE);
                        request.getCallback().onLocationResult(result);
                        return;
                    }

                    result.setCode(LocationResult.STATUS_SUCCESS);
                    LocationPoint point = new LocationPoint();
                    point.setLongitude(loc.getLongitude());
                    point.setLatitude(loc.getLatitude());
                    // LocationInfo.setFloor keeps only integer text, so a floor stored through it
                    // parses here; without one, the point keeps floor 0.
                    if(!TextUtils.isEmpty(loc.getFloor())) {
                        point.setFloor(Integer.valueOf(loc.getFloor()));
                        Logger2.log(TAG, "floor is " + loc.getFloor());
                    }
                    point.setAccuracy(loc.getAccuracy());
                    // Speed is always reported as 0.
                    point.setSpeed(0.0f);
                    result.setPayload(point);
                    Logger2.log(TAG, "lon is " + loc.getLongitude()
                            +", lat is " + loc.getLatitude()+", foolr is " + loc.getFloor()
                            +", accuracy is " + loc.getAccuracy());
                    request.getCallback().onLocationResult(result);
                    return;
                }
            } catch (Exception e) {
                // Errors thrown by the callback itself are caught here and only logged.
                Logger2.log(TAG, "e is " + e);
            } catch (Throwable e) {
                Logger2.log(TAG, "e is " + e);
            }
        }
    }

    /**
     * Takes queued requests one at a time and fetches a location for each until running turns
     * false.
     */
    class LocationWorker extends Thread {

        @Override
        public void run() {
            while (running) {
                LocationRequest requestEntry;
                String jsonStr;
                Message msg;
                Bundle data;
                try {
                    Logger2.log(TAG, "run");
                    try {
                        // Blocks up to one second; an interrupt during the poll ends the thread.
                        requestEntry = requestQueue.poll(1000L,
                                TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (requestEntry == null) {
                        Logger2.log(TAG, "requestEntry == null");
                        synchronized (this) {
                            try {
                                // After an empty poll the worker waits up to two more seconds, so
                                // an idle worker rechecks the queue at least every three seconds
                                // unless wakeUp cuts the wait short.
                                wait(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }

                    jsonStr = null;
                    try {

                        // Without a client the string stays null and the handler reports failure.
                        if ((clientClass == null) || (clientInstance == null))
                            jsonStr = null;

                        else {
                            // Looked up and invoked again for every request.
                            Method getLocation = clientClass
                                    .getMethod("getNetworkLocation");
                            if (getLocation != null)
                                jsonStr = (String) getLocation
                                        .invoke(clientInstance);
                        }

                    } catch (Exception e) {
                        Logger2.log(TAG, "e is " + e);
                    }
                    msg = new Message();
                    data = new Bundle();
                    // A null string is stored as null, so the handler's getString returns null and
                    // it sends a failure result.
                    data.putString(KEY_LOC_RES, jsonStr);
                    msg.setData(data);
                    msg.obj = requestEntry;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger2.log(TAG, "e is " + e);

                    jsonStr = null;
                    msg = new Message();
                    data = new Bundle();
                    data.putString(KEY_LOC_RES, jsonStr);
                    msg.setData(data);
                    // With obj null the handler ignores this message, so the request being served
                    // gets no callback.
                    msg.obj = null;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } catch (Throwable e) {
                    Logger2.log(TAG, "e is " + e);

                    jsonStr = null;
                    msg = new Message();
                    data = new Bundle();
                    data.putString(KEY_LOC_RES, jsonStr);
                    msg.setData(data);
                    msg.obj = null;
                    if (handler != null) {
                        handler.sendMessage(msg);

                    }
                }
            }
        }

        void wakeUp() {
            synchronized (this) {
                // Wakes only a thread waiting on this worker's own monitor, which is the worker
                // itself in its idle wait.
                notify();
            }
        }
    }

}
