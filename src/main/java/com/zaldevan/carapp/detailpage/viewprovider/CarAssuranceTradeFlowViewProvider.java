/*
 * Renders the car assurance and trade-flow section of the detail page in one of two layouts. Icons
 * and URLs are fixed arrays, and the constructor loads the titles, descriptions and detail labels
 * from resources, rejecting any mismatch in length. createView inflates the section and keeps its
 * child views in fields, and bindView then chooses a layout after asking AssuranceShowTracker
 * about the car. The vertical layout uses iconAdapter with titles and a thick divider; the
 * horizontal layout uses descAdapter with the second descriptions and a thin divider. Tapping an
 * item's detail text routes to an in-app web view that opens the URL at the same index.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.detailpage.viewprovider.assurance.AssuranceShowTracker;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class CarAssuranceTradeFlowViewProvider extends BaseViewProvider {
    private static final String TAG = "CarAssuranceTradeFlowViewProvider";
    /**
     * Index i of icons, titles, descriptions, descriptions2, details and urls describes the same
     * item, and both adapters read all the arrays they use by the same position.
     */
    private int[] icons = {
            R.drawable.detail_car_assurance_detection,
            R.drawable.detail_car_assurance_car_refund,
            R.drawable.detail_car_assurance_quality
    };
    private String[] titles;
    private String[] descriptions;
    private String[] descriptions2;
    private String[] details;
    private String[] urls = {
            "https://m.usedcars.example/service",
            "https://m.usedcars.example/refund",
            "https://m.usedcars.example/quality"
    };

    /**
     * These view fields hold the children of the most recent createView; bindView and unbind use
     * them and ignore the convertView they are given.
     */
    private View container;
    private TextView titleView;
    private SimpleListView listView;
    private View divider;
    private TextView title1View;
    private TextView title2View;

    private int thickDividerHeight;
    private int thinDividerHeight;

    private AssuranceShowTracker model;

    /**
     * Vertical item layout with icon, title, description and a tappable detail label; the count
     * comes from icons, and the constructor has already checked that the other arrays match that
     * length.
     */
    private SimpleListView.Adapter iconAdapter = new SimpleListView.Adapter() {
        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public View getView(final int position, ViewGroup container) {
            View item = LayoutInflater.from(CarApp.getInstance()).inflate(R.layout.detail_car_assurance_item_1, container, false);
            ((ImageView) item.findViewById(R.id.detail_car_assurance_item_img)).setImageResource(icons[position]);
            ((TextView) item.findViewById(R.id.detail_car_assurance_item_title)).setText(titles[position]);
            ((TextView) item.findViewById(R.id.detail_car_assurance_item_desc)).setText(descriptions[position]);
            TextView detail = (TextView) item.findViewById(R.id.detail_car_assurance_item_detail);
            detail.setText(details[position]);
            detail.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // position is final and captured, so each label opens its own URL, for example
                    // position 1 opens urls[1].
                    Router.getInstance().routeUri(
                            new CustomURI("rrc://webview")
                                    .addQueryParam("url", urls[position]), RoutingPolicy.OpenMode.INNER);
                }
            });
            return item;
        }
    };

    /**
     * Horizontal item layout with an icon, the second description and a detail label, which routes
     * the same way as in iconAdapter.
     */
    private SimpleListView.Adapter descAdapter = new SimpleListView.Adapter() {

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public View getView(final int position, ViewGroup container) {
            View item = LayoutInflater.from(CarApp.getInstance()).inflate(R.layout.detail_car_assurance_item_2, container, false);
            ((ImageView) item.findViewById(R.id.detail_car_assurance_item_img)).setImageResource(icons[position]);
            ((TextView) item.findViewById(R.id.detail_car_assurance_item_desc)).setText(descriptions2[position]);
            TextView detail = (TextView) item.findViewById(R.id.detail_car_assurance_item_detail);
            detail.setText(details[position]);
            detail.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Router.getInstance().routeUri(
                            new CustomURI("rrc://webview")
                                    .addQueryParam("url", urls[position]), RoutingPolicy.OpenMode.INNER);
                }
            });
            return item;
        }
    };

    public CarAssuranceTradeFlowViewProvider(@NonNull DetailPageController host) {
        super(host);

        titles = DisplayUtils.getStringArray(R.array.detail_car_assurance_item_titles);
        descriptions = DisplayUtils.getStringArray(R.array.detail_car_assurance_item_desc);
        descriptions2 = DisplayUtils.getStringArray(R.array.detail_car_assurance_item_desc2);
        details = DisplayUtils.getStringArray(R.array.detail_car_assurance_item_details);

        // The divider height switches between these two sizes, depending on the layout that
        // bindView picks.
        thickDividerHeight = DisplayUtils.getDimensionPixelSize(R.dimen.thick_split_line_height);
        thinDividerHeight = DisplayUtils.getDimensionPixelSize(R.dimen.common_1dp);

        // Both adapters index every array up to icons.length, so a shorter resource array would
        // otherwise fail at bind time; failing here stops the section from ever being built with
        // mismatched data.
        boolean valid = icons.length == titles.length &&
                icons.length == descriptions.length &&
                icons.length == descriptions2.length &&
                icons.length == details.length &&
                icons.length == urls.length;
        if (!valid) {
            throw new IllegalArgumentException("CarAssuranceTradeFlowViewProvider: data is error!");
        }

        model = new AssuranceShowTracker();
    }

    @Override
    public View createView(ViewGroup parent) {
        View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_car_assurance_trade_flow, parent, false);

        this.container = container.findViewById(R.id.detail_car_assurance_trade_flow_container);
        this.titleView = (TextView) container.findViewById(R.id.detail_car_assurance_title);
        this.listView = (SimpleListView) container.findViewById(R.id.detail_car_assurance_items);
        this.divider = container.findViewById(R.id.detail_car_assurance_trade_flow_divider);
        this.title1View = (TextView) container.findViewById(R.id.detail_trade_flow_title_1);
        this.title2View = (TextView) container.findViewById(R.id.detail_trade_flow_title_2);

        return container;
    }

    /**
     * recordShow runs on every bind for this car_id, before shouldShow is asked; the true branch
     * sets the vertical layout and title1, and the false branch sets the horizontal layout and
     * title2.
     */
    @Override
    public void bindView(View convertView, final DetailPageData data, final int position) {
        model.recordShow(data.car_id);
        if (model.shouldShow(data.car_id)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.listView.setOrientation(SimpleListView.VERTICAL);
            this.listView.setAdapter(iconAdapter);
            this.listView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // The existing LayoutParams object is changed and set again, which makes the view take
            // the new height.
            ViewGroup.LayoutParams params = this.divider.getLayoutParams();
            params.height = thickDividerHeight;
            this.divider.setLayoutParams(params);
            this.title1View.setVisibility(View.VISIBLE);
            this.title2View.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.GONE);
            this.listView.setOrientation(SimpleListView.HORIZONTAL);
            this.listView.setAdapter(descAdapter);
            this.listView.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            ViewGroup.LayoutParams params = this.divider.getLayoutParams();
            params.height = thinDividerHeight;
            this.divider.setLayoutParams(params);
            this.title1View.setVisibility(View.GONE);
            this.title2View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the inflated items, which the adapter set in the next bindView replaces.
     */
    @Override
    public void unbind(View convertView, DetailPageData data) {
        this.listView.removeAllViewsInLayout();
    }

}
