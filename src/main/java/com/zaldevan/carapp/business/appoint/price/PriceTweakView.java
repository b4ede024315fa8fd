package com.zaldevan.carapp.business.appoint.price;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.business.submit.view.CommonSubmitView;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.rangebar.RangeBar;

import java.util.Locale;
import java.util.Map;

/**
 * Price tweak view on price appoint dialog
 */
public class PriceTweakView {

    private static final String logTag = "appoint_price_tweak";

    // 最低出价与车价的比例
    private static final float minRatio = 0.7f;

    // 每个刻度对应的出价差
    private static final float tickStep = 0.01f;

    // 刻度数上限
    private static final int maxTicks = 60;

    // 无预约价格时默认滑块位置的比例
    private static final float defaultPositionRatio = 0.83f;

    @Nullable
    private RangeBar rangeBar;
    @Nullable
    private PriceChangeListener listener;

    /**
     * tagPrefix is prepended to the slide event name. An empty prefix gives the plain
     * appoint_price_remind_slide event.
     */
    public PriceTweakView(String str){
        tagPrefix = str;
    }

    /**
     * Set a listener which listen to tweak event
     *  **/
    public void setListener(@Nullable PriceChangeListener listener) {
        this.listener = listener;
    }

    private boolean showCarPrice = true;
    public void setShowCarPrice(boolean showCarPrice){
        this.showCarPrice = showCarPrice;
    }

    private String tagPrefix;
    private String carPriceFormat = DisplayUtils.getString(R.string.price_appoint_car_price);
    private Drawable normalIcon = DisplayUtils.getDrawable(R.drawable.appoint_notice);
    private Drawable properPriceIcon = DisplayUtils.getDrawable(R.drawable.appoint_car_proper_price);
    private String minPriceNotice = DisplayUtils.getString(R.string.price_appoint_min_price_notice);
    private String maxPriceNotice = DisplayUtils.getString(R.string.price_appoint_max_price_notice);
    private TextView descView;

    // Tick index to price converter
    private TickPriceMapper priceMapper = new TickPriceMapper();

    @Nullable
    private View dialogView;

    /**
     * Inflate price tweak view from price appoint dialog, this method will inflate a price tweak
     * view from layout file, and bind price tweak info to inflate view.
     * @param container 投放父控件
     * @param priceAppointInfo 提交数据相关信息
     */
    public void inflateTweak(@NonNull CommonSubmitView container, @NonNull final PriceAppointInfo priceAppointInfo) {
        // inflate price tweak view from layout file
        dialogView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.price_appoint_dialog_price_tweak, container, false);
        container.addExtraView(dialogView);

        rangeBar = (RangeBar) dialogView.findViewById(R.id.price_appoint_price_tweak);

        // If the user is login, do not show the place holder between price tweak view
        // and terminal view (phone, verify code) on dialog
        dialogView.findViewById(R.id.place_holder).setVisibility(
                UserSession.getInstance().isLogin() ? View.GONE : View.VISIBLE);

        // The slider spans 70% to 100% of the car price. The top is the car price, not
        // getMaxPrice().
        float maxPrice = priceAppointInfo.getCarPrice();
        float minPrice = maxPrice * minRatio;
        // One tick per 0.01 of price, capped at 60. A price of 10 gives a minimum of 7 and about
        // 300 ticks, cut to 60. Int truncation can drop a tick to float error.
        int tickNum = (int) ((maxPrice - minPrice) / tickStep);
        if (tickNum >= maxTicks) {
            tickNum = maxTicks;
        }
        rangeBar.setTickCount(tickNum);
        LogUtil.logValue(logTag, "Tweak info: min price:" + minPrice +
                ", max price: " + maxPrice + ", tickNum:" + tickNum);
        // Indices run from 0 to tickNum - 1. A tickNum of 0 (zero car price) makes maxIndex -1,
        // for which the mapper only logs an error.
        priceMapper.setRange(minPrice, maxPrice, 0, tickNum - 1);
        // Init desc view
        descView = (TextView) dialogView.findViewById(R.id.price_appoint_price_desc);
        // This runs before the thumbs are placed, so the max-notice check sees the bar's initial
        // index.
        updateDesc(priceAppointInfo);
        // Init car price view
        TextView carPriceView = (TextView) dialogView.findViewById(R.id.price_appoint_car_price);
        if (showCarPrice) {
            // The car price label is hidden with setShowCarPrice(false). INVISIBLE keeps its space
            // in the layout.
            carPriceView.setText(Html.fromHtml(String.format(carPriceFormat, maxPrice)));
            carPriceView.setVisibility(View.VISIBLE);
        } else {
            carPriceView.setVisibility(View.INVISIBLE);
        }

