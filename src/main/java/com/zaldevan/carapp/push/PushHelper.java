/*
 * Static entry point for push. It registers with the push SDK once per process, keeps the SDK's
 * pause state in step with the push setting, and routes the URLs found in clicked notifications.
 * init must run first, because setPushPaused does nothing until registered is set. init also
 * registers a main-thread listener that reacts to setting changes and logins.
 * CustomMessageReceiver writes registrationId.
 */
package com.zaldevan.carapp.push;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.crypto.SafeCrypto;
import com.zaldevan.carapp.event.LoginEvent;
import com.zaldevan.carapp.settings.SettingChangedEvent;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.PackageUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class PushHelper {
    private static final String LOG_TAG = "RRC_PUSH";
    private static final String URL_KEY = "url";
    /**
     * Starts empty and is set from the first argument of a successful register command result.
     */
    public static String registrationId = "";
    /**
     * Set only by init, and only when the app process is running. It stops repeat registration in
     * init and gates setPushPaused.
     */
    private static boolean registered = false;
    private static PushEventListener eventListener = new PushEventListener();
    // 用于解密推送的appId和appKey
    private static final String cipherKey = "YOUR_PUSH_CIPHER_KEY";

    private static final String appId = SafeCrypto.decryptSafe("MdDXYVcu1m9d5vaGcYmCyWOCvQM3wpuGmP0ctmY60bQ=", cipherKey);
    private static final String appKey = SafeCrypto.decryptSafe("HxfxCY346Kg72qn3AWStmg==", cipherKey);

    private PushHelper() {

    }

    /**
     * Expects a JSON object of string values. A null payload, or a parse result that is null or
     * has no url key, is ignored. Otherwise the URL is routed in PUSH mode, and the click is
     * logged with the URL only if the app process is running.
     */
    public static void handleNotificationClick(Context context, @Nullable String msgData) {
        if (msgData != null) {
            Map<String, String> msg = JsonUtil.fromJson(msgData, new TypeToken<Map<String, String>>() {}.getType());
            if (msg != null && msg.containsKey(URL_KEY)) {
                String url = msg.get(URL_KEY);
                if (PackageUtil.isAppProcessRunning(context)) {
                    java.util.Map<String, String> params = new HashMap<>();
                    params.put(URL_KEY, url);
                    StatisticUtils.logEventWithParams("push_click", params);

                }
                Router.getInstance().routeString(url, RoutingPolicy.OpenMode.PUSH);
            }
        }
    }

    private static synchronized void registerPush(Context context) {
        if (PackageUtil.isAppProcessRunning(context)) {
            MiPushClient.registerPush(context, appId, appKey);
        }
    }

    public static synchronized void init(Context context) {
        if (PackageUtil.isAppProcessRunning(context)) {
            // Later init calls skip registration, listener setup and the pause sync, but the
            // logger below is set again on every call.
            if (registered) {
                return;
            }
            MiPushClient.registerPush(context, appId, appKey);
            registered = true;
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.register(eventListener);

                }
            });
            // Applies the current setting right away, pausing push when the setting is off.
            setPushPaused(!SettingsManager.getInstance().isPush());
        }
        // Sends SDK log output to Logcat under the RRC_PUSH tag; setTag is ignored.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.d(LOG_TAG, s, throwable);

            }

            @Override
            public void log(String s) {
                Log.d(LOG_TAG, s);
            }

            @Override
            public void setTag(String s) {
            }
        });

    }

    public static synchronized void setPushPaused(boolean isPause) {
        if (registered) {
            if (isPause) {
                MiPushClient.pausePush(CarApp.getInstance(), null);
            } else {
                MiPushClient.resumePush(CarApp.getInstance(), null);
            }
        }
    }

    private static class PushEventListener {

        public void onEventMainThread(SettingChangedEvent e) {
            // Only a change to the push key is acted on; the setting is read again so the pause
            // state follows it.
            if (e.key.equals(SettingsManager.SettingKeys.PUSH)) {
                setPushPaused(!SettingsManager.getInstance().isPush());
            }
        }

        public void onEventMainThread(LoginEvent event) {
            // Logout events are ignored. A login registers again, and when that register result
            // arrives the receiver binds the logged-in account.
            if (event.isLogin) {
                registerPush(CarApp.getInstance());
            }
        }
    }
}
