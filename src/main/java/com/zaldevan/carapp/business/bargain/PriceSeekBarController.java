/*
 * Drives a bargaining slider from a suggested price. The constructor finds the bar and five price
 * labels, then setupSeekBar picks a tick step and decimal pattern from the price, fills the labels
 * and sizes the bar from the suggested price down to 60% of it. It then plays a short sweep of the
 * right thumb. PriceMapper turns thumb indices into prices for both the tick labels
 * (LabelFormatter) and the change listener, which reports the right thumb's price to an optional
 * OnPriceChangeListener. tickStep, animDuration and the DecimalFormat are static, so every
 * instance overwrites the same values.
 */
package com.zaldevan.carapp.business.bargain;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.MathUtil;
import com.zaldevan.carapp.view.rangebar.RangeBar;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 议价组件
 */
public class PriceSeekBarController {

    private static final String TAG = "PriceSeekBarController";

    /**
     * Index of the left thumb and of the suggested price. The animation ends with both thumbs
     * here, and the listener always reports this value as the thumb index.
     */
    public static final int DEFAULT_INDEX = 0;

    private static final float RATIO_FIRST = 0.9f;

    private static final float RATIO_SECOND = 0.8f;

    private static final float RATIO_THIRD = 0.7f;

    private static final float RATIO_FOURTH = 0.6f;

    /**
     * Ratio for the slider floor. It equals RATIO_FOURTH, so the last tick matches the lowest
     * label.
     */
    private static final float RATIO_FIFTH = 0.6f;

    private static final int DEFAULT_TICK_COUNT = 60;

    /**
     * Number of ticks on the bar, set by setupSeekBar and read by the animation timer.
     */
    private int tickCount;

    /**
     * Current price.
     */
    private float currentPrice;

    /**
     * Suggested price before it is formatted with the decimal pattern; LabelFormatter shows it at
     * index 0.
     */
    private float initialPrice;

    /**
     * Price gap between adjacent ticks: 0.01, 0.1 or 1 from tickStepFor. It is static, so a new
     * controller replaces the value for all instances.
     */
    private static float tickStep = 0.01f;

    /**
     * Static. setupSeekBar sets it back to 1000 before a short bar lowers it to 500.
     */
    private static long animDuration = 1000;

    /**
     * Timer step of the sweep animation, in milliseconds.
     */
    private static long animInterval = 16;

    /**
     * Number of timer steps in one animation: 1000 / 16 = 62 with integer division. setupSeekBar
     * recomputes it, giving 31 for a 500 ms animation.
     */
    private int tickInterval = (int) (animDuration / animInterval);

    /**
     * Pattern chosen by updateLabels from tickStep; it is also passed to the listener and captured
     * by LabelFormatter.
     */
    private String decimalPattern = "0.00";

    @Nullable private OnPriceChangeListener listener;

    @Nullable private RangeBar rangeBar;

    private PriceMapper priceMapper;

    private View view;

    private TextView maxPriceView;

    private TextView commPriceView;

    private TextView lowPriceView;

    private TextView noPriceView;

    private TextView minPriceView;

    private BargainInfo priceInfo;

    /**
     * Binds the views and builds the bar at once, so the layout must already contain the range bar
     * and all five label views.
     */
    public PriceSeekBarController(View view, BargainInfo priceInfo) {
        this.view = view;
        priceMapper = new PriceMapper();
        this.priceInfo = priceInfo;
        Log.e("SeekBarController--->", priceInfo.getSuggestPrice() + "");
        bindViews();
        setupSeekBar();
    }

    public void setListener(@Nullable OnPriceChangeListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        if (view != null) {
            rangeBar = (RangeBar) view.findViewById(R.id.bargain_pricek_range_bar);
            maxPriceView = (TextView) view.findViewById(R.id.maxPriceTextView);
            commPriceView = (TextView) view.findViewById(R.id.commPriceTextView);
            lowPriceView = (TextView) view.findViewById(R.id.lowPriceTextView);
            noPriceView = (TextView) view.findViewById(R.id.noPriceTextView);
            minPriceView = (TextView) view.findViewById(R.id.minPriceTextView);
        }
    }

