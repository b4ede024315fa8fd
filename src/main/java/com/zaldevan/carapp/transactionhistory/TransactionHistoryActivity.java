/*
 * Shows the user's past car sales and purchases as a list, with a footer hint after the last row
 * and an empty page when nothing comes back. onCreate builds the views first and only then calls
 * TransactionHistoryApi.fetchTransactionHistory, because historyCallback touches loadingView,
 * adapter, listView and emptyPage when the result arrives. The callback hands the item list to
 * TransactionHistoryAdapter, which binds each row. A tap on a row's card opens the car page, and a
 * tap on its share entry goes through openShareTrade to ShareTradeCarActivity with a postcard
 * route URI and two analytics reports.
 */
package com.zaldevan.carapp.transactionhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.ListCarItemCardContainer;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.List;

/**
 * 查看交易历史
 */
public class TransactionHistoryActivity extends BaseActivity {
    /**
     * Set from the extra_trade_type extra when present and 1 otherwise; nothing else in this class
     * reads it.
     */
    private int tradeType = 1;
    private static final String SELL_TYPE = "sell";
    private static final String BUY_TYPE = "buy";
    private ListView listView;
    private CommonEmptyPage emptyPage;
    private View loadingView;
    private TransactionHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        Intent intent = getIntent();
        // getExtras is called only after hasExtra finds the key, so the bundle exists here; a
        // missing extra leaves tradeType at its default.
        if (intent != null && intent.hasExtra("extra_trade_type")) {
            Bundle extra = intent.getExtras();
            tradeType = extra.getInt("extra_trade_type");
        }

        checkNetwork();

