/*
 * Base list screen that inflates a list with loading and empty views, installs the adapter from
 * the subclass's isReady and asks the presenter to load data as soon as the view exists. The
 * presenter reports back through showLoading and showEmptyState. A failure shows the network-error
 * empty page, whose button reloads.
 */
package com.zaldevan.carapp.listpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.view.common.ListFooter;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;

public abstract class BaseListFragment<Item, P extends ListPresenter> extends RouteFragment
        implements ListPageView<Item> {

    private ListView listView;
    private View loadingView;
    private CommonEmptyPage emptyView;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.base_list);
        loadingView = view.findViewById(R.id.base_loading);
        emptyView = (CommonEmptyPage) view.findViewById(R.id.base_empty_view);
        // The list shows emptyView by itself whenever the adapter reports no items.
        listView.setEmptyView(emptyView);
        // isReady is called once here, and getPresenter must already return a presenter, because
        // loadData calls it right away.
        listView.setAdapter(isReady());
        loadData();
    }

    protected abstract ListAdapter isReady();
    @NonNull
    public abstract P getPresenter();

    private void loadData() {
        getPresenter().loadData();
    }

    @Override
    public void showLoading(boolean isLoading) {
        // GONE is used rather than INVISIBLE, so the hidden loading view takes no layout space.
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(ListFooter.ListFooterState state) {

    }

    public void showEmptyState(boolean success) {
          showEmptyPage(success);

    }

    protected abstract EmptyPageType getEmptyPageType();
    // on failure the network error page is shown, with a retry that reloads the data
    protected void showEmptyPage(boolean success){
        emptyView.setType(success ? getEmptyPageType() : EmptyPageType.NETWORKERROR);
        emptyView.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                loadData();
            }
        });
    }
}
