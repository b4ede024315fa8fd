/*
 * Fills one trade-process card from an OrderProcess: the constructor looks up every child view
 * once, and bind() then shows, hides, fills and wires each section from the model's fields. Clicks
 * go to phone calls, in-app routes, a webview for the extra module or static map, a car detail
 * page, or map-app navigation through MapNavigator. The private helpers turn second-based
 * timestamp strings into display text or a future check, and log statistics events. The holder
 * keeps only view references and the activity, so bind() can run again on the same views with new
 * data.
 */
package com.zaldevan.carapp.view.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.maps.MapNavigator;
import com.zaldevan.carapp.business.maps.app.MapApp;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.model.mine.CarSummary;
import com.zaldevan.carapp.model.mine.OrderProcess;
import com.zaldevan.carapp.model.mine.Postcard;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.tradeshare.ShareTradeCarActivity;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.adapter.SimpleListAdapter;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.net.URI;
import java.util.Date;
import java.util.Map;

/**
 * 交易流程View.
 */
public class TradeItemHolder {
    /**
     * Log tag used when printing the extra-module URL.
     */
    private static final String TAG = "TradeItemHolder";
    TextView titleView;
    TextView orderTimeView;
    TextView appointmentTimeView;
    TextView appointmentTimeContentView;
    TextView destinationView;
    TextView destinationTitleView;
    TextView contactView;
    TextView contactContentView;
    TextView remarkView;
    TextView phoneView;
    TextView extraTelView;
    View dividerView;
    TextView extraModuleView;
    SimpleListView carListView;
    RelativeLayout shareBottomView;
    /**
     * Navigation entry button and its optional static map preview; both are hidden when the
     * process has no usable navigation info.
     */
    private View navigationView;
    private ImageView navigationImageView;

    View rootView;

    /**
     * Used as the context for phone calls, the car list adapter and the map chooser dialog.
     */
    @NonNull
    private final Activity activity;

    /**
     * Every id looked up here must exist in rootView with the cast type, or the constructor or
     * later setters fail; lookups happen once so bind() does no searching.
     */
    public TradeItemHolder(@NonNull Activity activity, @NonNull View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        titleView = (TextView) rootView.findViewById(R.id.trade_title);
        orderTimeView = (TextView) rootView.findViewById(R.id.trade_time_1);
        appointmentTimeView = (TextView) rootView.findViewById(R.id.trade_time_2);
        appointmentTimeContentView = (TextView) rootView.findViewById(R.id.trade_time_content);
        destinationView = (TextView) rootView.findViewById(R.id.trade_place_tv);
        destinationTitleView = (TextView) rootView.findViewById(R.id.trade_place_title);
        contactView = (TextView) rootView.findViewById(R.id.trade_contact_tv);
        contactContentView = (TextView) rootView.findViewById(R.id.trade_contact_content_tv);
        remarkView = (TextView) rootView.findViewById(R.id.trade_desc);
        phoneView = (TextView) rootView.findViewById(R.id.trade_contact_phone);
        extraTelView = (TextView) rootView.findViewById(R.id.trade_sell);
        dividerView = rootView.findViewById(R.id.trade_divider_inspect);
        extraModuleView = (TextView) rootView.findViewById(R.id.trade_bar);
        carListView = (SimpleListView) rootView.findViewById(R.id.trade_car);
        shareBottomView = (RelativeLayout) rootView.findViewById(R.id.look_into_share_trade_bottom);
        navigationView = rootView.findViewById(R.id.trade_navigation);
        navigationImageView = (ImageView) rootView.findViewById(R.id.navigation_image);
    }

