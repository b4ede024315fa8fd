package com.zaldevan.carapp.ui.fragment.filter;

/**
 * Adds panel-level clear and apply requests on top of the per-filter actions.
 */
public interface FilterMoreCallback extends FilterActionCallback {

    void onClearRequested();

    void onFilterCleared(FilterMorePanel.FilterView filterView);

    void onApplyRequested();

}
