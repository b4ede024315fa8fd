/*
 * Supplies the rows of a SimpleListView of recommended cars. setItems copies the cars in, getCount
 * caps how many are shown, and getView builds a new row for each position. Each row is filled by
 * TransferCityHolder, which adds a line for a different licence city. Tapping a row logs a
 * statistics event and routes to the car's page. The favourite switch is bound only when
 * setFavoriteManager has given a manager before getView runs; otherwise it is hidden.
 */
package com.zaldevan.carapp.home.recommend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.FavoriteBookmarkManager;
import com.zaldevan.carapp.business.favorite.FavoriteTrackInfo;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.recommend.RecommendCar;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.presenter.CarItemViewHolder;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐车源列表adapter
 */
public class RecommendCarAdapter implements SimpleListView.Adapter {
    private FavoriteBookmarkManager favoriteManager;
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final List<RecommendCar> items = new ArrayList<>();
    private String pageName;
    private String fromHome;
    private String referPageName;
    /**
     * Upper bound on rows, applied in getCount even when more cars were set.
     */
    private final int maxCount;

    /**
     * Format string read once and filled in by String.format with the car's licence city.
     */
    private final String cityTemplate;

    /**
     * One empty CarListLabels instance, created here and passed to every row's bind.
     */
    private final CarListLabels payload;


    public RecommendCarAdapter(@NonNull Activity activity,
                               int maxCount, String pageName, String referPageName, String fromHome) {
        inflater = activity.getLayoutInflater();
        this.maxCount = maxCount;
        this.pageName = pageName;
        this.referPageName = referPageName;
        this.fromHome = fromHome;
        cityTemplate = DisplayUtils.getString(R.string.transfer_city_template);
        payload = new CarListLabels();
    }


    public void setFavoriteManager(FavoriteBookmarkManager manager) {
        favoriteManager = manager;
    }

    /**
     * The cars are copied into items, so later changes to the caller's list do not reach the
     * adapter. An equal list (same elements, same order) leaves items as they are, and null
     * empties them.
     */
    public void setItems(List<RecommendCar> newItems) {
        if (!items.equals(newItems)) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
    }

    @Override
    public int getCount() {
        // For example, with maxCount 10, fifteen cars give 10 rows and four cars give 4.
        return items.size() <= maxCount ? items.size() : maxCount;
    }

    @Override
    public View getView(final int i, ViewGroup viewGroup) {
        // A fresh view is inflated on every call with no parent, so no row is reused between
        // calls.
        View v = inflater.inflate(R.layout.home_recommend_car_item, null, false);
        final RecommendCar car = items.get(i);
        v.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                Map<String, String> params = new ArrayMap<>();
                params.put("car_id", car.id);
                // The logged index is 1-based, so position 0 is sent as "1".
                params.put("index", String.valueOf(i + 1));
                params.put("recmd", car.getRecmd());
                params.put("type", String.valueOf(car.getType()));
                StatisticUtils.logEventWithParams(pageName, params);
                // The car id becomes a path segment, and the list price and page names go along as
                // query parameters.
                CustomURI uri = new CustomURI("rrc://car");
                uri.addPathSegment(car.id)
                        .addQueryParam("refer_page_name", referPageName)
                        .addQueryParam("car_price_from_list_page", String.valueOf(car.price))
                        .addQueryParam("car_back_roter_uri", "rrc://recommends")
                        .addQueryParam("fh", fromHome)
                        .addQueryParam("entry", "好车推荐");

                Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
            }
        });
        TransferCityHolder holder = new TransferCityHolder(v);
        holder.bind(car, payload);
        ScaleSwitch switchView = (ScaleSwitch) v.findViewById(R.id.home_recommend_fav_btn);
        if (favoriteManager != null) {
            // The switch is tied to this car's id and price, along with tracking info built from
            // its recmd and type.
            favoriteManager.bind(car.getCarID(), car.getPrice(), switchView,
                            new FavoriteTrackInfo(car.getRecmd(), String.valueOf(car.getType())));
        } else {
            // Without a manager there is nothing to bind the switch to, so it is removed from the
            // layout.
            switchView.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Holder that adds a licence-city line to the base car row, using the adapter's cityTemplate.
     */
    private class TransferCityHolder extends CarItemViewHolder{

        private TextView cityView;

        public TransferCityHolder(View itemView) {
            super(itemView);
            cityView = (TextView) itemView.findViewById(R.id.transfer_city);
        }


        @Override
        public void bind(@Nullable Object item, @Nullable CarListLabels payload) {
            super.bind(item, payload);
            if(item instanceof RecommendCar) {
                RecommendCar car = ((RecommendCar) item);
                String carCity = car.getLicensed_city();
                // The city is shown only when the licence city is non-empty and differs from
                // getCity(). For example, a licence city "A" with city "B" shows the line, while
                // "A" with "A" or an empty licence city hides it.
                if(!TextUtils.isEmpty(carCity) && !TextUtils.equals(carCity, car.getCity())){
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(String.format(cityTemplate, carCity));
                } else {
                    cityView.setVisibility(View.GONE);
                }
            } else {
                // A non-RecommendCar item also hides the line, so a row never keeps stale city
                // text.
                cityView.setVisibility(View.GONE);
            }
        }
    }
}
