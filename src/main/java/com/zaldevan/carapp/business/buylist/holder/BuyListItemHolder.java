/*
 * Binds one car listing in the buy list: price (with down payment when present), city,
 * licensed-city note, age and mileage line, image, favorite and compare switches, and an optional
 * guide banner. The constructor looks up every view and reads the format strings and colors once,
 * and bindCarItem then fills them for each CarItem the list hands it. CarItemViewHolder owns the
 * price views, and FavoriteBookmarkManager and BuyCompareManager own the switch state, so this
 * holder only tells them which car id a switch now belongs to. A tap on the row logs a click event
 * and opens the detail page.
 */
package com.zaldevan.carapp.business.buylist.holder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.BaseViewHolder;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.carlistpage.compare.BuyCompareManager;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.guide.GuideDocUseCase;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.util.Map;

public class BuyListItemHolder extends BaseViewHolder {
    private final ScaleSwitch collectIcon;
    private final ScaleSwitch compareSwitch;
    private final TextView carInfoView;
    private final TextView cityView;
    private final TextView transferCityView;
    private final UniversalImageView carImage;
    private final CarItemViewHolder priceHolder;
    @NonNull
    private final FavoriteBookmarkManager collectManager;
    /**
     * May be null; the compare switch is then never bound, and this holder leaves it untouched.
     */
    @Nullable
    private final BuyCompareManager compareManager;
    @NonNull
    private final CarListLabels visibilityChecker;

    private final View buyContainer;
    private final TextView buyGuideView;

    /**
     * Format strings are read once per holder. priceDownSmallFormat takes the price and then the
     * down payment, priceFormat takes only the price, and both results go through Html.fromHtml
     * when bound.
     */
    private final String priceDownSmallFormat;
    private final String priceFormat;
    private final String carInfoFormat;
    private final String transferCityFormat;
    private final int whiteColor;
    private final int guideBgColor;

    /**
     * Every child view is resolved up front so each bind only sets content. priceHolder wraps the
     * same itemView, so its views belong to this row.
     */
    public BuyListItemHolder(
            View itemView, @NonNull FavoriteBookmarkManager collectManager,
            @Nullable BuyCompareManager compareManager, @NonNull CarListLabels visibilityChecker) {
        super(itemView);
        this.collectManager = collectManager;
        this.compareManager = compareManager;
        this.visibilityChecker = visibilityChecker;
        priceDownSmallFormat = DisplayUtils.getString(R.string.buy_list_price_with_down_small_template);
        priceFormat = DisplayUtils.getString(R.string.buy_list_price_template);
        collectIcon = (ScaleSwitch) itemView.findViewById(
                R.id.list_tv_bottom_collect_icon);
        compareSwitch = (ScaleSwitch) itemView.findViewById(R.id.buy_list_compare);
        carInfoView = (TextView) itemView.findViewById(R.id.car_info);
        cityView = (TextView) itemView.findViewById(R.id.city);
        transferCityView = (TextView) itemView.findViewById(R.id.transfer_city);
        carImage = (UniversalImageView) itemView.findViewById(R.id.car_image);
        priceHolder = new CarItemViewHolder(itemView);

        buyContainer = itemView.findViewById(R.id.buy_container);
        buyGuideView = (TextView) itemView.findViewById(R.id.buy_guide);
        carInfoFormat = DisplayUtils.getString(R.string.buy_list_small_image_car_info);
        guideBgColor = DisplayUtils.getColor(R.color.buy_guide_item_bg);
        whiteColor = DisplayUtils.getColor(R.color.white);
        transferCityFormat = DisplayUtils.getString(R.string.transfer_city_template);
    }

    @Override
    public void bindData(@Nullable Object data) {
        // Casts directly, so any non-null data that is not a CarItem fails with a
        // ClassCastException.
        bindCarItem((CarItem) data);
    }

    public void bindCarItem(@Nullable final CarItem item) {
        // The price holder gets the item even when it is null. Every other view is set only for a
        // non-null item and otherwise keeps what the previous bind left.
        priceHolder.bind(item, visibilityChecker);
        if (item != null) {
            final String carId = item.getId();
            collectManager.bindSwitch(carId, item.getPrice(), collectIcon);
            if (compareManager != null) {
                compareManager.bindSwitch(carId, compareSwitch, true);
            }
            // A positive down payment picks the two-value template, and zero or negative falls
            // back to the price alone. This runs after priceHolder.bind, so this text is what the
            // price view ends up showing.
            if (item.getDownPayment() > 0) {
                priceHolder.getPriceView().setText(
                        Html.fromHtml(String.format(priceDownSmallFormat, item.getPrice(), item.getDownPayment()),
                                null, new TextSizeTagHandler()));
            } else {
                priceHolder.getPriceView().setText(
                        Html.fromHtml(String.format(priceFormat, item.getPrice()), null,
                                new TextSizeTagHandler()));
            }
            // The city label is shown only when the labels checker matches the item; otherwise
            // GONE removes it from the layout.
            if (visibilityChecker.matchesCity(item)) {
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(item.getCity());
            } else {
                cityView.setVisibility(View.GONE);
            }

            // 指定外迁地
            if (TextUtils.isEmpty(item.getLicensedCity())
                    || TextUtils.equals(item.getLicensedCity(), item.getCity())) {
                // Hidden when no licensed city is set or it equals the listing city. For example,
                // city A licensed to B shows the template filled with B, while A licensed to A
                // shows nothing.
                transferCityView.setVisibility(View.GONE);
            } else {
                transferCityView.setVisibility(View.VISIBLE);
                transferCityView.setText(String.format(transferCityFormat, item.getLicensedCity()));
            }

            bindCarInfo(item);
            carImage.setImageUrl(item.getImageUrl());
            // A new listener is set on every bind so it captures the current item and car id
            // rather than those of an earlier, recycled bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> maps = new ArrayMap<>();
                    // The index comes from the item's own position, not the adapter. The log id is
                    // sent both with the stat and to the detail route.
                    maps.put("index", String.valueOf(item.getPosition()));
                    maps.put("cell_size_type", "small");
                    maps.put("car_id", carId);
                    maps.put("log_id", item.getLogId());
                    StatisticUtils.logEventWithParams("list_item_click_event",
                            maps);
                    RouteNavigator.openDetailFromList(carId, item.getLogId(), item.getTraffic(),
                            item.getPrice());
                }
            });

            // GuideDocUseCase resolves the item's guide text for this car id. An empty result
            // hides the banner and restores the white background; any other result tints the row
            // and shows the text.
            String resolved = GuideDocUseCase.getInstance()
                    .resolveCityWithDefault(item.getGuideDoc(), carId);

            if (TextUtils.isEmpty(resolved)) {
                buyContainer.setBackgroundColor(whiteColor);
                buyGuideView.setVisibility(View.GONE);
            } else {
                buyContainer.setBackgroundColor(guideBgColor);
                buyGuideView.setVisibility(View.VISIBLE);
                buyGuideView.setText(resolved);

                // The show event fires on every bind that has guide text, so a row scrolled back
                // into view logs it again.
                Map<String, String> map = new ArrayMap<>();
                map.put("guide_doc", resolved);
                map.put("car_id", carId);
                StatisticUtils.logEventWithParams("buy_list_guide_doc_show", map);
            }
        }
    }

    /**
     * Takes the ListedCar view of the item. The template receives the formatted licensed date
     * first and the formatted mileage second.
     */
    private void bindCarInfo(ListedCar item) {
        carInfoView.setText(String
                .format(carInfoFormat, item.getFormatLicensedDate(), item.getFormatMileage()));
    }
}
