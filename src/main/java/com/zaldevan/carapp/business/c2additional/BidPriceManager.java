/*
 * Shows the price adjustment panel for a bid and reports the chosen price to the presenter. bind
 * hides the panel unless both prices are positive and the bid is below the suggested price, which
 * is 90% of maxPrice. Otherwise it lays ticks 0.01 apart from the lower of the bid and half of
 * maxPrice up to maxPrice. Moving the right thumb turns its index back into a price, sends it to
 * the presenter, and updates the price label and the descriptions chosen by levelFor.
 */
package com.zaldevan.carapp.business.c2additional;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.rangebar.CompositeRangeBar;

import java.math.BigDecimal;

/**
 * 绑定价格相关信息，并分发回调事件
 */
public class BidPriceManager {
    private static final String TAG = "BidPriceManager";
    /**
     * Price gap between adjacent ticks; every index conversion divides or multiplies by it.
     */
    private static final BigDecimal MIN_STEP = new BigDecimal("0.01");
    private static final BigDecimal HIGH_RATIO = new BigDecimal("0.9");
    private static final BigDecimal HALF_RATIO = new BigDecimal("0.5");
    private final int LEVEL_COUNT = 5;

    @NonNull private final BidContract.Presenter callback;
    private TextView descView, priceLabelView, labelDescView, suggestLabelView, carPriceView;
    private CompositeRangeBar priceRangeBar;
    private String priceLabelPattern;
    private String[] descArray;
    private String[] labelDescArray;
    private View container;
    private BigDecimal maxPrice, suggestPrice, bidPrice, minPrice, selectedPrice;

    public BidPriceManager(@NonNull BidContract.Presenter callback) {
        this.callback = callback;
    }

    public void bind(View view, @Nullable BigDecimal maxPrice,
                     @Nullable BigDecimal bidPrice) {
        container = view.findViewById(R.id.adjust_price_container);
        this.maxPrice = maxPrice;
        this.bidPrice = bidPrice;

        if (maxPrice != null) {
            // Computed before the check below, which compares the bid against it. When maxPrice is
            // null the check stops at its first test, so the null suggestPrice is never read.
            suggestPrice = FormatUtil.scaleToTwoDecimals(HIGH_RATIO.multiply(this.maxPrice));
        }

        if (maxPrice == null || bidPrice == null ||
                maxPrice.compareTo(BigDecimal.ZERO) <= 0 ||
                bidPrice.compareTo(BigDecimal.ZERO) <= 0 ||
                this.bidPrice.compareTo(suggestPrice) >= 0) {
            container.setVisibility(View.GONE);
        } else {
            priceLabelPattern = DisplayUtils.getString(R.string.bidLabelPricePattern);
            descArray = DisplayUtils.getStringArray(R.array.bid_price_desc);
            labelDescArray = DisplayUtils.getStringArray(R.array.bid_price_label_desc);
            descView = (TextView) view.findViewById(R.id.bid_price_desc);
            priceRangeBar = (CompositeRangeBar) view.findViewById(R.id.range_bar);
            priceLabelView = (TextView) view.findViewById(R.id.bid_label_price);
            labelDescView = (TextView) view.findViewById(R.id.bid_label_desc);
            suggestLabelView = (TextView) view.findViewById(R.id.bid_suggest_label);
            carPriceView = (TextView) view.findViewById(R.id.bid_car_price);

            container.setVisibility(View.VISIBLE);
            StatisticUtils.logEvent("c2_intent_extra_adjust_price_show");

            // The slider starts at the lower of the bid and half of maxPrice, so the bid always
            // lies on the bar. maxPrice 10 with bid 7 gives 5.00; with bid 4 it gives 4.00.
            minPrice = this.bidPrice.compareTo(this.maxPrice.multiply(HALF_RATIO)) < 0 ?
                    this.bidPrice
                    : this.maxPrice.multiply(HALF_RATIO);
            minPrice = FormatUtil.scaleToTwoDecimals(minPrice);

            // One tick per 0.01 plus one for the start: 10 - 5.00 = 5.00, and 5.00 / 0.01 = 500,
            // so 501 ticks. The int argument to divide is a rounding mode, so the quotient keeps
            // the dividend's scale.
            priceRangeBar.setTickCount(this.maxPrice.subtract(minPrice).divide(MIN_STEP, 5).intValue() + 1);
            carPriceView.setText(Html.fromHtml(String.format(DisplayUtils.getString(R.string.bidCarPricePattern), this.maxPrice.doubleValue())));
            priceRangeBar.setListener(new CompositeRangeBar.OnRangeChangeListener() {
                @Override
                public void onOffsetChanged(float offset1, float offset2) {
                }

                @Override
                public void onRangeChanged(CompositeRangeBar rangeBar, int index1, int index2) {
                    // Only the right thumb sets the price.
                    selectedPrice = indexToPrice(index2);
                    callback.onPriceChanged(selectedPrice);
                    priceLabelView.setText(String.format(priceLabelPattern, selectedPrice));
                    int index = levelFor(selectedPrice);
                    descView.setText(descArray[index]);
                    labelDescView.setText(labelDescArray[index]);
                }

                @Override
                public void onIndexChanged(int index1, int index2) {
                    StatisticUtils.logEvent("c2_intent_extra_adjust_price");
                    LogUtil.logValue(TAG, "onActionUp left index = " + index1 + " and right index = " + index2);
                }
            });

            // The left thumb sits at the bottom and the right one on the bid. With maxPrice 10 and
            // bid 7, the bid is index 200 and the suggested 9.00 is index 400.
            int bidIndex = priceToIndex(bidPrice);
            priceRangeBar.setRange(0, bidIndex);
            priceRangeBar.setLabelTickIndex(priceToIndex(suggestPrice));
            suggestLabelView.setText(Html.fromHtml(String.format(DisplayUtils.getString(R.string.bidSuggestPricePattern), suggestPrice.doubleValue())));
        }
    }

    private int priceToIndex(BigDecimal price) {
        return price.subtract(minPrice).divide(MIN_STEP, 5).intValue();
    }

    private BigDecimal indexToPrice(int index) {
        return FormatUtil.scaleToTwoDecimals(minPrice.add(MIN_STEP.multiply(new BigDecimal(index))));
    }

    /**
     * Bands of 10% of maxPrice: 0.9 and up is level 0, down to level 4 at 0.5. Lower prices, which
     * occur when the bid is under half, take the last description. Both arrays are read at the
     * same level, so each needs an entry for every level returned.
     */
    private int levelFor(BigDecimal price) {
        double ratio = price.divide(maxPrice, 5).doubleValue();

        int level;
        if (ratio >= 0.9D) {
            level = 0;
        } else if (ratio >= 0.8D) {
            level = 1;
        } else if (ratio >= 0.7D) {
            level = 2;
        } else if (ratio >= 0.6D) {
            level = 3;
        } else if (ratio >= 0.5D) {
            level = 4;
        } else {
            level = descArray.length - 1;
        }
        return level;
    }
}
