/*
 * Presenter lifecycle plus a start call that takes no arguments.
 */
package com.zaldevan.carapp.listpage;

public interface StartablePresenter<V extends BaseView> extends PresenterLifecycle<V>{
    void start();
}
