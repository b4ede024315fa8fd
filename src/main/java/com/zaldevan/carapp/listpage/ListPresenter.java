/*
 * Presenter contract that adds an initial load and a refresh to view attach and detach.
 */
package com.zaldevan.carapp.listpage;

public interface ListPresenter<T extends BaseView> extends PresenterLifecycle<T> {

    void loadData();

    void refresh();
}
