/*
 * Binds a presenter to its view and later releases that view.
 */
package com.zaldevan.carapp.listpage;

public interface PresenterLifecycle<V extends BaseView> {

    void attachView(V view);

    void detachView(V view);
}
