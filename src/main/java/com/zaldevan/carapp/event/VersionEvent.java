package com.zaldevan.carapp.event;

/**
 * 检查到新版本的事件, version is the latest version name.
 */
public class VersionEvent {
    public String version;

    public VersionEvent(String version) {
        this.version = version;
    }
}