    /**
     * Cheaper prices get finer steps: up to 20 uses 0.01, above 20 up to 100 uses 0.1, and above
     * 100 uses 1. For example, 50 gives 0.1.
     */
    private float tickStepFor(float leastPrice) {
        if (leastPrice <= 20) {
            return 0.01f;
        } else if (leastPrice <= 100 && leastPrice > 20) {
            return 0.1f;
        } else {
            return 1f;
        }
    }

    private void setupSeekBar() {
        // Without price info nothing is set up and the bar keeps its defaults.
        if (priceInfo != null) {
            currentPrice = priceInfo.getSuggestPrice();
            initialPrice = currentPrice;
            // tickStep must be set before updateLabels, which derives decimalPattern from it, and
            // decimalPattern must be set before the floor and price are formatted below.
            tickStep = tickStepFor(currentPrice);
            updateLabels();
            // The floor is 60% of the suggested price, formatted with decimalPattern and parsed
            // back to a float.
            float leastPrice = Float.parseFloat(MathUtil.formatNumber(RATIO_FIFTH * currentPrice, decimalPattern));
            currentPrice = Float.parseFloat(MathUtil.formatNumber(currentPrice, decimalPattern));

            // Example: suggested 5 with floor 3.00 gives (5.00 - 3.00) / 0.01 = about 200 gaps,
            // so 201 ticks. The (int) cast truncates, so float error can give one fewer.
            tickCount = (int) ((currentPrice - leastPrice) / tickStep) + 1;
            rangeBar.setTickCount(tickCount);
            // The arguments are swapped relative to the names. Index 0 maps to the suggested price
            // and the last index to the floor, so price falls as the index grows. For 201 ticks,
            // priceStep = (3.00 - 5.00) / 200 = -0.01.
            priceMapper.init(currentPrice, leastPrice, DEFAULT_INDEX, tickCount - 1);
            // rangeBarListener is a field initializer, so it already exists when the constructor
            // reaches this line.
            rangeBar.setOnRangeBarChangeListener(rangeBarListener);
            // The formatter captures decimalPattern and initialPrice as they stand now; later
            // changes to the field do not reach it.
            rangeBar.setTickFormatters(null, new LabelFormatter(priceMapper, decimalPattern, initialPrice));

            animDuration = 1000;
            tickInterval = (int) (animDuration / animInterval);
            // Bars with fewer than 50 ticks animate in 500 ms, which is 500 / 16 = 31 timer steps.
            if (tickCount < 50) {
                animDuration = 500;
                tickInterval = (int) (animDuration / animInterval);
            }
            LogUtil.log("tickNum" + tickCount);
            // Sweeps the right thumb from near the last index back to 0. With 62 timer ticks and
            // 201 bar ticks, it starts near index 200 and moves about 3 indices per tick.
            CountDownTimer timerAnim = new CountDownTimer(animDuration, animInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Steps left on the timer, scaled linearly onto indices below. The code
                    // multiplies before it divides, so integer division keeps precision.
                    long timerCount = millisUntilFinished / animInterval;
                    int j = (int) (timerCount) * (tickCount - 1) / tickInterval;
                    LogUtil.log("onTick" + (int) (timerCount) + "----j：" + j);
                    // Longer bars sweep faster: from 240 to 480 ticks the index doubles, and above
                    // 480 it triples, capped at tickCount - 1. For 300 ticks the thumb holds at
                    // 299 until about half the steps remain; 31 steps gives 31 * 299 / 62 = 149,
                    // doubled to 298.
                    if (tickCount >= 240 && tickCount <= 480) {
                        j = j * 2;
                    } else if (tickCount > 480) {
                        j = j * 3;
                    }
                    j = Math.min(j, tickCount - 1);
                    if (rangeBar != null) {
                        rangeBar.setThumbIndices(DEFAULT_INDEX, j);
                    }
                }

                // Puts both thumbs back on index 0, the suggested price, when the sweep ends.
                @Override
                public void onFinish() {
                    LogUtil.log("onFinish-->>");
                    if (rangeBar != null) {
                        rangeBar.setThumbIndices(DEFAULT_INDEX, DEFAULT_INDEX);
                    }
                }
            };
            timerAnim.start();
        }
    }

    /**
     * Float equality works here because tickStep always holds one of the literals that tickStepFor
     * returns. For example, price 50 gives step 0.1, pattern 0.0 and labels 50.0, 45.0, 40.0, 35.0
     * and 30.0万.
     */
    private void updateLabels() {
        if (tickStep == 0.01f) {
            decimalPattern = "0.00";
        } else if (tickStep == 0.1f) {
            decimalPattern = "0.0";
        } else if (tickStep == 1.0f) {
            decimalPattern = "0";
        }
        maxPriceView.setText(MathUtil.formatNumber(currentPrice, decimalPattern) + "万");
        commPriceView.setText(MathUtil.formatNumber(currentPrice * RATIO_FIRST, decimalPattern) + "万");
        lowPriceView.setText(MathUtil.formatNumber(currentPrice * RATIO_SECOND, decimalPattern) + "万");
        noPriceView.setText(MathUtil.formatNumber(currentPrice * RATIO_THIRD, decimalPattern) + "万");
        minPriceView.setText(MathUtil.formatNumber(currentPrice * RATIO_FOURTH, decimalPattern) + "万");
    }

    /**
     * Linear map between slider indices and prices, clamped at both ends and shared by the
     * listener and LabelFormatter.
     */
    private static class PriceMapper {
        private float priceStep;
        private float maxPrice;
        private float minPrice;
        private int maxIndex;
        private int minIndex;

        /**
         * minPrice is the price at minIndex, maxPrice the price at maxIndex.
         */
        void init(float minPrice, float maxPrice, int minIndex, int maxIndex) {
            this.maxPrice = maxPrice;
            this.minPrice = minPrice;
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            // If the indices are reversed, priceStep keeps its previous value (zero on first use)
            // and the error is only logged.
            if (this.maxIndex >= minIndex) {
                // This divides by the index gap, so the formula reaches maxPrice at maxIndex.
                // For 201 ticks, index 199 gives 3.01, and index 200 gives 3.00.
                priceStep = (this.maxPrice - this.minPrice) / (this.maxIndex - this.minIndex);
            } else {
                LogUtil.logError(TAG,
                        "Max Index < Min Index! Max Index->" + maxIndex + ", Min Index->" + minIndex);
            }
        }

        /**
         * 将滑块的位置转换为对应的价格
         *
         * @param index 滑块的位置索引
         * @return 对应的价格，单位：万。
         */
        public float indexToPrice(int index) {
            // Indices at or beyond either end return the end price exactly, so the last tick shows
            // no float drift.
            if (index >= maxIndex) {
                float price = maxPrice;
                LogUtil.logValue(TAG, "Reach max price! price->" + price + ", index->" + index);
                return price;
            } else if (index <= minIndex) {
                float price = minPrice;
                LogUtil.logValue(TAG, "Reach min price! price->" + price + ", index->" + index);
                return price;
            } else {
                float price = minPrice + priceStep * (index - minIndex);
                LogUtil.logValue(TAG, "Tweak price, price->" + price + ", index->" + index);
                return price;
            }
        }

        /**
         * Inverse of indexToPrice, rounded to the nearest index and clamped. With 5.00 at index 0
         * and a step of -0.01, price 4.00 gives (4.00 - 5.00) / -0.01 = 100. A zero step maps
         * every price to maxIndex.
         */
        public int priceToIndex(float price) {
            int index;
            if (priceStep == 0) {
                index = maxIndex;
            } else {
                index = Math.round((price - minPrice) / priceStep) + minIndex;
                if (index < minIndex) {
                    index = minIndex;
                } else if (index > maxIndex) {
                    index = maxIndex;
                }
                LogUtil.logValue(TAG, "Price: " + price + "-> index: " + index + ", max price: "
                        + maxPrice + ", min price: " + minPrice);
            }
            return index;
        }
    }

    private RangeBar.OnRangeBarChangeListener rangeBarListener =
            new RangeBar.OnRangeBarChangeListener() {

                @Override
                public void onOffsetChanged(float left, float right) {
                }

                @Override
                public void onIndexChanged(int left, int right) {
                }

                // Only the right thumb moves the price. Its index is mapped to a price and sent
                // with DEFAULT_INDEX and the current pattern.
                @Override
                public void onRangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    Log.e("setOnRangeBarChange>>", "leftThumbIndex:" + leftThumbIndex);
                    Log.e("setOnRangeBarChange>>", "rightThumbIndex:" + rightThumbIndex);
                    if (listener != null) {
                        listener.onPriceChanged(priceMapper.indexToPrice(rightThumbIndex), DEFAULT_INDEX, decimalPattern);
                    }
                }
            };

    public interface OnPriceChangeListener {
        void onPriceChanged(float price, int thumbIndex, String pattern);
    }

    /**
     * Builds tick labels. Index 0 shows the unformatted suggested price with two decimals. Other
     * indices show the mapped price, through PRICE_FORMAT for the two-decimal or null pattern and
     * through formatPrice otherwise. For example, index 100 on a 5.00 to 3.00 bar gives 4.00万.
     */
    private static class LabelFormatter implements RangeBar.TickFormatter {
        private static final String PRICE_FORMAT = "%4.2f万";

        private PriceMapper mapper;
        private String pattern;
        private float price;
        LabelFormatter(@NonNull PriceMapper mapper, String pattern, float price) {
            this.mapper = mapper;
            this.pattern = pattern;
            this.price = price;
        }

        @Override
        public RangeBar.TickLabel format(int index) {
            RangeBar.TickLabel tickLabel;
            LogUtil.log("getTranslatedInfo--desc：" + mapper.indexToPrice(index));
            LogUtil.log("getTranslatedInfo--index：" + index);
            if (index == DEFAULT_INDEX) {
                tickLabel = new RangeBar.TickLabel(index, String.format(Locale.CHINESE, PRICE_FORMAT, price));
            } else {
                if (pattern != null) {
                    if (pattern.equals("0.00")) {
                        tickLabel = new RangeBar.TickLabel(index, String.format(Locale.CHINESE, PRICE_FORMAT, mapper.indexToPrice(index)));
                    } else {
                        tickLabel = new RangeBar.TickLabel(index, String.format(Locale.CHINESE,
                                formatPrice(mapper.indexToPrice(index), pattern) + "万"));
                    }
                } else {
                    tickLabel = new RangeBar.TickLabel(index, String.format(Locale.CHINESE, PRICE_FORMAT, mapper.indexToPrice(index)));
                }
            }
            return tickLabel;
        }
    }

    /**
     * Shared by all calls and instances, and created from the first decimal pattern that
     * formatPrice receives.
     */
    private static DecimalFormat formatter;

    /**
     * Pattern 0 truncates through an int cast, so 37.9 gives 37. For the decimal patterns the
     * formatter is built from the first pattern seen; later calls only change its maximum fraction
     * digits, so its minimum digits come from that first pattern.
     */
    public static String formatPrice(float price, String pattern) {
        String tmp;
        if (pattern.equals("0")) {
            tmp = "" + (int) price;
        } else {
            if ("0.0".equals(pattern)) {
                if (formatter == null) {
                    formatter = new DecimalFormat(pattern);
                } else {
                    formatter.setMaximumFractionDigits(1);
                }
            } else if ("0.00".equals(pattern)) {
                if (formatter == null) {
                    formatter = new DecimalFormat(pattern);
                } else {
                    formatter.setMaximumFractionDigits(2);
                }
            }
            tmp = formatter.format(price);
        }

        return tmp;
    }
}
