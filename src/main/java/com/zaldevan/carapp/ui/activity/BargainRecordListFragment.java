/*
 * Shows the user's bargain records in a pull-to-refresh list, with buttons on each row to book a
 * consultation, call, or make a new offer. onCreateView builds the appointment dispatcher, the
 * offer presenter and the record loader, then calls loadRecords. The first result arrives through
 * onLocalRecordsLoaded. An empty result makes it fetch remote records. Otherwise it shows the
 * records and starts an automatic refresh, whose handler fetches the remote list that
 * onDataReplaced swaps in. The items list backs the adapter and is changed only by the load
 * callbacks and by updateLastOffer, which reacts to offers reported through the weak price
 * listener.
 */
package com.zaldevan.carapp.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.in.srain.cube.views.ptr.PtrFrameLayout;
import com.in.srain.cube.views.ptr.PtrHandler;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.AppointConstants;
import com.zaldevan.carapp.business.appoint.AppointDispatcher;
import com.zaldevan.carapp.business.appoint.AppointRequest;
import com.zaldevan.carapp.business.bargain.BargainInfo;
import com.zaldevan.carapp.business.booking.AppointPresenter;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.model.bargain.BargainListItemModel;
import com.zaldevan.carapp.model.bargain.BargainListType;
import com.zaldevan.carapp.model.bargain.BargainRecordManager;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.presenter.BargainRecordLabels;
import com.zaldevan.carapp.presenter.CarItemBinder;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.CommonAuxiliaryView;
import com.zaldevan.carapp.view.bargain.BargainHelper;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.emptypage.EmptyPageType;
import com.zaldevan.carapp.view.refresh.RefreshHeaderHelper;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 砍价车辆列表页
 */
public class BargainRecordListFragment extends RouteFragment {
    /**
     * Wait between showing the first non-empty result and starting the automatic refresh that
     * fetches the remote list.
     */
    private static final int REFRESH_DELAY_MS = 150;

    // 数据
    private List<BargainListType> items = new ArrayList<>();

    // View 展示
    private LayoutInflater inflater;
    /**
     * Stays null until notifyListChanged first sees a non-empty list and calls setupRefresh. So
     * whenever items holds records, an adapter is attached, which updateLastOffer relies on.
     */
    private BargainRecordAdapter adapter;
    private CommonAuxiliaryView auxiliaryView;
    private PtrFrameLayout ptrLayout;
    private ListView listView;

    // 功能相关
    private AppointDispatcher appointManager;
    /**
     * Makes new offers. Its price listener feeds changed offers back into updateLastOffer.
     */
    private AppointPresenter bargainManager;

    /**
     * Reports results through ListDataCallback. loadRecords gives the first result to
     * onLocalRecordsLoaded, and fetchRecords gives results to onRemoteRecordsLoaded, or to
     * onLoadFailed on failure.
     */
    private BargainRecordManager bargainLoader;

