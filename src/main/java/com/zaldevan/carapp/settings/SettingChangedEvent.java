/*
 * Event carrying the key of a setting just written by SettingsManager.
 */
package com.zaldevan.carapp.settings;

public class SettingChangedEvent {
    public String key;

    public SettingChangedEvent(String key) {
        this.key = key;
    }
}
