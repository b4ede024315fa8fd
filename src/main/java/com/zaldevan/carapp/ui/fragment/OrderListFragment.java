/*
 * Shows the stored OrderProcess rows whose type column matches one order type, loaded in the
 * background by a CursorLoader over the ActiveAndroid content provider. The type comes from the
 * fragment arguments in onViewCreated (default 1), before the loader starts, because
 * onCreateLoader builds its selection from it. Each finished load turns the cursor into model
 * objects with SQLiteUtils.processCursor and replaces the adapter's list, and each row is drawn by
 * a TradeItemHolder. The empty page's button removes a key, routes to another screen and finishes
 * the host activity.
 */
package com.zaldevan.carapp.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.SQLiteUtils;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.carapp.view.holder.TradeItemHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends RouteFragment implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID = 0;

    private static final String EXTRA_ORDER_TYPE = "order_type";

    private ListView listView;
    private CommonEmptyPage emptyPage;
    /**
     * Keeps 1 when the arguments hold no order type; it is set only once, in onViewCreated.
     */
    private int orderType = 1;
    private OrderAdapter adapter;

    /**
     * The type goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment, so the filter survives recreation.
     */
    public static Fragment newInstance(int type) {
        Fragment f = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ORDER_TYPE, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(EXTRA_ORDER_TYPE)) {
            orderType = getArguments().getInt(EXTRA_ORDER_TYPE);
        }
        listView = (ListView) view.findViewById(R.id.trade_list);
        emptyPage = (CommonEmptyPage) view.findViewById(R.id.empty);
        // Only types 1 and 0 pick an empty-page style; any other value leaves the page's own
        // default type.
        if (orderType == 1) {
            emptyPage.setType(EmptyPageType.BUYSCHEDULES);
        } else if (orderType == 0) {
            emptyPage.setType(EmptyPageType.SELLSCHEDULES);
        }
        emptyPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                removeKey("trade_transaction_history");
                Router.getInstance().routeString("rrc://cars", RoutingPolicy
                        .OpenMode.INNER);
                getActivity().finish();
            }
        });
        // With a fixed id, initLoader reuses a loader that already exists instead of starting a
        // new query, and its result arrives in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection binds orderType as its argument, so orderType 0 matches rows whose type is
        // "0". A null projection returns every column for processCursor to fill whole objects.
        return new CursorLoader(getActivity(), ContentProvider.createUri(OrderProcess.class, null)
                , null, "type=?", new String[]{String.valueOf(orderType)}, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the result comes in as Object and is cast to the
        // Cursor that onCreateLoader's loader yields.
        showOrders(loader, (Cursor) data);
    }

    public void showOrders(Loader<Cursor> loader, Cursor data) {
        // The adapter and empty view are attached to each new list on its first result. Until then
        // the list has no adapter and the empty page is not managed by it.
        if (adapter == null) {
            adapter = new OrderAdapter();
        }
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyPage);
        }
        // A null cursor or a null converted list both empty the adapter, which makes the list show
        // its empty view.
        if (data != null) {
            List<OrderProcess> orders = SQLiteUtils.processCursor(OrderProcess.class, data);
            if (orders != null) {
                adapter.setItems(orders);
            } else {
                adapter.clearItems();
            }
        } else {
            adapter.clearItems();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the rows from the previous load once the loader is reset.
        adapter.clearItems();
    }

    /**
     * Holds the rows in memory; each load replaces the whole list and redraws through
     * notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {

        private ArrayList<OrderProcess> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, so ids are not tied to a record and change when the
            // list is reloaded.
            return i;
        }

        public void setItems(List<OrderProcess> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view and its holder are made only when no recycled view is passed in; the
            // holder rides in the view's tag and is reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.trade_item_rl, null);
                convertView.setTag(new TradeItemHolder(getActivity(), convertView));
            }
            bindItem(convertView, position);
            return convertView;
        }

        private void bindItem(View convertView, int position) {
            // Binding is skipped when the list is empty or the position is past its end, and the
            // view keeps what it showed before.
            if (items.size() > 0) {
                TradeItemHolder holder = (TradeItemHolder) convertView.getTag();
                if (position < items.size()) {
                    holder.bind(items.get(position));
                }
            }
        }
    }
}
