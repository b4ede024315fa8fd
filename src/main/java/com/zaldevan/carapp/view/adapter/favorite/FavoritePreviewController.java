/*
 * Drives the favorites preview panel: bind shows or hides it, wires its link to all favorites and
 * fills its SimpleListView with one newly inflated row per favorite car. Sold cars get a sold row;
 * others get a notice row whose buttons post dialog events through EventDispatcher. Both row types
 * log a click event and open the car page through openRoute. The PreviewSource shared with the row
 * holders gives the prefix of each logged event and the text passed with a notice click.
 */
package com.zaldevan.carapp.view.adapter.favorite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.favorite.model.FavoriteCarDetail;
import com.zaldevan.carapp.event.ShowDialogEvent;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.presenter.CarListLabels;
import com.zaldevan.carapp.presenter.SoldCarViewHolder;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.favorite.FavoriteAdapter;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

public class FavoritePreviewController {

    private final LayoutInflater inflater;
    private final View container;
    private final View navigateView;
    private final SimpleListView listView;

    /**
     * Picks the statistics prefix and the notice texts for every row.
     */
    @NonNull
    private PreviewSource source;

    public FavoritePreviewController(Context context, View previewContainer, PreviewSource source) {
        inflater = LayoutInflater.from(context);
        // The two child views below are searched inside the container, not inside
        // previewContainer.
        container = previewContainer.findViewById(R.id.favorite_preview_container);
        navigateView = container.findViewById(R.id.favorite_preview_navigate);
        listView = (SimpleListView) container.findViewById(R.id.simple_list);
        this.source = source;
    }