    /**
     * Each optional section sets its visibility in both branches, so binding new data to reused
     * views never leaves stale content from an earlier process.
     */
    public void bind(@NonNull final OrderProcess process) {
        // The hovered state marks cards whose appointment is still ahead of the current time,
        // which lets the layout style upcoming steps differently.
        if (isInFuture(process.getAppointment_time())) {
            rootView.setHovered(true);
        } else {
            rootView.setHovered(false);
        }
        titleView.setText(process.getTitle());
        if (!TextUtils.isEmpty(process.getOrder_time())) {
            orderTimeView.setVisibility(View.VISIBLE);
            orderTimeView.setText(formatTime(process.getOrder_time()));
        } else {
            orderTimeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(process.getAppointment_time())) {
            appointmentTimeView.setVisibility(View.VISIBLE);
            appointmentTimeContentView.setVisibility(View.VISIBLE);
            appointmentTimeContentView.setText(formatTime(process.getAppointment_time()));
        } else {
            appointmentTimeView.setVisibility(View.GONE);
            appointmentTimeContentView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(process.getDestination())) {
            destinationView.setVisibility(View.VISIBLE);
            destinationTitleView.setVisibility(View.VISIBLE);
            destinationView.setText(process.getDestination());
        } else {
            destinationView.setVisibility(View.GONE);
            destinationTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(process.getServer_name())) {
            contactView.setVisibility(View.VISIBLE);
            contactContentView.setVisibility(View.VISIBLE);
            // Identity and name are joined with no separator, so the identity text supplies any
            // spacing itself.
            contactContentView.setText(process.getServer_identity() + process.getServer_name());
        } else {
            contactView.setVisibility(View.GONE);
            contactContentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(process.getRemark())) {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText(process.getRemark());
        } else {
            remarkView.setVisibility(View.GONE);
        }
        // The share bar is shown only when the postcard passes its own validity check; the click
        // listener captures this postcard, so a later bind replaces it.
        final Postcard postcard = process.getPostcard_url();
        if (postcard != null && postcard.checkModelDataVaild()) {
            shareBottomView.setVisibility(View.VISIBLE);
            TextView shareText = (TextView) shareBottomView.findViewById(R.id.look_into_share_trade_bottom_text);
            shareText.setText(postcard.getDesc());
            shareBottomView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShareUrl(postcard.getUrl());
                }
            });
        } else {
            shareBottomView.setVisibility(View.GONE);
        }
        // Tapping the number dials the same server_tel that is displayed.
        if (!TextUtils.isEmpty(process.getServer_tel())) {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(process.getServer_tel());
            phoneView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.callPhone(activity, process.getServer_tel());
                }
            });
        } else {
            phoneView.setVisibility(View.GONE);
        }
        //假如有额外功能，要求判断多种情况添加
        extraTelView.setVisibility(View.GONE);
        // Reset the extra-module views and clear the old listener first, because only some
        // branches below turn them back on.
        dividerView.setVisibility(View.GONE);
        extraModuleView.setVisibility(View.GONE);
        extraModuleView.setOnClickListener(null);
        // A URL takes priority over a phone number; with neither, the description shows without
        // any click action, and in the phone case the listener goes on extraTelView rather than on
        // the module text.
        if (process.getExtra_module() != null) {
            dividerView.setVisibility(View.VISIBLE);
            extraModuleView.setVisibility(View.VISIBLE);
            extraModuleView.setText(process.getExtra_module().getDesc());
            //点击只和url有关为，只是用于打开webview而非拨打电话
            if (!TextUtils.isEmpty(process.getExtra_module().getUrl())) {
                extraModuleView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        StatisticUtils.logEvent("trade_process_bottom_link_clicked");
                        // 附带登录token打开网页
                        String url = process.getExtra_module().getUrl() + "&login_token=" + UserSession.getInstance().getLoginToken();
                        LogUtil.logValue(TAG, "url = " + process.getExtra_module().getUrl());
                        // The token-bearing URL is passed as the url query parameter of the in-app
                        // webview route.
                        CustomURI customURI = new CustomURI("rrc://webview")
                                .addQueryParam("url", url);
                        Router.getInstance().routeUri(customURI, RoutingPolicy.OpenMode.INNER);
                    }
                });
            } else if (!TextUtils.isEmpty(process.getExtra_module().getTel())) {
                extraTelView.setVisibility(View.VISIBLE);
                extraTelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the extra module when tapped rather than holding the value from
                        // bind time.
                        if (process.getExtra_module() != null) {
                            IntentUtil.callPhone(activity, process.getExtra_module().getTel());
                        }
                    }
                });
            }
        }

        // A new adapter is built on every bind, so the list always reflects the current process's
        // cars.
        if (process.getCars() != null && process.getCars().size() > 0) {
            carListView.setVisibility(View.VISIBLE);
            carListView.setAdapter(new SimpleListAdapter(
                    new BaseListAdapter<CarSummary>(activity, R.layout.trade_item_car, process.getCars()) {
                        @Override
                        protected void convert(ItemViewHolder holder, final CarSummary car) {
                            holder.setImageUrl(R.id.trade_car_image, car.getImageUrl());
                            holder.setText(R.id.trade_car_title, car.getTitle());
                            // Shows the licensed date, a slash, then mileage with the 万公里 unit;
                            // the price line below adds the 万 unit the same way.
                            holder.setText(R.id.trade_car_date_mileage, FormatUtils.formatDateChinese(car.getLicensedDate()) + "/" + String.valueOf(car.getMileage()) + "万公里");
                            holder.setText(R.id.trade_car_price, String.valueOf(car.getPrice()) + "万");
                            holder.setOnClickListener(R.id.trade_car, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the car's detail page through the router using its id
                                    // in the path.
                                    String url = "rrc://car/" + String.valueOf(car.getId());
                                    Router.getInstance().routeString(url, RoutingPolicy.OpenMode.INNER);
                                }
                            });
                        }
                    }, null));
        } else {
            carListView.setVisibility(View.GONE);
        }

        // The coordinate map is keyed by map type, and both click listeners below share it through
        // openNavigation.
        final OrderProcess.NavigationInfo navigationInfo =  process.getNavigation();
        if (navigationInfo != null && navigationInfo.checkModelDataVaild()) {
            final Map<String, String> coordinate = navigationInfo.getCoordinate();
            navigationView.setVisibility(View.VISIBLE);
            // The show event is logged on every bind that displays the button, not once per
            // process.
            StatisticUtils.logEvent("trade_process_navigation_show");
            navigationView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StatisticUtils.logEvent("trade_process_navigation_button_click");
                    openNavigation(coordinate, navigationInfo);
                }
            });
            // Without a static image URL, only the button is offered and the preview stays hidden.
            if (TextUtils.isEmpty(navigationInfo.getStaticimage())) {
                navigationImageView.setVisibility(View.GONE);
            } else {
                navigationImageView.setVisibility(View.VISIBLE);
                navigationImageView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        StatisticUtils.logEvent("trade_process_navigation_image_click");
                        openNavigation(coordinate, navigationInfo);
                    }
                });
                // Posting defers the request until the view has been laid out, so getWidth() and
                // getHeight() return real sizes instead of zero.
                navigationImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomURI customURI = new CustomURI(navigationInfo.getStaticimage());
                        // Width is capped at 600 while keeping the aspect ratio: a 1080x540 view
                        // asks for 600x300 (540*600/1080), and a 500x250 view asks for its own
                        // 500x250.
                        int width = 600; // 请求图片的最大宽度，超出时按比例缩放高度
                        int imageWidth = navigationImageView.getWidth();
                        int imageHeight = navigationImageView.getHeight();
                        if (imageWidth > width) {
                            imageHeight = (imageHeight * width) / imageWidth;
                        } else {
                            width = imageWidth;
                        }
                        customURI.addQueryParam("width", String.valueOf(width));
                        customURI.addQueryParam("height", String.valueOf(imageHeight));
                        URI uri = customURI.toUri();
                        // If the URI with size parameters cannot be built, the unmodified static
                        // image URL is loaded instead.
                        ImageLoader.getInstance().displayImage(uri == null ? navigationInfo.getStaticimage() : uri.toString(), navigationImageView);
                    }
                } );
            }
        } else {
            navigationView.setVisibility(View.GONE);
            navigationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开地图导航
     */
    private void openNavigation(final Map<String, String> coordinate, final OrderProcess.NavigationInfo navigationInfo) {
        // With an installed map app, the user picks one and the coordinates stored under that
        // map's key are converted with the POI name into a destination; an empty entry for the
        // chosen map does nothing. With no map app, the static map URL opens in a webview, and
        // without that URL the tap has no effect.
        final MapNavigator mapNavigator = MapNavigator.getInstance();
        if (mapNavigator.isAnyMapAvailable()) {
            mapNavigator.showMapChooser(activity, new MapNavigator.OnMapSelectedListener() {
                @Override
                public void onMapSelected(MapApp.MapType mapType) {
                    String cos = coordinate.get(mapType.getKey());
                    if (!TextUtils.isEmpty(cos)) {
                        MapApp.Destination destination =
                                OrderProcess.NavigationInfo.convertToMapPoint(cos, navigationInfo.getPoiname());
                        mapNavigator.navigate(activity, destination, mapType);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(navigationInfo.getStaticmap())) {
            // 跳转WebView
            Router.getInstance().routeUri(
                    new CustomURI("rrc://webview").addQueryParam("url", navigationInfo.getStaticmap()),
                    RoutingPolicy.OpenMode.INNER);
        }
    }

    /**
     * 时间格式化。
     */
    private String formatTime(String time) {
        // The timestamp string is read as seconds, multiplied by 1000 for Date, and shown as
        // month, day, hour and minute.
        return FormatUtils.formatDate(new Date(FormatUtils.parseLong(time) * 1000L), "MM月dd日 HH:mm");
    }

    /**
     * 判断这个字符串的unix时间戳是否是晚于当前时间。
     */
    private boolean isInFuture(String outlastTime) {
        // Uses the same seconds-to-milliseconds conversion as formatTime and compares against the
        // device clock.
        return FormatUtils.parseLong(outlastTime) * 1000L > System.currentTimeMillis();
    }

    /**
     * Only URLs the share activity accepts as routes are opened; the statistics event is named
     * c1_trade_process_entry when the URL contains "c1" anywhere and c2_trade_process_entry
     * otherwise.
     */
    private void openShareUrl(String shareUrl) {
        if (ShareTradeCarActivity.isValidRouteUri(shareUrl)) {
            Router.getInstance().routeString(shareUrl, RoutingPolicy.OpenMode.INNER);
            StringBuilder sb = new StringBuilder();
            if (shareUrl.contains("c1")) {
                sb.append("c1");
            } else {
                sb.append("c2");
            }
            sb.append("_trade_process_entry");
            StatisticUtils.logEvent(sb.toString());
        }
    }

}
