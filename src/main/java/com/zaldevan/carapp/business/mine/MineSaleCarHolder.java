/*
 * Shows the car the user is currently selling: a photo, a title, a summary line, the price, and an
 * optional price recommendation with a bar graph. bindSaleCar reads all of it from a ListingState,
 * wires the detail and share taps to the presenter, and enables those taps only when the listing
 * is published. The summary comes from one of two HTML format templates, chosen by whether the
 * inquiry count is positive.
 */
package com.zaldevan.carapp.business.mine;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.business.listing.ListingState;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.ImageDisplayUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.noreuse.BarGraphView;

/**
 * 正在卖的车车辆信息
 */
public class MineSaleCarHolder extends PresenterViewHolder {

    /**
     * The three templates are static, so they are resolved once, when the class is first
     * initialised, and every holder shares them.
     */
    private static final String titleTemplate = DisplayUtils.getString(R.string.mine_sale_car_title_template);

    private static final String infoTemplate = DisplayUtils.getString(R.string.mine_sale_car_info_template);

    private static final String infoTemplate2 = DisplayUtils.getString(R.string.mine_sale_car_info_template2);

    private final ImageView carImage;

    private final TextView titleText;

    private final TextView descText;

    private final TextView priceText;

    private final View recommendDescView;

    private final View recommendGraphView;

    private final BarGraphView barGraph;

    private final View carInfoView;

    private final View shareView;

    public MineSaleCarHolder(View itemView, MineContract.Presenter presenter) {
        super(itemView, presenter);
        shareView = itemView.findViewById(R.id.mine_c1_share);
        carImage = (ImageView) itemView.findViewById(R.id.mine_sale_car_uiv);
        titleText = (TextView) itemView.findViewById(R.id.mine_sale_car_title);
        descText = (TextView) itemView.findViewById(R.id.mine_desc);
        priceText = (TextView) itemView.findViewById(R.id.mine_sale_price);

        recommendDescView = itemView.findViewById(R.id.recommend_desc);
        recommendGraphView = itemView.findViewById(R.id.recommend_graph);
        barGraph = (BarGraphView) itemView.findViewById(R.id.mine_bar_graph);

        carInfoView = itemView.findViewById(R.id.mine_c1_car_info);
    }

    @Override
    public void bindData(@Nullable Object data) {
        bindSaleCar((ListingState) data);
    }

    public void bindSaleCar(@Nullable final ListingState sale) {
        if (sale != null) {
            // The listeners are set before the clickable flags below because setOnClickListener
            // marks a view clickable; in the other order, an unpublished listing would become
            // tappable again.
            carInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtils.logEvent("mine_c1_detail");
                    ((MineContract.Presenter) presenter).openCarDetail(sale.getModelName(), null);
                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtils.logEvent("mine_c1_share");
                    ((MineContract.Presenter) presenter).openShareCar(sale.getModelName());
                }
            });

            if (!sale.isPublished()) {
                carInfoView.setClickable(false);
                shareView.setClickable(false);
            } else {
                carInfoView.setClickable(true);
                shareView.setClickable(true);
            }
            ImageDisplayUtil.display(carImage, sale.getCity());
            titleText.setText(String.format(titleTemplate, sale.getDistrict()));
            // With 0 inquiries, the two-argument infoTemplate gets favorites and year; with 5
            // inquiries, infoTemplate2 also gets 5 as its third argument. Html.fromHtml renders
            // the markup in either template.
            if (sale.getInquiries() > 0) {
                descText.setText(Html.fromHtml(String.format(
                        infoTemplate2,
                        sale.getFavorites(),
                        sale.getYear(),
                        sale.getInquiries())));
            } else {
                descText.setText(Html.fromHtml(String.format(
                        infoTemplate,
                        sale.getFavorites(),
                        sale.getYear())));
            }

            priceText.setText(FormatUtils.formatWanValue(sale.getPrice()));

            // The recommendation block is shown only when getDetailTitle is non-empty, and only
            // then are the prices from getDetail passed to the bar graph.
            if (TextUtils.isEmpty(sale.getDetailTitle())) {
                setRecommendVisibility(View.GONE);
            } else {
                setRecommendVisibility(View.VISIBLE);
                barGraph.setPrices(sale.getDetail());
            }
        }
    }

    /**
     * Keeps the description and the graph container at the same visibility, so one never shows
     * without the other.
     */
    private void setRecommendVisibility(int state) {
        recommendDescView.setVisibility(state);
        recommendGraphView.setVisibility(state);
    }
}
