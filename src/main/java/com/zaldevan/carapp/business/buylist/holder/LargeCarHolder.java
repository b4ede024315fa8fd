/*
 * Binds one car to the large list card: image flow, price, title, date and mileage, city hints,
 * tags, new or discount badge, favorite and compare switches, a click that opens the detail page,
 * and an optional guide banner. Views and string templates are looked up once in the constructor
 * and reused for every car. Because holders are recycled, each visibility toggle is set on both
 * branches, so no state from an earlier car is left behind. Favorite and compare state are handed
 * to their managers rather than held here.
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
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ViewUtil;
import com.zaldevan.carapp.view.common.AutoFeedLineViewGroup;
import com.zaldevan.carapp.view.viewflow.ListCarImageViewFlow;

import java.util.Map;

/**
 * Big Card Holder
 */
public class LargeCarHolder extends BaseViewHolder {

    /**
     * Null when the list has no compare feature; the compare switch is then left unbound.
     */
    @Nullable
    private final BuyCompareManager compareManager;
    @NonNull
    private final FavoriteBookmarkManager favoriteManager;
    @NonNull
    private final CarListLabels cityMatcher;
    private final ListCarImageViewFlow carImageFlow;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView infoView;
    private final TextView cityView;
    private final TextView transferCityView;
    private final AutoFeedLineViewGroup tagLayout;
    private final View newIconView;
    private final ScaleSwitch collectSwitch;
    private final TextView discountView;
    private final ScaleSwitch compareSwitch;
    private final View containerView;
    private final TextView guideView;

    private final String priceWithDownTemplate;
    private final String priceTemplate;
    private final String carInfoTemplate;
    private final String transferCityTemplate;

    private final int guideBgColor;
    private final int whiteColor;

    @Override
    public void bindData(@Nullable Object o) {
        bindCarItem((CarItem) o);
    }

    public LargeCarHolder(View v,
                          @NonNull FavoriteBookmarkManager favoriteManager,
                          @Nullable BuyCompareManager comparePanel,
                          @NonNull CarListLabels cityMatcher) {
        super(v);

        this.favoriteManager = favoriteManager;
        this.compareManager = comparePanel;
        this.cityMatcher = cityMatcher;

        carImageFlow = (ListCarImageViewFlow) v.findViewById(R.id.list_vf_imageappear);
        titleView = (TextView) v.findViewById(R.id.list_tv_cartitle);
        priceView = (TextView) v.findViewById(R.id.list_tv_car_price);
        infoView = (TextView) v.findViewById(R.id.list_tv_more_info);
        cityView = (TextView) v.findViewById(R.id.city);
        transferCityView = (TextView) v.findViewById(R.id.transfer_city);
        tagLayout = (AutoFeedLineViewGroup) v.findViewById(R.id.tagView);
        newIconView = v.findViewById(R.id.list_tv_new_icon);

        collectSwitch = (ScaleSwitch) v.findViewById(R.id.list_tv_bottom_collect_icon);
        discountView = (TextView) v.findViewById(R.id.list_bring_down_price);

        compareSwitch = (ScaleSwitch) v.findViewById(R.id.buy_list_compare);
        containerView = v.findViewById(R.id.buy_container);
        guideView = (TextView) v.findViewById(R.id.buy_guide);

        // Templates and colors are resolved once per holder so binding does not go back to
        // resources for each item.
        priceWithDownTemplate = DisplayUtils.getString(R.string.buy_list_price_with_down_big_template);
        priceTemplate = DisplayUtils.getString(R.string.buy_list_price_big_template);
        carInfoTemplate = DisplayUtils.getString(R.string.buy_list_big_image_car_info);
        transferCityTemplate = DisplayUtils.getString(R.string.transfer_city_template);
        guideBgColor = DisplayUtils.getColor(R.color.buy_guide_item_bg);
        whiteColor = DisplayUtils.getColor(R.color.white);
    }

