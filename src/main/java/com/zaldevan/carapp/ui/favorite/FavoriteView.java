/*
 * View contract that adds full data replacement and empty-mode switching to the list page view.
 */
package com.zaldevan.carapp.ui.favorite;

import com.zaldevan.carapp.listpage.ListPageView;

import java.util.List;

public interface FavoriteView<T> extends ListPageView<T> {

    void setData(List<T> items);

    void setEmptyMode(boolean empty);
}