        rangeBar.setOnRangeBarChangeListener(
                new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onOffsetChanged(float leftTickLocation, float rightTickLocation) {

                    }

                    @Override
                    public void onRangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        // Index 0 is the lowest offer, so the minimum notice replaces the
                        // suggestion there.
                        if (rightThumbIndex <= 0) {
                            // 到达最低出价时显示最低出价提示
                            descView.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
                            descView.setText(minPriceNotice);
                        } else {
                            updateDesc(priceAppointInfo);
                        }

                        if (listener != null) {
                            // Listeners get the mapped price, not the index.
                            listener.onPriceChanged(priceMapper.indexToPrice(rightThumbIndex));
                        }
                    }

                    @Override
                    public void onIndexChanged(int leftThumbIndex, int rightThumbIndex) {
                        Map<String, String> params = new ArrayMap<>();
                        params.put("submit_sources", priceAppointInfo.submitSource);
                        StatisticUtils.logEventWithParams(
                                tagPrefix + "appoint_price_remind_slide", params);
                    }
                });
        // 设置RangeBar的刻度标签
        rangeBar.setTickFormatters(null, new TickLabelFormatter(priceMapper));

        float appointPrice = FormatUtils.parseFloat(priceAppointInfo.getNote());
        LogUtil.logValue(logTag, "Price tweak appoint price is : " + appointPrice);
        // A positive saved note places the thumb on its nearest tick. Otherwise the default ratio
        // applies: 60 ticks give (int)(59 × 0.83) = 48, i.e. about 9.44 for a car price of 10.
        if (appointPrice > 0) {
            rangeBar.setThumbIndices(0, priceMapper.priceToIndex(appointPrice));
        } else {
            // 无预约价格时，滑块默认放在83%的位置
            rangeBar.setThumbIndices(0, (int) ((tickNum - 1) * defaultPositionRatio));
        }
    }

    /**
     * Get appoint price selected by user
     * @return The appoint price selected by user
     */
    public float getAppointPrice() {
        // Returns 0 when no bar is bound, i.e. before inflateTweak or after reset.
        return (rangeBar == null) ? 0f : priceMapper.indexToPrice(rangeBar.getRightIndex());
    }

    /**
     * Check if the right thumb of rangeBar is on the max index
     * @return True is on the max position, false on the opposite
     */
    private boolean isAtMaxTick() {
        // True only on the last index, which indexToPrice maps to exactly the car price.
        return ((rangeBar != null) && (rangeBar.getRightIndex() == rangeBar.getTickCount() - 1));
    }

    /**
     * Show the max price notice
     */
    private void showMaxNotice() {
        if (descView != null) {
            descView.setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null);
            descView.setText(maxPriceNotice);
        }
    }

    /**
     * Update desc text view, show suggest text or max price notice to user
     * @param priceAppointInfo Price appoint info
     */
    void updateDesc(@NonNull PriceAppointInfo priceAppointInfo) {
        if (descView != null) {
            if (isAtMaxTick()) {
                showMaxNotice();
            } else {
                // Only OFFER_LESS_THAN_EVALUATE_PRICE gets the proper-price icon. Other types show
                // the text alone.
                boolean isExprise = priceAppointInfo.getPriceType() == OfferPriceState.OFFER_LESS_THAN_EVALUATE_PRICE;
                descView.setCompoundDrawablesWithIntrinsicBounds(isExprise
                        ? properPriceIcon : null, null, null, null);
                descView.setText(priceAppointInfo.getSuggestText());
            }
        }
    }

    /**
     * Reset price range
     */
    public void reset() {
        // Only view references are dropped. The mapper keeps its last range until the next
        // inflateTweak.
        dialogView = null;
        rangeBar = null;
    }

    /**
     * Mapper price index to price
     */
    private static class TickPriceMapper {
        private float minPrice;
        private float maxPrice;
        private int minIndex;
        private int maxIndex;
        private float priceStep;

        void setRange(float minPrice, float maxPrice, int minIndex, int maxIndex) {
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            if (maxIndex >= minIndex) {
                // The step divides by the gap count, so the last index lands on maxPrice. 60 ticks
                // from 7 to 10 give 3 / 59 per tick.
                priceStep = (maxPrice - minPrice) / Math.max(1, maxIndex - minIndex);
            } else {
                // Only logged. priceStep keeps its previous value.
                LogUtil.logError(logTag, "Max Index < Min Index! Max Index->" +
                        maxIndex + ", Min Index->" + minIndex);
            }
        }

        /**
         * Convert price index to price
         * @param index The price index of right thumb
         * @return The price of right thumb selected from rangeBar
         */
        public float indexToPrice(int index) {
            float price = 0;
            // Out-of-range indices clamp to the ends, so the last tick always yields maxPrice.
            // With min 7 and step 3 / 59, index 30 gives about 8.53.
            if (index >= maxIndex) {
                price = maxPrice;
                LogUtil.logValue(logTag, "Reach max price! price->" + price + ", index->" + index);
            } else if (index <= minIndex) {
                price = minPrice;
                LogUtil.logValue(logTag, "Reach min price! price->" + price + ", index->" + index);
            } else {
                price = minPrice + priceStep * (index - minIndex);
                LogUtil.logValue(logTag, "Tweak price, price->" + price + ", index->" + index);
            }
            return price;
        }

        /**
         * Convert price to the nearest tick index, clamped to the index range
         * @param price Price
         * @return The corresponding index of the price
         */
        public int priceToIndex(float price) {
            int index = 0;
            // A zero step, e.g. before any range is set, maps every price to the top index.
            if (priceStep == 0) {
                index = maxIndex;
            } else {
                // Rounds to the nearest tick: 9.0 with min 7 and step 3 / 59 gives index 39.
                // Results outside the range are clamped.
                index = Math.round((price - minPrice) / priceStep) + minIndex;
                if (index < minIndex) {
                    index = minIndex;
                } else if (index > maxIndex) {
                    index = maxIndex;
                }
                LogUtil.logValue(logTag, "Price: " + price + "-> index: " + index +
                        ", max price: " + maxPrice + ", min price: " + minPrice);
            }
            return index;
        }
    }

    /**
     * Format index to price
     */
    private static class TickLabelFormatter implements RangeBar.TickFormatter {

        /**
         * Two decimals with the 万 suffix, e.g. 8.5 becomes "8.50万". The width of 4 only pads
         * shorter values.
         */
        private final static String labelFormat = "%4.2f万";

        private TickPriceMapper mapper;

        TickLabelFormatter(@NonNull TickPriceMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public RangeBar.TickLabel format(int sequence) {
            // Locale.CHINESE fixes the decimal separator regardless of the device locale.
            return new RangeBar.TickLabel(sequence, String.format(Locale.CHINESE, labelFormat,
                    mapper.indexToPrice(sequence)));
        }
    }

    /**
     * Listener of price tweak
     */
    public interface PriceChangeListener {
        /**
         * Receives the price of the right thumb after each change.
         */
        void onPriceChanged(float price);
    }
}
