/*
 * Static wrappers around one private SharedPreferences file, so every key here shares a single
 * namespace. Each overload without a Context uses the CarApp application instance. Missing keys
 * read back as -1 for ints and longs, null for strings and string sets, and false for booleans.
 * Writes go through apply(), so a new value is visible to reads at once and reaches disk in the
 * background.
 */
package com.zaldevan.carapp.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.ui.CarApp;

import java.util.Set;

/**
 * 配置信息存放的地方
 */
public class ConfPrefs {
    /**
     * This is the fallback used by getInt when no default is passed. A caller can only tell a
     * stored -1 from a missing key by calling contains.
     */
    public static final int DEFAULT_INT = -1;
    public static final int INVALID_INT = -1;

    // 配置信息存放的sharedPference
    private static final String PREFS_NAME = "rrc_carapp_conf";

    public static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE, the same mode every method here passes.
        return CarApp.getInstance().getSharedPreferences(PREFS_NAME, 0);
    }

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(key, DEFAULT_INT);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(CarApp.getInstance(), key);
    }

    public static void putInt(String key, int value) {
        putInt(CarApp.getInstance(), key, value);
    }

    public static void putInt(Context context, String key, int value) {
        // Failures are printed and swallowed, so the caller is not told that the value was not
        // written. The long, string and boolean writers behave the same way.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static long getLong(String key) {
        return getLong(CarApp.getInstance(), key);
    }

    public static long getLong(Context context, String key) {
        // A missing long reads as -1 rather than 0.
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(key, -1);
    }

    public static void putLong(String key, long value) {
        putLong(CarApp.getInstance(), key, value);
    }

    public static void putLong(Context context, String key, long value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(String key) {
        // Unlike the put methods, remove and putStringSet have no try/catch, so their exceptions
        // reach the caller.
        SharedPreferences.Editor editor = CarApp.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
        editor.remove(key);
        editor.apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.remove(key);
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(key, null);
    }

    public static void putString(String key, String value) {
        putString(CarApp.getInstance(), key, value);
    }

    public static void putDouble(String key, double value) {
        // Stored as text from String.valueOf, so 1.5 becomes "1.5". Read it back with getString
        // and parse the result.
        putString(CarApp.getInstance(), key, String.valueOf(value));
    }

    public static void putStringSet(@NonNull String key, @Nullable Set<String> value) {
        SharedPreferences.Editor editor = CarApp.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
        // A null set removes the key, as SharedPreferences.Editor defines for putStringSet.
        editor.putStringSet(key, value);
        editor.apply();
    }

    @Nullable
    public static Set<String> getStringSet(@NonNull String key) {
        return CarApp.getInstance().getSharedPreferences(PREFS_NAME, 0).getStringSet(key, null);
    }

    public static String getString(String key) {
        return getString(CarApp.getInstance(), key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(key, false);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(CarApp.getInstance(), key);
    }

}
