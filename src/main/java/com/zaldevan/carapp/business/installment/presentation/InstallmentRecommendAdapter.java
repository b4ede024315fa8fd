/*
 * Supplies rows of recommended cars to a SimpleListView. Each getView call inflates a new row,
 * binds one CarItem through a holder that extends CarItemViewHolder, and sets a click that logs an
 * event and opens the detail page. Resource strings and colors are read once in the constructor,
 * and every row's binding reuses them.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageActivity;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.guide.GuideDocUseCase;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.ListedCar;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.NumberFormatUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.image.ImageOptions;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

/**
 * 分期评估推荐的车子信息
 */
class InstallmentRecommendAdapter implements SimpleListView.Adapter {
    /**
     * The templates are read once here and filled later by String.format in bind.
     */
    private final String transferCityTemplate;
    private final String downPriceSmallTemplate;
    private final String priceTemplate;
    private final int buyGuideItemBg;
    private final int whiteColor;
    private final String smallImageCarInfoTemplate;
    @NonNull
    private final Context context;
    @Nullable
    private final List<CarItem> cars;
    @NonNull
    private final CarListLabels carHelper;


    /**
     * cars may be null, and getCount then reports zero rows.
     */
    public InstallmentRecommendAdapter(@NonNull Context context,
                                       @Nullable List<CarItem> cars) {
        this.context = context;
        this.cars = cars;
        carHelper = new CarListLabels();
        transferCityTemplate = DisplayUtils.getString(R.string.transfer_city_template);
        downPriceSmallTemplate = DisplayUtils.getString(R.string.buy_list_price_with_down_small_template);
        priceTemplate = DisplayUtils.getString(R.string.buy_list_price_template);
        buyGuideItemBg = DisplayUtils.getColor(R.color.buy_guide_item_bg);
        whiteColor = DisplayUtils.getColor(R.color.white);
        smallImageCarInfoTemplate = DisplayUtils.getString(R.string.buy_list_small_image_car_info);

    }

    @Override
    public int getCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public View getView(final int position, ViewGroup parent) {
        // Rows are not recycled: every call inflates a new view. With a null parent, the parent's
        // layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.installment_recommend_car, null, false);
        RecommendCarViewHolder viewHolder = new RecommendCarViewHolder(view);
        // A position past the end of the list gives null, which leaves the row unbound and without
        // a click listener.
        final CarItem car = cars != null && cars.size() > position ? cars.get(position) : null;
        if (car != null) {
            viewHolder.bind(car, carHelper);
            // The event logs getId and the row position, but the intent sends getCarID as
            // "used_car_id". These come from two different getters.
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("car_id", car.getId());
                    params.put("position", String.valueOf(position));
                    StatisticUtils.logEventWithParams("instalment_recommend_car_click", params);
                    Intent intent = new Intent(context, DetailPageActivity.class);
                    intent.putExtra("used_car_id", car.getCarID());
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }


    /**
     * Extends the base holder with city, transfer city and buy guide fields, and overrides the
     * details and image binding.
     */
    private class RecommendCarViewHolder extends CarItemViewHolder {
        // 城市
        private final TextView cityView;
        // 过户
        private final TextView transferCityView;
        private final View buyContainer;
        private final TextView buyGuideView;

        public RecommendCarViewHolder(View view) {
            super(view);
            // 城市
            cityView = (TextView) view.findViewById(R.id.city);
            // 过户
            transferCityView = (TextView) view.findViewById(R.id.transfer_city);
            buyContainer = view.findViewById(R.id.buy_container);
            buyGuideView = (TextView) view.findViewById(R.id.buy_guide);

        }

        @Override
        public void bind(@Nullable Object data, @Nullable CarListLabels helper) {
            // The base bind runs first; the code below then sets the price, city, transfer city
            // and guide views.
            super.bind(data, helper);
            // Data of any other type, or a null helper, keeps only the base binding.
            if (data instanceof CarItem && helper != null) {
                CarItem car = (CarItem) data;
                // 绑定数据源
                String carId = car.getId();
                // With a positive down payment, the template gets the price (normalized by
                // NumberFormatUtil and parsed as a float) and the down payment. Otherwise only the
                // raw price goes to the price template. Both strings are rendered as HTML through
                // TextSizeTagHandler.
                if (car.getDownPayment() > 0) {
                    price.setText(Html.fromHtml(String.format(downPriceSmallTemplate, Float.parseFloat(NumberFormatUtil.normalizeNumber(String.valueOf(car.getPrice()))), car.getDownPayment()), null, new TextSizeTagHandler()));
                } else {
                    price.setText(Html.fromHtml(String.format(priceTemplate, car.getPrice()), null, new TextSizeTagHandler()));
                }
                //  车辆的城市
                if (carHelper.matchesCity(car)) {
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(car.getCity());
                } else {
                    cityView.setVisibility(View.GONE);
                }
                // 车辆的过户城市
                if (TextUtils.isEmpty(car.getLicensedCity()) ||
                        TextUtils.equals(car.getLicensedCity(), car.getCity())) {
                    transferCityView.setVisibility(View.GONE);
                } else {
                    transferCityView.setVisibility(View.VISIBLE);
                    transferCityView.setText(String.format(transferCityTemplate, car.getLicensedCity()));
                }
                // 购车指南
                String installmentGuidance =
                        GuideDocUseCase.getInstance().resolveCityWithDefault(car.getGuideDoc(), carId);
                // Empty guide text turns the container white and hides the guide. Non-empty text
                // uses the guide background color and shows the text.
                if (TextUtils.isEmpty(installmentGuidance)) {
                    buyContainer.setBackgroundColor(whiteColor);
                    buyGuideView.setVisibility(View.GONE);
                } else {
                    buyContainer.setBackgroundColor(buyGuideItemBg);
                    buyGuideView.setVisibility(View.VISIBLE);
                    buyGuideView.setText(installmentGuidance);
                }
            }
        }

        @Override
        protected void bindDetails(@Nullable CarListLabels helper, ListedCar car) {
            // Fills the details with the licensed date and mileage through the small-image
            // template; the helper is not used.
            carInfo.setText(String.format(smallImageCarInfoTemplate, car.getFormatLicensedDate(), car.getFormatMileage()));
        }

        @Override
        protected void bindImage(ListedCar car) {
            String imageUrl = car.getImageUrl();
            // An empty URL skips loading, so the newly inflated row keeps the image from its
            // layout.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageDisplayUtil.display(image, imageUrl, ImageOptions.placeholderOptions());
            }
        }

    }
}