    /**
     * A null item returns without changing the views, so the card keeps whatever it showed before.
     */
    public void bindCarItem(@Nullable final CarItem carItem) {
        if (carItem != null) {
            carImageFlow.setCarInfo(carItem);
            // A positive down payment selects the two-argument template; zero or less shows the
            // price alone. The handler renders the custom size tags in the HTML template.
            if (carItem.getDownPayment() > 0) {
                priceView.setText(Html.fromHtml(
                        String.format(priceWithDownTemplate, carItem.getPrice(), carItem.getDownPayment()),
                        null,
                        new TextSizeTagHandler()
                ));
            } else {
                priceView.setText(Html.fromHtml(
                        String.format(priceTemplate, carItem.getPrice()),
                        null,
                        new TextSizeTagHandler()
                ));
            }

            titleView.setText(carItem.getTitle());
            infoView.setText(String.format(carInfoTemplate, carItem.getFormatLicensedDate(), carItem.getFormatMileage()));

            // The transfer line shows only when a licensed city is set and differs from the car's
            // city; for example, licensed city A and city B shows it, while an empty licensed city
            // or A and A hides it.
            if (TextUtils.isEmpty(carItem.getLicensedCity()) ||
                    TextUtils.equals(carItem.getLicensedCity(), carItem.getCity())) {
                transferCityView.setVisibility(View.GONE);
            } else {
                transferCityView.setVisibility(View.VISIBLE);
                transferCityView.setText(String.format(transferCityTemplate, carItem.getLicensedCity()));
            }

            // The city label appears only when the labels helper says this car's city matches.
            boolean fit = cityMatcher.matchesCity(carItem);
            if (fit) {
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(carItem.getCity());
            } else {
                cityView.setVisibility(View.GONE);
            }

            ViewUtil.fillTagViews(tagLayout, carItem.getTags());

            // The new icon and the discount badge never show together: the new icon wins, and the
            // discount shows only when it is greater than zero.
            if (carItem.isNewIconVisible()) {
                newIconView.setVisibility(View.VISIBLE);
                discountView.setVisibility(View.GONE);
            } else {
                newIconView.setVisibility(View.GONE);
                if (carItem.getDiscount() > 0) {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(FormatUtil.toSpannable(carItem.getDiscount(), false));
                } else {
                    discountView.setVisibility(View.GONE);
                }
            }

            final String carId = carItem.getId();

            // The favorite manager takes the price along with the id and owns the switch's state
            // and clicks.
            favoriteManager.bindSwitch(carId, carItem.getPrice(), collectSwitch);

            if (compareManager != null) {
                // The false argument is passed as is to the compare manager.
                compareManager.bindSwitch(carId, compareSwitch, false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new ArrayMap<>();
                    // The position is sent as a string, with cell_size_type fixed to large so
                    // clicks on this card can be told apart from other card sizes.
                    params.put("index", String.valueOf(carItem.getPosition()));
                    params.put("cell_size_type", "large");
                    params.put("car_id", carId);
                    params.put("log_id", carItem.getLogId());
                    StatisticUtils.logEventWithParams("list_item_click_event", params);
                    RouteNavigator.openDetailFromList(carId, carItem.getLogId(), carItem.getTraffic(), carItem.getPrice());
                }
            });

            GuideDocUseCase guideDocUseCase = GuideDocUseCase.getInstance();

            // Resolves the banner text from the item's guide doc and getCarID, which is a
            // different getter from the getId used above.
            String guideDoc = guideDocUseCase.resolveCityWithDefault(carItem.getGuideDoc(), carItem.getCarID());

            // No guide text means a white card with the banner hidden; otherwise the card takes
            // the guide background.
            if (TextUtils.isEmpty(guideDoc)) {
                containerView.setBackgroundColor(whiteColor);
                guideView.setVisibility(View.GONE);
            } else {
                containerView.setBackgroundColor(guideBgColor);
                guideView.setVisibility(View.VISIBLE);
                guideView.setText(guideDoc);

                // The show event is logged on every bind, so a card that scrolls back into view
                // logs it again.
                Map<String, String> params = new ArrayMap<>();
                params.put("guide_doc", guideDoc);
                params.put("car_id", carId);
                StatisticUtils.logEventWithParams("buy_list_guide_doc_show", params);
            }
        }

    }

}
