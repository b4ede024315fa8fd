/*
 * Generic one-method callback that receives a single value.
 */
package com.zaldevan.carapp.business.appoint.presenter;

public interface ResultCallback<T> {
    void show(T t);
}
