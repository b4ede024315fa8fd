/*
 * No-op base callback; override onResult to receive the parsed PostResult, or null.
 */
package com.zaldevan.carapp.infoc;

public class ResponseCallback {
    public void onResult(PostResult result){

    }
}
