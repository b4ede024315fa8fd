package com.zaldevan.carapp;

/**
 * Provides a fixed id string.
 */
public class PageIdProvider {

    public static String getPageId() {
        return "1026.r7802.5932d59";
    }
}
