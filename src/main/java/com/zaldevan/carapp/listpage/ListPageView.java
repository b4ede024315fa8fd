/*
 * View contract a list presenter drives: loading, error footer state and items.
 */
package com.zaldevan.carapp.listpage;

import com.zaldevan.carapp.view.common.ListFooter;

import java.util.List;

public interface ListPageView<T> extends BaseView{
    void showLoading(boolean isLoading);

    void showError(ListFooter.ListFooterState state);

    void showItems(List<T> items);

}
