/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.zaldevan.carapp.listpage;

public interface ModelMarker {
}
