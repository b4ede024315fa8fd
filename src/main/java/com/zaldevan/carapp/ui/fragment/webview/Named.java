/*
 * Anything that can report a name through `getName`.
 */
package com.zaldevan.carapp.ui.fragment.webview;

public interface Named {
    String getName();
}
