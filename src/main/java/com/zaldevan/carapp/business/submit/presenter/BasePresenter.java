/*
 * Holds the attached view for subclasses and supplies empty submit and cancel handlers. Detach
 * clears the view only when it is given that same instance, so an older view cannot unbind a newer
 * one.
 */
package com.zaldevan.carapp.business.submit.presenter;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.submit.SubmitContract;

public class BasePresenter<V extends SubmitContract.View2> implements SubmitContract.Presenter<V> {
    @Nullable
    protected V view;

    @Override
    public void attach(V view) {
        this.view = view;
    }

    @Override
    public void detach(V view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void onSubmit() {

    }

    @Override
    public void onCancel() {

    }
}