    public void bind(@Nullable FavoriteList favorites) {
        // A null list, which FavoriteList.of returns when there are no favorites, hides the whole
        // panel.
        if (favorites == null) {
            container.setVisibility(View.GONE);
        } else {
            // The shown event is logged only on a change from GONE to VISIBLE, so repeated binds
            // while visible log once; bind(null) followed by bind(list) logs again.
            if (container.getVisibility() == View.GONE) {
                trackPreviewShown();
                container.setVisibility(View.VISIBLE);
            }

            // Replaced on every bind; with key "home" a click logs "home_all_favorite_click"
            // before routing.
            navigateView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StatisticUtils.logEvent(source.getKey() + "_all_favorite_click");
                    Router.getInstance().routeString("rrc://user/bookmarks", RoutingPolicy.OpenMode.INNER);
                }
            });

            // For an empty FavoriteList the list view keeps whatever adapter it had.
            if (favorites.isNotEmpty()) {
                listView.setAdapter(new FavoriteListAdapter(favorites.getFavorites()));
            }
        }
    }

    private void trackPreviewShown() {
        // FAVORITE has no shown event.
        if (source == PreviewSource.HOME) {
            StatisticUtils.logEvent("home_favorite_preview");
        } else if (source == PreviewSource.MINE) {
            StatisticUtils.logEvent("mine_favorite_preview");
        }
    }

    /**
     * Each getView inflates a new row with attachToRoot false, leaving SimpleListView to add it;
     * rows are not recycled.
     */
    private class FavoriteListAdapter implements SimpleListView.Adapter {

        @NonNull
        private final List<FavoriteCarDetail> favorites;

        public FavoriteListAdapter(@NonNull List<FavoriteCarDetail> favorites) {
            this.favorites = favorites;
        }

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            final FavoriteCarDetail favorite = favorites.get(position);

            return favorite.isSold() ? inflateSoldView(parent, favorite) : inflateCarView(parent, favorite);
        }

        private View inflateCarView(@NonNull ViewGroup parent, @NonNull final FavoriteCarDetail favorite) {

            View itemView = inflater.inflate(R.layout.favorite_preview_item, parent, false);
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("type", favorite.getTypeDesc());

                    StatisticUtils.logEvent(source.getKey() + "_favorite_car_item_click");

                    openRoute(favorite.getCarID(), null);
                }
            });
            // The callback turns notice button clicks into ShowDialogEvent objects posted on
            // EventDispatcher instead of showing dialogs here; it is read at click time, so
            // setting it before or after bind works the same.
            NoticeViewHolder holder = new CallNoticeViewHolder(itemView, source);
            holder.setCallback(new FavoriteAdapter.FavoriteActionListener() {
                @Override
                public void onAppointClick(String carId, String noticeText) {
                    EventDispatcher.post(new ShowDialogEvent.DetailEvent(carId, noticeText));
                }

                @Override
                public void onBargainClick(String carId, float price, String noticeText) {
                    EventDispatcher.post(new ShowDialogEvent.BargainEvent(carId, price, noticeText));
                }

                @Override
                public void onAdjustPriceClick(String carId, float price, String noticeText) {
                    EventDispatcher.post(new ShowDialogEvent.PriceRemindEvent(carId, price, noticeText));
                }
            });
            // Each row gets its own CarListLabels instance.
            holder.bind(favorite, new CarListLabels());
            return itemView;
        }

        private View inflateSoldView(@NonNull ViewGroup parent, @NonNull final FavoriteCarDetail favorite) {
            // Sold rows share the item click routing but have no notice buttons or callback.
            View itemView = inflater.inflate(R.layout.fav_preview_sold_item, parent, false);
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("type", favorite.getTypeDesc());

                    StatisticUtils.logEvent(source.getKey() + "_favorite_car_item_click");

                    openRoute(favorite.getCarID(), null);
                }
            });
            SoldCarViewHolder holder = new SoldCarViewHolder(itemView);
            holder.bind(favorite, new CarListLabels());
            return itemView;
        }
    }

    /**
     * key forms the statistics event prefix; textFor hands out the three texts by notice type.
     */
    public enum PreviewSource {

        HOME("home", "首页-android-预约咨询-1", "首页-android-预约咨询-2", "首页-android-降价通知-1"),
        MINE("mine", "我的-android-预约咨询-1", "我的-android-预约咨询-2", "我的-android-降价通知-1"),
        /**
         * FAVORITE's key is "bookmark", so its events read like
         * "bookmark_favorite_car_item_click".
         */
        FAVORITE("bookmark", "收藏页-android-预约咨询-2", "收藏页-android-预约咨询-3", "收藏页-android-降价通知-1");

        private final String key;

        private final String consultText1;
        private final String consultText2;
        private final String priceDropText;

        PreviewSource(String key, String consultText1, String consultText2, String priceDropText) {
            this.key = key;
            this.consultText1 = consultText1;
            this.consultText2 = consultText2;
            this.priceDropText = priceDropText;
        }

        public String getKey() {
            return key;
        }

        /**
         * Low price maps to consultText1, hot to consultText2 and price drop to priceDropText, so
         * MINE with TYPE_HOT returns MINE's second consult text; TYPE_UNKNOWN or any other value
         * returns null.
         */
        public String textFor(int noticeType) {
            switch (noticeType) {
                case NoticeViewHolder.NoticeData.TYPE_PRICE_DROP:
                    return priceDropText;
                case NoticeViewHolder.NoticeData.TYPE_HOT:
                    return consultText2;
                case NoticeViewHolder.NoticeData.TYPE_LOW_PRICE:
                    return consultText1;
            }
            return null;
        }
    }

    /**
     * Routes inside the app to the car page, with carId as a path segment plus a fixed entry query
     * parameter.
     */
    private void openRoute(@NonNull String carId, @Nullable Map<String, String> appendParams) {
        final CustomURI uri = new CustomURI("rrc://car");
        uri.addPathSegment(carId).addQueryParams(appendParams).addQueryParam("entry", "收藏车源动态");
        Router.getInstance().routeUri(uri, RoutingPolicy.OpenMode.INNER);
    }
}
