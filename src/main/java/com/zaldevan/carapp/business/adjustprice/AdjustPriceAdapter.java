/*
 * Inflates and binds the rows of the price-drop notification list, which come in five kinds chosen
 * by view type: normal car (0), sold car (1), sold-section header with a clear button (2), thick
 * divider (3) and thin divider (4). This numbering matches the row types that the presenter's
 * buildItems creates. newView only inflates a layout. bindView creates a holder the first time a
 * view is bound and stores it in the view tag. It then passes the row's AdjustPriceItem to that
 * holder. Only car rows get a holder, so header and divider rows are inflated but never filled
 * with data.
 */
package com.zaldevan.carapp.business.adjustprice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.listpage.ValueCallback;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.ui.favorite.BaseFavoriteAdapter;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

/**
 * 降价通知的adapter
 */
public class AdjustPriceAdapter extends BaseFavoriteAdapter<AdjustPriceRow> {
    /**
     * Used only by the sold-section header's clear button, so clearing goes through the same
     * presenter that owns the list.
     */
    @NonNull
    private final AdjustPriceContracts.AdjustPricePresenter presenter;

    /**
     * A single label style shared by every sold-car binding, rather than one created for each
     * bind.
     */
    @NonNull
    private final CarListLabels cardStyle = new CarListLabels();

    public AdjustPriceAdapter(@NonNull AdjustPriceContracts.AdjustPricePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Any type outside 0 to 4 throws, which matches the five types declared by getViewTypeCount.
     */
    @Override
    protected View newView(int position, int type, ViewGroup parent) {
        Context context = parent.getContext();
        View v = null;
        switch (type) {
            case 0: // 普通车辆
                v = LayoutInflater.from(context).inflate(R.layout.adjust_price_small_image_item, parent, false);
                break;
            case 1: // 已售车辆
                v = LayoutInflater.from(context).inflate(R.layout.base_solded_car, parent, false);
                break;
            case 2: // 已售车辆的标题
                v = LayoutInflater.from(context).inflate(R.layout.adjust_price_sold_header, parent, false);
                // Only the header row carries a listener, and it is attached once when the view is
                // inflated, not on every bind.
                View viewById = v.findViewById(R.id.clear);
                viewById.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // The click is logged before the presenter is asked to clear the sold cars
                        // on the server and in the local list.
                        StatisticUtils.logEvent("adjust_price_clear_invalid_click");
                        presenter.clearInvalidItems();
                    }
                });
                break;
            case 3: // 普通车辆的分割线
                v = LayoutInflater.from(context).inflate(R.layout.split_line_thick, parent, false);
                break;
            case 4: // 已售车辆的分割线
                v = LayoutInflater.from(context).inflate(R.layout.split_line_thin, parent, false);
                break;
            default:
                throw new RuntimeException("viewType " + type + "not supported");
        }
        return v;
    }

    /**
     * A view whose tag is still null gets a holder made for the view type of the current position.
     * For header and divider rows, createViewHolder returns null, so the tag stays null and the
     * lookup is repeated on later binds without effect.
     */
    @Override
    protected void bindView(int position, View v) {
        if (v.getTag() == null) {
            final ValueCallback viewHolder = createViewHolder(v, getItemViewType(position));
            if (viewHolder != null) {
                v.setTag(viewHolder);
            }
        }

        // The instanceof check also skips null tags, so header and divider rows stop here without
        // being bound.
        if (v.getTag() instanceof ValueCallback) {
            ValueCallback flipViewHolder = (ValueCallback) v.getTag();
            AdjustPriceRow item = getItemAt(position);
            // Rows that are null are skipped. Rows for car types always carry an item when they
            // are built by the presenter.
            if (item != null) {
                flipViewHolder.accept(item.getItem());
            }
        }
    }

    /**
     * Returns a holder only for type 0 (CarViewHolder) and type 1 (CardViewHolder); types 2, 3 and
     * 4 yield null.
     */
    private ValueCallback createViewHolder(final View v, int type) {
        ValueCallback valueCallback2 = null;
        switch (type) {
            case 0:
                valueCallback2 = new CarViewHolder(v);
                break;
            case 1:
                valueCallback2 = new CardViewHolder(v);
                break;
            default:
                break;
        }

        return valueCallback2;
    }

    /**
     * Looks up the subviews of a normal-car layout once and fills them on each accept call.
     */
    private class CarViewHolder implements ValueCallback<AdjustPriceItem> {
        private final TextView titleView;
        private final TextView infoView;
        private final TextView priceView;
        private final TextView discountPriceView;
        private final View soldFlagView;
        private final UniversalImageView imageView;

        public CarViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.car_title);
            infoView = (TextView) v.findViewById(R.id.car_info);
            priceView = (TextView) v.findViewById(R.id.car_price);
            discountPriceView = (TextView) v.findViewById(R.id.discount_price);
            soldFlagView = v.findViewById(R.id.sold_flag);
            imageView = (UniversalImageView) v.findViewById(R.id.car_image);
        }

        @Override
        public void accept(@NonNull AdjustPriceItem item) {
            titleView.setText(item.getTitle());
            // The date and mileage are joined with " / " only when both are non-empty. Otherwise
            // the non-null parts are concatenated, so a car with mileage 0 (formatMileage left
            // null) shows only the formatted date.
            if (!TextUtils.isEmpty(item.getFormatLicensedDate()) && !TextUtils.isEmpty(item.getFormatMileage())) {
                infoView.setText(FormatUtils.formatDateChinese(item.getFormatLicensedDate()) + " / " + item.getFormatMileage());
            } else {
                infoView.setText((item.getFormatLicensedDate() == null ? "" : FormatUtils.formatDateChinese(item.getFormatLicensedDate()))
                        + (item.getFormatMileage() == null ? "" : item.getFormatMileage()));
            }
            // The price template is fetched through the LRU string cache and filled with the raw
            // double price.
            priceView.setText(String.format(ResourceStrings.getInstance().getString(R.string.price_template), item.getPrice()));
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without a
            // discount keep the same layout.
            if (TextUtils.isEmpty(item.getDiscountPrice())) {
                discountPriceView.setVisibility(View.INVISIBLE);
            } else {
                discountPriceView.setVisibility(View.VISIBLE);
                discountPriceView.setText(item.getDiscountPrice());
            }
            // GONE removes the sold flag from the layout entirely when the car is not sold.
            soldFlagView.setVisibility(item.isSold() ? View.VISIBLE : View.GONE);
            imageView.setImageUrl(item.getImageUrl());
        }
    }

    /**
     * Binds sold-car rows by wrapping the item in CarItemInfo and delegating to the shared
     * SoldCarViewHolder.
     */
    private class CardViewHolder implements ValueCallback<AdjustPriceItem> {
        private SoldCarViewHolder cardBinder;

        public CardViewHolder(View v) {
            cardBinder = new SoldCarViewHolder(v);
        }

        @Override
        public void accept(AdjustPriceItem item) {
            // A new wrapper is created on every bind. It reads through to the item, so it always
            // reflects the item's current fields.
            cardBinder.bind(new CarItemInfo(item), cardStyle);
        }
    }

    /**
     * Must stay equal to the number of cases handled in newView (0 to 4), because it declares how
     * many view types can be recycled.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
