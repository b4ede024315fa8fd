package com.sdk.common.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the common SDK's {@code ConfigRepository} (its source is not vendored): the SDK's
 * stored configuration values, kept in the private preferences "umeng_common_config".
 */
public class ConfigRepository {
    private static final String PREFS_NAME = "umeng_common_config";
    private static ConfigRepository instance;

    private final Prefs prefs;

    private ConfigRepository(Context context) {
        prefs = new Prefs(context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static synchronized ConfigRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigRepository(context);
        }
        return instance;
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public static class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * The stored string for the key, or the default when there is none.
         */
        public String getValue(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }
    }
}
