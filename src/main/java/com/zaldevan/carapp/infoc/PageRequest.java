package com.zaldevan.carapp.infoc;

import android.text.TextUtils;

import com.zaldevan.carapp.business.session.KInfocReporter;
import com.zaldevan.carapp.cache.CommonBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一条上报记录: 表名(事件名)加参数, 由 CommonBase 拼成上报内容后交给 Poster 发出
 */
public class PageRequest {

    private static final Poster poster = new HttpPoster();

    protected final String name;
    protected final Map<String, String> params = new HashMap<>();
    private boolean valid = true;

    public PageRequest(String name) {
        this.name = name;
    }

    public PageRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * An invalid request is dropped by send.
     */
    public void invalidate() {
        valid = false;
    }

    public void send() {
        send(true);
    }

    public void report() {
        send(true);
    }

    /**
     * @param async true posts on the poster's worker thread, false posts on the calling thread
     */
    public void send(boolean async) {
        // Nothing is sent before the reporter is initialized or without an event name.
        if (!valid || TextUtils.isEmpty(name) || !KInfocReporter.isInitialized()) {
            return;
        }
        CommonBase base = CommonBase.getInstance();
        Map<String, String> content = new HashMap<>(params);
        // A page view names its page in "u"; other events go under their own name.
        base.putStringMap(content.containsKey("u") ? content.get("u") : name, content);
        String body = base.buildUrl(name, content);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        byte[] data;
        try {
            data = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        LogRequest request = new LogRequest(data, ControlConfig.PRIORITY_NORMAL, null);
        String url = new ControlConfig(base.getApplication()).getServerUrl(ControlConfig.PRIORITY_NORMAL);
        if (async) {
            poster.send(request, url, null);
        } else {
            ((HttpPoster) poster).post(request, url, null);
        }
    }
}
