/*
 * Marker type for views handed to presenters; it declares no methods.
 */
package com.zaldevan.carapp.listpage;

public interface BaseView {
}
