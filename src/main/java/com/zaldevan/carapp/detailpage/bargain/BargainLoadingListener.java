/*
 * Receives a bargain's loading state, true while loading and false afterward.
 */
package com.zaldevan.carapp.detailpage.bargain;

public interface BargainLoadingListener {
    public void onLoadingChanged(boolean isLoading);
}
