/*
 * Favorite-list adapter that maps each row's view type to a layout and, for car rows, to a
 * CarItemBinder kept in the view's tag. newView inflates by type and wires the clear-invalid rows
 * to ClearListener. bindView then creates the binder once per view and binds the FavoriteItem's
 * car with shared labels. Appointment rows use AppointHolder, whose buttons report to
 * FavoriteActionListener with the bound car's id.
 */
package com.zaldevan.carapp.ui.favorite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.presenter.CarItemBinder;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.adapter.favorite.FavoritePreviewController;
import com.zaldevan.carapp.view.adapter.favorite.NoticeViewHolder;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class FavoriteAdapter extends BaseFavoriteAdapter<FavoriteItem> {

    @NonNull
    private final ClearListener clearListener;
    @NonNull
    private final FavoriteActionListener actionListener;
    @NonNull
    private final CarListLabels viewOptions = new CarListLabels();
    private final int largeSpacing;
    private final int smallSpacing;

    public FavoriteAdapter(@NonNull ClearListener clearListener,
                           @NonNull FavoriteActionListener actionListener) {
        this.clearListener = clearListener;
        this.actionListener = actionListener;
        largeSpacing = DisplayUtils.getDimensionPixelSize(R.dimen.common_20dp);
        smallSpacing = DisplayUtils.getDimensionPixelSize(R.dimen.common_10dp);
    }

    @Override
    public int getViewTypeCount() {
        // The types used here run from 0 to 9, so ten view types cover every layout choice in
        // newView.
        return 10;
    }

    @Override
    protected View newView(int position, int viewType, ViewGroup parent) {
        Context context = parent.getContext();
        View view;
        // Types 0, 3 and 6 fall through to the default small-image car layout, which createBinder
        // pairs with CarItemViewHolder.
        if (viewType == 5) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.fav_recommend_header, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.adjust_price_sold_header, parent, false);
            // Both type 1's clear button and the type 4 row log the same event and call
            // onClearInvalid; only type 1 goes through NoDoubleClickListener.
            View clearButton = view.findViewById(R.id.clear);
            clearButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StatisticUtils.logEvent("mine_bookmark_clear_invalid");
                    clearListener.onClearInvalid();
                }
            });
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.base_solded_car, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(context).inflate(R.layout.fav_sold_clear, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtils.logEvent("mine_bookmark_clear_invalid");
                    clearListener.onClearInvalid();
                }
            });
        } else if (viewType == 7) {
            view = LayoutInflater.from(context).inflate(R.layout.favorite_small_image_item,
                    parent, false);
        } else if (viewType == 8) {
            view = LayoutInflater.from(context).inflate(R.layout.favorite_notice_item,
                    parent, false);
        } else if (viewType == 9) {
            view = LayoutInflater.from(context).inflate(R.layout.split_line_thick,
                    parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.car_list_small_image, parent, false);
        }
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        // A binder is created only for an untagged view, using the type of the position it is
        // first bound at. Types 1, 4, 5 and 9 get no binder, so their views stay untagged and
        // createBinder returns null again on each bind.
        if (view.getTag() == null) {
            CarItemBinder viewHolder = createBinder(view, getItemViewType(position));
            if (viewHolder != null) {
                view.setTag(viewHolder);
            }
        }
        if (view.getTag() instanceof CarItemBinder) {
            final CarItemBinder viewHolder = (CarItemBinder) view.getTag();
            FavoriteItem wrap = getItemAt(position);
            // Rows without an item are left as inflated; the binder receives the wrapped car, not
            // the FavoriteItem itself.
            if (wrap != null) {
                viewHolder.bind(wrap.getCar(), viewOptions);
            }
        }
    }

    @Nullable
    private CarItemBinder createBinder(View layout, int type) {
        CarItemBinder holder = null;
        if (type == 7) {
            holder = new AppointHolder(layout);
        } else if (type == 0 || type == 6 || type == 3) {
            holder = new CarItemViewHolder(layout);
        } else if (type == 2) {
            holder = new SoldCarViewHolder(layout);
        } else if (type == 8) {
            // Notice rows receive actionListener as their callback and are tagged with the
            // FAVORITE preview source.
            holder = new NoticeViewHolder(layout, FavoritePreviewController.PreviewSource.FAVORITE);
            ((NoticeViewHolder) holder).setCallback(actionListener);
        }
        return holder;
    }

    /**
     * Implemented by the adapter's owner; appointment rows call onAppointClick and onBargainClick,
     * and notice rows receive it as their callback.
     */
    public interface FavoriteActionListener {

        void onAppointClick(String carId, String topic);

        void onBargainClick(String carId, float carPrice, String source);

        void onAdjustPriceClick(String carId, float subPrice, String source);
    }

    /**
     * Called when either of the two clear-invalid rows is tapped.
     */
    public interface ClearListener {

        void onClearInvalid();
    }

    /**
     * Car row holder that adds appointment and bargain buttons on top of CarItemViewHolder's
     * binding.
     */
    private class AppointHolder extends CarItemViewHolder {

        private final View appointButton;
        private final View bargainButton;

        public AppointHolder(View itemView) {
            super(itemView);
            appointButton = itemView.findViewById(R.id.item_appoint_info);
            bargainButton = itemView.findViewById(R.id.item_bargain);
        }

        @Override
        public void bind(@Nullable Object data, @Nullable CarListLabels options) {
            super.bind(data, options);
            // Listeners are replaced on every bind, so a recycled row reports the car it currently
            // shows; non-ListedCar data keeps the previous listeners.
            if (data instanceof ListedCar) {
                final String carId = ((ListedCar) data).getCarID();
                appointButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent("favorite_appoint");
                        actionListener
                                .onAppointClick(carId, "收藏页-Android-预约咨询-1");
                    }
                });
                bargainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtils.logEvent("favorite_bargain");
                        // The price is read from the car when the button is tapped, not at bind
                        // time.
                        actionListener.onBargainClick(carId, ((ListedCar) data).getPrice(),
                                "favorite_list");
                    }
                });
            }
        }
    }
}
