/*
 * Works without any server: registering makes a random registration id, keeps it in private
 * preferences for later calls, and broadcasts it as a command result to the app's own
 * PushMessageReceiver; setting the account broadcasts the account name the same way.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for MiPush's {@code MiPushClient} (not served by any registry). No push service is
 * rebuilt: registering gives the device a local registration id kept in preferences, and each
 * command's result is broadcast to the app's own PushMessageReceiver as the service would.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    private static final String PREFS_NAME = "mipush_client";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PAUSED = "paused";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("register app " + appId + " as " + regId);
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        Logger.log("set account " + userAccount);
        sendCommandResult(context, COMMAND_SET_ACCOUNT, userAccount);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
        Logger.log("push paused");
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
        Logger.log("push resumed");
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        List<String> arguments = Collections.singletonList(argument);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(command, arguments, 0L));
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
