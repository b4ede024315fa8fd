/*
 * Callback with a single method that receives one value of type T.
 */
package com.zaldevan.carapp.listpage;

public interface ValueCallback<T> {
    public void accept(T value);
}
