/*
 * Base presenter that holds a nullable list view, set by attachView and cleared by detachView, so
 * subclasses must null-check it.
 */
package com.zaldevan.carapp.carlistpage.presenter;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.ui.presenter.CarListView;

public class BasePresenter {

    @Nullable
    protected CarListView view;

    public void attachView(CarListView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
