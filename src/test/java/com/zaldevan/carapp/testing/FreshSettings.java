package com.zaldevan.carapp.testing;

import com.zaldevan.carapp.settings.SettingsManager;

import java.lang.reflect.Field;

/**
 * SettingsManager keeps the application it was made with, while each test boots a new one in
 * the same process (ConfPrefs reads the current one): the manager is made anew for the test.
 */
public final class FreshSettings {

    private FreshSettings() {
    }

    public static void reset() {
        try {
            Field instance = SettingsManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
