/*
 * Holds the key string that names the quick-pick feature in tracker names.
 */
package com.zaldevan.carapp.business.quickpick;

public class QuickPickConstants {

    public static final String KEY = "quick_pick";
}
