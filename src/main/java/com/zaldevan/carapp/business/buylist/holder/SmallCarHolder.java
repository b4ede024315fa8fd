/*
 * Binds one sold car to the compact card: image, title, date and mileage, sold price, an optional
 * city label and a sold-interval line. A tap logs the click and opens the car's detail page.
 * Strings come from the shared resource string cache on each bind.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.stringcache.ResourceStrings;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.Map;

public class SmallCarHolder extends BaseViewHolder {
    private final UniversalImageView imageView;
    private final TextView titleView;
    private final TextView infoView;
    private final TextView priceView;
    private final TextView soldIntervalView;
    private final TextView cityView;

    @Override
    public void bindData(@Nullable Object o) {
        bindCarItem((CarItem) o);
    }

    public SmallCarHolder(View v) {
        super(v);
        imageView = (UniversalImageView) v.findViewById(R.id.car_image);
        titleView = (TextView) v.findViewById(R.id.car_title);
        infoView = (TextView) v.findViewById(R.id.car_info);
        priceView = (TextView) v.findViewById(R.id.car_price);
        soldIntervalView = (TextView) v.findViewById(R.id.solded_interval);
        cityView = (TextView) v.findViewById(R.id.city);
    }

    public void bindCarItem(@Nullable final CarItem carItem) {
        if (carItem != null) {
            final String carId = carItem.getId();
            titleView.setText(carItem.getTitle());
            imageView.setImageUrl(carItem.getImageUrl());

            infoView.setText(String.format(
                    ResourceStrings.getInstance().getString(R.string.buy_list_small_image_car_info),
                    carItem.getFormatLicensedDate(), carItem.getFormatMileage()));

            // Formats the sold price, not the asking price, with the bid price pattern.
            priceView.setText(String.format(ResourceStrings.getInstance().getString(
                            R.string.bidLabelPricePattern),
                    carItem.getSoldPrice()));

            // The city shows only when the static matcher accepts the item's current-city flag
            // against the located or default city.
            if (CarListLabels.isCityMatched(carItem.isCurrentCity(), LocationUtil.getCityOrDefault())) {
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(carItem.getCity());
            } else {
                cityView.setVisibility(View.GONE);
            }

            // An empty display date blanks the line. Otherwise a sold price of 100 or more picks
            // the million template and a lower one picks the regular template; for example, 120
            // uses the million text and 85 uses the regular one.
            soldIntervalView.setText(TextUtils.isEmpty(carItem.getDisplayDate()) ? "" :
                    String.format(ResourceStrings.getInstance().getString(
                            carItem.getSoldPrice() >= 100 ? R.string.millionCarSoldIntervalDesc
                                    : R.string.soldIntervalDesc),
                            carItem.getDisplayDate()));
            // The listener is set on each bind so it captures this car's id.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("car_id", carId);
                    StatisticUtils.logEventWithParams("buy_sold_car_click", params);
                    // The detail page gets the asking price from getPrice, even though the card
                    // shows the sold price.
                    RouteNavigator.openDetailFromList(carId, carItem.getLogId(), carItem.getTraffic(), carItem.getPrice());
                }
            });
        }
    }
}
