/*
 * Declares string keys mapped to int values, a mode setting, lookups by position and a
 * WebViewConfig hook.
 */
package com.zaldevan.carapp.ui.presenter;

import com.zaldevan.carapp.ui.fragment.webview.WebViewConfig;

public interface JsBridge {

    void addKey(String key);

    void setMode(int mode);

    void removeKey(String key);

    int getValue(int pos);

    void putValue(String key, int value);

    String getLabel(int pos);

    void setWebClient(WebViewConfig webViewConfig);
}