    /**
     * Creates the helpers and the loader before requestData, and binds the views before it too,
     * because the load callbacks touch ptrLayout and auxiliaryView.
     */
    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_common_list_layout_with_ptr, container, false);

        // Kept for the adapter, which inflates row layouts from it instead of from the container's
        // inflater.
        this.inflater = LayoutInflater.from(getActivity());

        appointManager = new AppointDispatcher(getActivity());
        bargainManager = new AppointPresenter((BaseActivity) getActivity());
        // The listener holds the fragment only weakly, so the presenter keeping the listener does
        // not keep a destroyed fragment alive.
        bargainManager.setPriceListener(new WeakOfferListener(this));

        // 数据加载服务
        bargainLoader = new BargainRecordManager(new ListDataCallback());

        // 渲染
        bindViews(contentView);

        // Starts loading the records. The list and its adapter are set up only later, in
        // notifyListChanged, once a non-empty result arrives.
        requestData();

        return contentView;
    }

    /**
     * Dismisses pending appointment work and releases the offer presenter before the fragment is
     * torn down, so no callbacks reach it afterwards.
     */
    @Override
    public void onDestroy() {
        // 取消预约
        appointManager.dismissAll();
        // 取消砍价
        bargainManager.release();

        super.onDestroy();
    }

    private void bindViews(View contentView) {
        ptrLayout = (PtrFrameLayout) contentView.findViewById(R.id.sub_refresh_ptr);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        auxiliaryView = (CommonAuxiliaryView) contentView.findViewById(R.id.common_auxiliary_view);
    }

    /**
     * Hides any loading or empty page and reveals the list container if it was gone, so the
     * records become visible.
     */
    private void isReady() {
        auxiliaryView.hide();
        if (ptrLayout != null && ptrLayout.getVisibility() == View.GONE) {
            ptrLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Run once, on the first non-empty data. It installs the refresh header and handler, attaches
     * a new adapter over the shared items list, and then shows the list in place of the auxiliary
     * view.
     */
    private void setupRefresh() {
        RefreshHeaderHelper.init(getActivity(), ptrLayout);
        ptrLayout.setPtrHandler(new PtrHandler() {
            /**
             * 检查是否能够进行刷新动作，比如列表页滑动到中间时不允许刷新
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed when there is no list or no rows, or when the first row is in
                // view with its top at or below the list's top padding. A list scrolled part way
                // down therefore scrolls instead of refreshing.
                return listView == null || listView.getChildCount() <= 0
                        || (listView.getFirstVisiblePosition() <= 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, and the automatic refresh started in onDataLoaded, fetches the
                // remote records. These arrive in onDataReplaced, or in onLoadFailed on failure.
                if (bargainLoader != null)
                    bargainLoader.fetchRecords();
            }
        });

        // The adapter reads items directly, so later changes need only notifyDataSetChanged.
        adapter = new BargainRecordAdapter();
        listView.setAdapter(adapter);

        auxiliaryView.hide();
        ptrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each item's getModelType is used as its view type, so every model type must lie in 0 to 4.
     * ListView then only hands back a convertView inflated for the same type. Types 0 and 1 are
     * static header rows that are inflated but not bound.
     */
    private class BargainRecordAdapter extends BaseAdapter {
        private final CarListLabels carPresenter = new CarListLabels();
        private BargainRecordLabels bargainPresenter = new BargainRecordLabels();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Five row kinds: two headers (0 and 1), the bargain row (2), the sold-car row (3) and
            // the small-image car row (4).
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            BargainListType model = items.get(position);
            return model.getModelType();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            // Inflates a layout only when there is no recycled view. Because recycling is per view
            // type, a reused view already has the right layout.
            if (convertView == null) {
                if (itemViewType == 0) {
                    convertView = inflater.inflate(R.layout.activity_bargain_record_list_header_car_unshelve_prompt, parent, false);
                } else if (itemViewType == 2) {
                    convertView = inflater.inflate(R.layout.activity_bargain_record_list_item_on_sold, parent, false);
                } else if (itemViewType == 4) {
                    convertView = inflater.inflate(R.layout.car_list_small_image, parent, false);
                } else if (itemViewType == 3) {
                    convertView = inflater.inflate(R.layout.fav_solded_car, parent, false);
                } else if (itemViewType == 1) {
                    convertView = inflater.inflate(R.layout.activity_bargain_record_list_header_end, parent, false);
                }
            }
            if (convertView != null) {
                switch (itemViewType) {
                    case 4: {
                        CarItemViewHolder viewHolder;
                        if (convertView.getTag() == null) {
                            // The anonymous holder dims the car image to 40 percent opacity when
                            // the car is sold, on top of the normal car binding.
                            viewHolder = new CarItemViewHolder(convertView) {
                                @Override
                                protected void bindExtra(@NonNull ListedCar item) {
                                    super.bindExtra(item);
                                    getImageView().setAlpha(item.isSold() ? 0.4f : 1.0f);
                                }
                            };
                            convertView.setTag(viewHolder);
                        }
                        if (convertView.getTag() instanceof CarItemViewHolder) {
                            viewHolder = (CarItemViewHolder) convertView.getTag();
                            BargainListType carItem = items.get(position);
                            if (carItem != null) {
                                viewHolder.bind(carItem, carPresenter);
                            }
                        }
                        // The click listener is set again on every bind because a recycled view
                        // would otherwise keep the position of the row it showed before.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(position);
                            }
                        });
                        // The bottom divider is shown only when the next row is another car row.
                        // See updateDividerVisibility.
                        View bottomDivider = convertView.findViewById(R.id.car_list_bottom_divider);
                        updateDividerVisibility(bottomDivider, position);
                        break;
                    }
                    case 2: {
                        convertView.findViewById(R.id.car_info).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(position);
                            }
                        });

                        // Rows of type 2 must be BargainListItemModel instances, or this cast
                        // throws.
                        BargainListItemModel listItemModel = (BargainListItemModel) items.get(position);
                        BargainItemHolder holder;
                        if (convertView.getTag() == null) {
                            holder = new BargainItemHolder(convertView);
                            convertView.setTag(holder);
                        }
                        if (convertView.getTag() instanceof BargainItemHolder) {
                            holder = (BargainItemHolder) convertView.getTag();
                            if (listItemModel != null) {
                                holder.bind(listItemModel, position, bargainPresenter);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (convertView.getTag() == null) {
                            SoldCarViewHolder viewHolder = new SoldCarViewHolder(convertView);
                            convertView.setTag(viewHolder);
                        }
                        // Binds only when the stored tag implements CarItemBinder. Any other tag
                        // leaves the row unbound.
                        if (convertView.getTag() instanceof CarItemBinder) {
                            CarItemBinder binder = (CarItemBinder) convertView.getTag();
                            BargainListType carItem = items.get(position);
                            if (carItem != null) {
                                binder.bind(carItem, carPresenter);
                            }
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(position);
                            }
                        });
                        View bottomDivider = convertView.findViewById(R.id.car_list_bottom_divider);
                        updateDividerVisibility(bottomDivider, position);
                        break;
                    }
                    default:
                        break;
                }
            }
            return convertView;
        }

    }

    /**
     * Holds the views of one bargain row (type 2) and binds a record to them. The buttons are
     * rebound on every call, so their handlers always capture the current item.
     */
    private class BargainItemHolder {
        private static final int STATUS_REFUSED = -1;
        private static final int STATUS_INTERESTED = 1;
        private static final int STATUS_CONTACTED = 1;

        private final TextView baseInfoView;
        private final TextView offerCountView;
        private final TextView titleView;
        private final ImageView imageView;
        private final View dividerView;
        private final TextView bargainPriceView;
        private final TextView soldPriceView;
        private final TextView intentView;
        private final TextView bargainButton;
        private final View consultContainer;
        private final View bargainContainer;

        public BargainItemHolder(View convertView) {
            dividerView = convertView.findViewById(R.id.invite_divider);
            imageView = (ImageView) convertView.findViewById(R.id.car_image);
            titleView = (TextView) convertView.findViewById(R.id.car_title);
            baseInfoView = (TextView) convertView.findViewById(R.id.car_base_info);
            offerCountView = (TextView) convertView.findViewById(R.id.car_offer_count);
            bargainPriceView = (TextView) convertView.findViewById(R.id.bargain_price);
            soldPriceView = (TextView) convertView.findViewById(R.id.sold_price);
            intentView = (TextView) convertView.findViewById(R.id.intent_description);
            bargainButton = (TextView) convertView.findViewById(R.id.bargain_btn);
            consultContainer = convertView.findViewById(R.id.consult_btn_container);
            bargainContainer = convertView.findViewById(R.id.bargain_btn_container);
        }


        /**
         * Returns at once for a null item or labels. The info line formats the Chinese-style
         * licence date, the mileage and an empty third argument into the label's template.
         */
        public void bind(final BargainListItemModel item, final int position, BargainRecordLabels bargainPresenter) {
            if (item == null || bargainPresenter == null)
                return;

            // 设置图片
            ImageDisplayUtil.display(imageView, item.getSearch_image_url());

            // 设置标题
            titleView.setText(item.getTitle());

            // 设置基础信息
            baseInfoView.setText(
                    String.format(bargainPresenter.getCarInfoLabel(),
                            FormatUtils.formatDateChinese(item.getLicensed_date()),
                            item.getMileage(),
                            ""));

            // 设置报价人数
            if (item.getOffer_count() > 1) {
                // The number of people who made offers is shown only when there are at least two.
                // For example, 1 or 0 hides the view.
                offerCountView.setVisibility(View.VISIBLE);
                offerCountView.setText(String.format(getString(R.string.bargain_record_list_item_offer_count), item.getOffer_count()));
            } else {
                offerCountView.setVisibility(View.GONE);
            }

            // 设置价格
            String bargainPriceLabel = String.format(bargainPresenter.getPriceLabel(), item.getLast_offer());
            // Both prices go through the same label template and then through HTML, with
            // TextSizeTagHandler handling the size tags the template may contain. The first line
            // shows the user's last offer and the second the car's price.
            bargainPriceView.setText(Html.fromHtml(bargainPriceLabel, null, new TextSizeTagHandler()));
            String soldPriceLabel = String.format(bargainPresenter.getPriceLabel(), item.getPrice());
            soldPriceView.setText(Html.fromHtml(soldPriceLabel, null, new TextSizeTagHandler()));

            Drawable arrowDrawable = getResources().getDrawable(R.drawable.right_solid_green_36);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size, or nothing would be drawn.
            arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());

            // 设置意向
            int intentStatus = item.getIntent_status();
            // Status 1 shows the green "see car" text with an arrow and the divider. Status -1
            // shows the refused text. Any other value shows the offer-made text. The same value 1
            // later selects the call button instead of the offer button.
            if (intentStatus == STATUS_INTERESTED) {
                // 已约看
                dividerView.setVisibility(View.VISIBLE);
                intentView.setTextColor(getValue(R.color.color_41c78a));
                intentView.setText(R.string.bargain_record_list_item_see_car);
                intentView.setCompoundDrawables(arrowDrawable, null, null, null);
            } else if (intentStatus == STATUS_REFUSED) {
                // 已拒绝
                dividerView.setVisibility(View.GONE);
                intentView.setTextColor(getValue(R.color.text_54000000));
                intentView.setText(R.string.bargain_record_list_item_bargain_price_refused);
                intentView.setCompoundDrawables(null, null, null, null);
            } else {
                // 已报价
                dividerView.setVisibility(View.GONE);
                intentView.setTextColor(getValue(R.color.text_54000000));
                intentView.setText(R.string.bargain_record_list_item_report_price);
                intentView.setCompoundDrawables(null, null, null, null);
            }

            // NoDoubleClickListener keeps rapid taps from sending duplicate consultation requests.
            // The request carries the car ID, a fixed source label and the DETAIL appointment
            // type.
            consultContainer.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    if (appointManager != null) {
                        StatisticUtils.logEvent("bargain_record_list_item_consult_btn_click");
                        AppointRequest request = new AppointRequest(
                                item.getID(),
                                "砍价页-Android-预约咨询-1",
                                null,
                                AppointConstants.AppointType.DETAIL);
                        appointManager.dispatch(request);
                    }
                }
            });

            // Status 1 turns the button into a call button that dials the buy phone number from
            // PhoneNumberConfig. Any other status keeps it as a new-offer button.
            if (intentStatus == STATUS_INTERESTED) {
                Drawable callDrawable = getResources().getDrawable(R.drawable.circle_call_red_42);
                callDrawable.setBounds(0, 0, callDrawable.getMinimumWidth(), callDrawable.getMinimumHeight());
                bargainButton.setCompoundDrawables(callDrawable, null, null, null);
                bargainButton.setText(R.string.bargain_record_list_item_contact_text);

                bargainContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent("bargain_record_list_item_call_btn_click");
                        IntentUtil.callPhone(getActivity(), PhoneNumberConfig.getInstance().getBuyPhone());
                    }
                });
            } else {
                Drawable iconDrawable = getResources().getDrawable(R.drawable.bargain_42);
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                bargainButton.setCompoundDrawables(iconDrawable, null, null, null);
                bargainButton.setText(R.string.bargain_record_list_item_bargin_text);

                bargainContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent("bargain_record_list_item_bargain_btn_click");
                        if (bargainManager != null) {
                            float defPrice = item.getPrice();
                            // Uses the car's price as both price arguments and asks for the offer
                            // dialog to be shown, tagged with the user's login phone and the
                            // "detail_hover" source.
                            BargainInfo info = BargainHelper.createBargainInfo(
                                    item.getID(),
                                    defPrice, defPrice, -1e6f,
                                    UserSession.getInstance().getLoginPhoneNum(),
                                    "detail_hover",
                                    BargainInfo.BargainMode.SHOW_BARGAIN_DIALOG
                            );
                            // A changed offer comes back through WeakOfferListener and
                            // updateLastOffer, which refreshes this row's last-offer price.
                            bargainManager.bindBargainInfo(info);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only BargainListItemModel rows open a page. The car page gets the referring page name, the
     * list price as a string and the "fh" marker in its page info map.
     */
    private void onItemClick(int position) {
        BargainListType item = items.get(position);
        if (item instanceof BargainListItemModel) {
            StatisticUtils.logEvent("bargain_record_list_car_item_click");

            BargainListItemModel itemModel = (BargainListItemModel) item;

            Map<String, String> pageInfo = new ArrayMap<String, String>();
            pageInfo.put("refer_page_name", "砍价列表");

            pageInfo.put("car_price_from_list_page", String.valueOf(itemModel.getPrice()));
            pageInfo.put("fh", "bargain_record");

            RouteNavigator.openCarPage(itemModel.getID(), pageInfo);
        }
    }

    /**
     * Shows the divider only when the next row is a car row. For example, with types [0, 4, 4, 1,
     * 3], row 1 (next is 4) shows it, row 2 (next is the header 1) hides it, and row 4, the last,
     * gets 0 and hides it. INVISIBLE keeps the divider's space so row heights stay equal.
     */
    private void updateDividerVisibility(View divider, int position) {
        boolean isLast = isDividerType(getNextItemType(position));
        if (isLast) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Types 2, 3 and 4 are the rows that show a car. Types 0 and 1 are headers.
     */
    private boolean isDividerType(int type) {
        return type == 2 || type == 3 || type == 4;
    }

    /**
     * Guarded because the loader exists only after onCreateView has built it.
     */
    private void requestData() {
        if (bargainLoader != null) bargainLoader.loadRecords();
    }

    /**
     * For a null or empty first result, it shows the loading page and fetches remote records
     * instead of the empty page. Otherwise it shows these records at once and then schedules an
     * automatic refresh to replace them with remote data.
     */
    private void onDataLoaded(List<BargainListType> records) {
        if (records == null || records.isEmpty()) {
            auxiliaryView.showLoading();
            if (bargainLoader != null) bargainLoader.fetchRecords();
        } else {
            items.clear();
            items.addAll(records);
            notifyListChanged();
            // The refresh is posted after a short delay, letting the list lay out first.
            // autoRefresh(false, 1200) animates the header rather than jumping, and triggers
            // onRefreshBegin, which fetches remote records.
            ptrLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrLayout.autoRefresh(false, 1200);
                }
            }, REFRESH_DELAY_MS);
        }
    }

    /**
     * Remote results always replace the whole list. A null or empty result clears it, and the
     * empty page then appears through notifyListChanged.
     */
    private void onDataReplaced(List<BargainListType> records) {
        items.clear();
        if (records != null && !records.isEmpty()) {
            items.addAll(records);
        }
        notifyListChanged();
    }

    /**
     * If the adapter is already attached, it only notifies it. On the first non-empty data it runs
     * setupRefresh instead. An empty list before that leaves the adapter unset. It always passes
     * true, so an empty list here shows the plain empty page, never the retry page.
     */
    private void notifyListChanged() {
        if (adapter != null && listView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else if (!items.isEmpty()) {
            setupRefresh();
        }
        updateEmptyState(true);
    }

    /**
     * empty is true after data arrived and false after a failed load. With records present it only
     * reveals the list, so a failed refresh keeps the old records on screen.
     */
    private void updateEmptyState(boolean empty) {
        // Ends any running pull-to-refresh first, so the header does not stay stuck after either a
        // result or a failure.
        if (ptrLayout != null && ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }

        if (items == null || items.size() == 0) {
            if (empty) {
                auxiliaryView.showEmptyPage(EmptyPageType.BARGAIN);
            } else {
                // After a failure with nothing to show, the page offers a retry that shows loading
                // and fetches remote records again.
                auxiliaryView.showEmptyPage(new CommonAuxiliaryView.RetryListener() {
                    @Override
                    public void onRetry() {
                        if (bargainLoader != null) {
                            auxiliaryView.showLoading();
                            bargainLoader.fetchRecords();
                        }
                    }
                });
            }
        } else {
            isReady();
        }
    }

    /**
     * 获取下一个model type
     */
    private int getNextItemType(int currentPosition) {
        // Returns 0 for the last row or a null next item. 0 is a header type, so the divider
        // treats these as not followed by a car.
        int nextItemType = 0;
        int position = currentPosition + 1;
        if (position < items.size()) {
            BargainListType nextItem = items.get(position);
            if (nextItem != null) {
                nextItemType = nextItem.getModelType();
            }
        }
        return nextItemType;
    }


    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"砍价列表", "bargain_record_list"};
    }

    /**
     * Sets the new last offer on every record whose ID matches and redraws after each one. adapter
     * is non-null here because items holds records only after notifyListChanged has attached it.
     */
    private void updateLastOffer(String id, float newPrice) {
        if (items != null && !items.isEmpty()) {
            for (BargainListType item : items) {
                if (item instanceof BargainListItemModel) {
                    BargainListItemModel car = (BargainListItemModel) item;
                    if (TextUtils.equals(id, car.getID())) {
                        car.setLast_offer(newPrice);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.BARGAIN_RECORD;
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    /**
     * 报价修改监听
     */
    private static class WeakOfferListener implements AppointPresenter.PriceListener {
        /**
         * A weak reference, so the listener does nothing once the fragment has been collected.
         */
        private final WeakReference<BargainRecordListFragment> ref;

        public WeakOfferListener(BargainRecordListFragment fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void onPriceChanged(String carID, double newPrice) {
            // Ignores an empty car ID or a price of zero or less. Otherwise it narrows the double
            // price to float for the model.
            if (!TextUtils.isEmpty(carID) && newPrice > 0) {
                BargainRecordListFragment fragment = ref.get();
                if (fragment != null) {
                    fragment.updateLastOffer(carID, (float) newPrice);
                }
            }
        }
    }

    /**
     * 数据回调
     */
    private class ListDataCallback implements BargainRecordManager.BargainRecordCallback {

        /**
         * The loader's first result goes through onDataLoaded, remote results replace the list
         * through onDataReplaced, and a failure updates the empty state with empty set to false so
         * a retry page can appear.
         */
        @Override
        public void onLocalRecordsLoaded(List<BargainListType> records) {
            onDataLoaded(records);
        }

        @Override
        public void onRemoteRecordsLoaded(List<BargainListType> records) {
            onDataReplaced(records);
        }

        @Override
        public void onLoadFailed() {
            updateEmptyState(false);
        }

    }
}