        loadingView = findViewById(R.id.loading);
        emptyPage = (CommonEmptyPage) findViewById(R.id.empty);
        emptyPage.setType(EmptyPageType.TRANSACTIONHISTORY);
        emptyPage.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                // The empty page's button opens the car list route inside the app and closes this
                // screen, so Back does not return to an empty history.
                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
                finish();
            }
        });

        initListView();

        // Must run after initListView, since the callback dereferences adapter and listView, which
        // are only assigned there.
        TransactionHistoryApi.fetchTransactionHistory(historyCallback);
    }

    /**
     * Kept as a field so the activity holds a strong reference for its whole lifetime;
     * TransactionHistoryApi keeps only a weak one, so a callback with no other reference could be
     * collected before the response arrives.
     */
    private TransactionHistoryApi.TransactionHistoryCallback historyCallback =
            new TransactionHistoryApi.TransactionHistoryCallback() {
                @Override
                public void onHistoryLoaded(@Nullable TransactionHistoryData data) {
                    // Loading is hidden on every outcome, including errors, which arrive here as
                    // null.
                    loadingView.setVisibility(View.INVISIBLE);

                    if (null != data) {
                        // Filtering runs before the size check below, so the visibility decision
                        // uses the list as ValidationUtil leaves it.
                        ValidationUtil.removeInvalidModels(data.transaction);
                    }
                    adapter.setItems(null == data ? null : data.transaction);

                    // A null payload, a null list or an empty list shows the empty page; e.g. a
                    // failed request gives data == null, so emptyPage becomes visible and the list
                    // is hidden.
                    if (null != data && null != data.transaction && data.transaction.size() > 0) {
                        emptyPage.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyPage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    }
                }
            };

    /**
     * Despite its name, this only makes the title bar's return button finish the activity.
     */
    private void checkNetwork() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.transaction_history);
        // 添加底部提示文案
        TextView text = new TextView(this);
        // ListView requires AbsListView.LayoutParams on its footer views; height and text size
        // come from dimension resources already in pixels, hence COMPLEX_UNIT_PX.
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.transaction_bottom_height)));
        text.setText(R.string.transaction_no_more_hint);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.transaction_bottom_hint_text_size));
        text.setTextColor(getResources().getColor(R.color.transaction_bottom_text_color));
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The footer is added before setAdapter, which older ListView versions require, and it
        // still shows when the adapter has no rows.
        listView.addFooterView(text);
        adapter = new TransactionHistoryAdapter();
        listView.setAdapter(adapter);
    }

    private void openShareTrade(TransactionHistoryItem item) {
        // Items without a car id or type are ignored, and types other than sell or buy fail the
        // check below, so they trigger neither navigation nor events.
        if (null == item || TextUtils.isEmpty(item.car_id) || TextUtils.isEmpty(item.type)) {
            return;
        }

        if (SELL_TYPE.equals(item.type) || BUY_TYPE.equals(item.type)) {
            StringBuilder uri = new StringBuilder();
            uri.append("rrc://user/postcard").append("/");
            if (SELL_TYPE.equals(item.type)) {
                uri.append("c1");
            } else {
                uri.append("c2");
            }

            uri.append("/").append(item.car_id);

            Intent intent = new Intent();
            intent.setClass(this, ShareTradeCarActivity.class);
            intent.putExtra("route_uri", uri.toString());
            startActivity(intent);

            // The event name follows the same c1/c2 choice, e.g. c1_transaction_history_entry for
            // a sale, and is sent both to MobclickAgent and through EventTracker.
            StringBuilder evName = new StringBuilder();
            if (SELL_TYPE.equals(item.type)) {
                evName.append("c1");
            } else {
                evName.append("c2");
            }
            evName.append("_transaction_history_entry");
            String eventName = evName.toString();

            MobclickAgent.onEvent(this, eventName);

            EventTracker eventTracker = new EventTracker(eventName);
            eventTracker.report();
        }
    }

    /**
     * 历史交易Adapter
     *
     */
    private class TransactionHistoryAdapter extends BaseAdapter {
        /**
         * Null until the first result arrives and again after a failed request; getCount and
         * getItem treat null as an empty list.
         */
        @Nullable
        private List<TransactionHistoryItem> mItems;

        @Override
        public int getCount() {
            return this.mItems == null ? 0 : this.mItems.size();
        }

        /**
         * Keeps the given list reference as it is and refreshes the ListView; passing null clears
         * all rows.
         */
        public void setItems(List<TransactionHistoryItem> items) {
            this.mItems = items;
            notifyDataSetChanged();
        }

        @Override
        @Nullable
        public Object getItem(int i) {
            // Out-of-range positions, such as one past the last row, return null instead of
            // throwing.
            return this.mItems != null
                    && i >= 0
                    && i <= this.mItems.size() - 1 ?
                    this.mItems.get(i) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Object item = getItem(position);
            if (item instanceof TransactionHistoryItem) {
                final TransactionHistoryItem historyItem = (TransactionHistoryItem) item;
                view = convertView;
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.transaction_history_item, null);
                }
                // Init if need
                if (!(view.getTag() instanceof TransactionHistoryViewHolder)) {
                    // A new view, or a recycled one without this holder in its tag, gets a holder
                    // built once, and later binds of that view reuse it.
                    TransactionHistoryViewHolder holder = new TransactionHistoryViewHolder();
                    holder.cardContainer = (ListCarItemCardContainer) view.findViewById(R.id.list_fragment_used_car_content);
                    holder.detailView = (TransactionDetailView) view.findViewById(R.id.transaction_detail);
                    holder.carImage = (UniversalImageView) view.findViewById(R.id.car_img);
                    holder.carInfo = (TextView) view.findViewById(R.id.car_info);
                    holder.carTitle = (TextView) view.findViewById(R.id.car_title);
                    holder.statusLabel = (ImageView) view.findViewById(R.id.label);
                    holder.shareEntry = (RelativeLayout) view.findViewById(R.id.look_into_share_trade);
                    view.setTag(holder);
                }
                // Bind data
                final Object rowItem = getItem(position);
                TransactionHistoryViewHolder holder = (TransactionHistoryViewHolder) view.getTag();
                // Listeners are set again on every bind because a recycled view still carries
                // those set for its previous position; the card opens the car page for this row's
                // car_id.
                holder.cardContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowItem instanceof TransactionHistoryItem) {
                            RouteNavigator.openCarPage(((TransactionHistoryItem) rowItem).car_id);
                        }
                    }
                });
                // isSell is true only when type is exactly sell, so any other type, null included,
                // is shown as a purchase; the date is reformatted to the yyyy年MM月dd日 pattern.
                holder.detailView.setDetail(historyItem.isSell()
                                ? TransactionDetailView.TradeSide.SELL
                                : TransactionDetailView.TradeSide.BUY,
                        historyItem.sold_price,
                        FormatUtils.reformatDate(historyItem.trans_date, "yyyy年MM月dd日"));
                holder.carImage.setImageUrl(historyItem.img_url);
                holder.statusLabel.setImageResource(historyItem.isSell()
                        ? R.drawable.transaction_sell_label
                        : R.drawable.transaction_buy_label);
                holder.carTitle.setText(historyItem.title);
                // Joins the formatted licensed date and the float mileage with the 万公里 suffix,
                // e.g. mileage 3.5 renders as the date followed by /3.5万公里.
                holder.carInfo.setText(
                        FormatUtils.formatDateChinese(historyItem.licensed_date)
                                + "/" + historyItem.mileage + "万公里");

                holder.shareEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openShareTrade(historyItem);
                    }
                });
            } else {
                view = null;
            }
            return view;
        }
    }

    /**
     * 相应列表元素Holder
     *
     */
    private static class TransactionHistoryViewHolder {
        /**
         * Views are looked up once per inflated row and cached here, so each bind after the first
         * skips findViewById.
         */
        private ListCarItemCardContainer cardContainer;
        public TransactionDetailView detailView;
        public UniversalImageView carImage;
        public TextView carTitle;
        public TextView carInfo;
        public ImageView statusLabel;
        public RelativeLayout shareEntry;
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"历史交易", "trade_history"};
    }

    @Override
    @NonNull
    public PageId getPageId() {
        return PageId.TRADE_HISTORY;
    }
}
