/*
 * Declares a single readiness query, isReady, for implementing classes.
 */
package com.zaldevan.carapp.ui.fragment;

public interface Refreshable {
    boolean isReady();
}
