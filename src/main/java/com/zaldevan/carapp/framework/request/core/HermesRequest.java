/*
 * Carries one network request from creation to its callbacks: target url, form params, headers,
 * response type, priority, group, view info and an optional ApiCallback. The constructor
 * immediately runs the interceptor manager's prepare step, which can add params and set the id,
 * actual url and tag. Afterwards notifySend gives the listener onStart, and parseNetworkResponse
 * parses the body on a worker thread. deliverResponse or deliverError, followed by finish, then
 * run on the UI thread. The canceled and intercepted flags link these steps, and either one stops
 * the later listener callbacks.
 */
package com.zaldevan.carapp.framework.request.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes.RequestError;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.net.response.NetworkResponse;
import com.zaldevan.carapp.request.InterceptorManager;
import com.zaldevan.carapp.request.RequestIdentity;
import com.zaldevan.carapp.request.ViewInfo;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A network request.
 *
 * @param <T> The type of parsed response this request expects.
 */
public class HermesRequest<T extends BaseResponse> {

    // Default id for request
    private static final String DEFAULT_ID = "no_id";
    // Request id
    @NonNull
    private String id = DEFAULT_ID;

    @NonNull
    private String url;
    @Nullable
    private String actualUrl;
    private int method;
    @NonNull
    private Map<String, String> params;
    @NonNull
    private Map<String, String> headers = new ArrayMap<>();
    @NonNull
    private Type responseType;
    private int priority;
    @Nullable
    private ApiCallback<T> listener;
    @Nullable
    private String group;
    @Nullable
    private ViewInfo controlInfo;

    @Nullable
    private RequestIdentity tag;

    /**
     * Set by cancel and never cleared; once it is true, parsing returns null and no further
     * success, error or finish callback reaches the listener.
     */
    private boolean canceled;
    /**
     * Holds the result of the last interceptor onResponse or onError call; finish reads it to
     * decide whether onFinish runs, so a deliver call must come before finish.
     */
    private boolean intercepted;

    /**
     * Creates a new request with the given method.
     *
     * @param url          URL to fetch the string at
     * @param params       parameters to send with the request
     * @param listener     the callback interface methods
     * @param group        the group,used to cancel the request in group
     * @param method       the request method
     * @param controlInfo  the controlInfo
     * @param responseType the type the response is parsed into
     * @param priority     the Priority of the request
     */
    public HermesRequest(@NonNull String url, @Nullable Map<String, String> params,
                         @Nullable ApiCallback<T> listener, @Nullable String group,
                         int method, @Nullable ViewInfo controlInfo, @NonNull Type responseType, int priority) {
        this.url = url;
        this.listener = listener;
        this.group = group;
        this.method = method;
        // A null params argument becomes an empty map, so addParam and removeParam never see null;
        // a non-null map is kept by reference, and later edits change the caller's map.
        if (params == null) {
            this.params = new ArrayMap<>();
        } else {
            this.params = params;
        }
        this.controlInfo = controlInfo;
        this.responseType = responseType;
        this.priority = priority;

        // Runs after every field is assigned because prepare hooks read url, method, group and
        // params; until a hook calls setId, the id stays no_id.
        InterceptorManager.getInstance().prepare(this);
    }

    /**
     * The copy shares the source's params map and runs prepare again, so params added by hooks
     * land in both requests. Headers, the canceled flag and, unless prepare sets them, the id,
     * actual url and tag start fresh.
     */
    public HermesRequest(@NonNull HermesRequest<T> request) {
        this(request.getUrl(), request.getParams(), request.getListener(), request.getGroup(),
                request.getMethod(), request.getControlInfo(), request.getResponseType(), request.getPriority());
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setActualUrl(@NonNull String actualUrl) {
        this.actualUrl = actualUrl;
    }

    public void setTag(@NonNull RequestIdentity tag) {
        this.tag = tag;
    }

    @Nullable
    public RequestIdentity getTag() {
        return tag;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getActualUrl() {
        // Returns an empty string until setActualUrl has been called.
        return actualUrl == null ? "" : actualUrl;
    }

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @NonNull
    public String getCharset() {
        return "UTF-8";
    }

    public int getMethod() {
        return method;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    @NonNull
    public Type getResponseType() {
        return responseType;
    }

    public int getPriority() {
        return priority;
    }

    @Nullable
    public ApiCallback<T> getListener() {
        return listener;
    }

    @Nullable
    public ViewInfo getControlInfo() {
        return controlInfo;
    }

    public void addParam(@NonNull String key, @NonNull String value) {
        params.put(key, value);
    }

    public void removeParam(@NonNull String key) {
        params.remove(key);
    }

    @NonNull
    @UiThread
    public Map<String, String> processHeaders(@NonNull Map<String, String> originalHeaders) {
        // The returned map is whatever the interceptor manager's appendParams chain produces for
        // this request.
        return InterceptorManager.getInstance().appendParams(this, originalHeaders);
    }

    @Nullable
    @WorkerThread
    public T parseNetworkResponse(@Nullable NetworkResponse response) {
        LogUtil.logValue("Hermes", "parse network response: " + toString() + ", response string: " +
                (response == null ? "response is null" : response.text));

        // Interceptors see the response before the null and cancel checks, so they run even for a
        // null body or a canceled request.
        InterceptorManager.getInstance().processResponse(this, response);

        T result;
        if (response == null) {
            return null;
        }

        if (isCanceled()) {
            return null;
        }

        // Parses the body as JSON into responseType; the cast is unchecked, so responseType must
        // describe T. onWorkerResult runs here on the worker thread, before deliverResponse.
        result = (T) JsonUtil.fromJson(response.text, getResponseType());
        if (listener != null) {
            listener.onWorkerResult(result);
        }

        return result;
    }

    @UiThread
    public void deliverResponse(@Nullable T response) {
        LogUtil.logValue("Hermes", "deliverResponse: " + toString() + ", status: "
                + (response == null ? "response is null" : response.status));

        // A true result means an interceptor handled the response, so onSuccess is skipped; a null
        // response still reaches onSuccess when nothing intercepts it.
        intercepted = InterceptorManager.getInstance().onResponse(this, response);
        if (!intercepted && !isCanceled()) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }
    }

    @UiThread
    public void deliverError(@NonNull RequestError error) {
        LogUtil.logValue("Hermes", "deliverError: " + toString() + ", " + error.toString());

        intercepted = InterceptorManager.getInstance().onError(this, error);
        if (!intercepted && !isCanceled()) {
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    @UiThread
    public void finish() {
        LogUtil.logValue("Hermes", "finish: " + toString());

        // onFinish runs only when the manager's cancel returns false, the request is not canceled,
        // no interceptor took the last response or error, and a listener is set.
        boolean canceled = InterceptorManager.getInstance().cancel(this);
        if (!canceled) {
            if (!isCanceled() && !intercepted && listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Only sets the flag; it does not stop network work already under way.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void notifySend() {
        LogUtil.logValue("Hermes", "onSend: " + getUrl() + ", actual url: " + actualUrl);
        // onStart is sent even for a canceled request, since the flag is not checked here.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public String toString() {
        return "[request: " + "url->" + getUrl() + ", id->" + getId() + "]";
    }
}
