/*
 * Plain holder pairing a text string with an enabled flag.
 */
package com.zaldevan.carapp.search;

public class SearchOption {
    public boolean enabled;
    public String text;

    public SearchOption(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
}
