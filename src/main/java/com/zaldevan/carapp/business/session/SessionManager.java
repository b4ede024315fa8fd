/*
 * Keeps one process-wide session label that can time out. setSession stores a label and stamps the
 * time. Each checkTimeout either extends a non-default session or, after more than two hours of
 * inactivity, resets it to the default. The default session never expires.
 */
package com.zaldevan.carapp.business.session;

import android.text.TextUtils;

import com.zaldevan.carapp.util.LogUtil;

/**
 * 会话管理器，超时后重置为默认会话
 */
public class SessionManager {
    public static final String SESSION_KEY = "ss";

    private static final String LOG_TAG = "ZaldevanLog_session_manager";
    private static final String DEFAULT_SESSION = "initiative";
    /**
     * 7,200,000 ms, which is two hours.
     */
    private static final int TIMEOUT_MS = 2 * 60 * 60 * 1000;

    private static SessionManager instance;

    private String currentSession = DEFAULT_SESSION;
    private long lastActiveTime;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The inactivity window slides. A session set at time t and checked at t+1h lives on until
     * t+3h, while one left unchecked until t+2h01m is reset.
     */
    public void checkTimeout() {
        LogUtil.logValue(LOG_TAG, currentSession + " active the session, check timeout");
        if (TextUtils.equals(currentSession, DEFAULT_SESSION)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastActiveTime > TIMEOUT_MS) {
            LogUtil.logValue(LOG_TAG, currentSession + " is time out, reset it");
            reset();
        } else {
            lastActiveTime = now;
        }
    }

    public String getSession() {
        return currentSession;
    }

    /**
     * The timestamp is refreshed even when the same label is set again, which restarts the
     * two-hour window.
     */
    public void setSession(String session) {
        currentSession = session;
        lastActiveTime = System.currentTimeMillis();
    }

    public void reset() {
        setSession(DEFAULT_SESSION);
    }
}
