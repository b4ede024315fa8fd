package com.zaldevan.carapp.ui.fragment.filter;

/**
 * Adds attaching the view, detaching it and applying on top of the per-filter actions.
 */
public interface FilterMoreCallback extends FilterActionCallback {

    void detachView();

    void attachView(FilterPresenter.FilterView filterView);

    void apply();

}
