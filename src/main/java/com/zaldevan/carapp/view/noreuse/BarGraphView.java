/*
 * Draws a three-bar price comparison from a PriceSuggestion: first-hand buy, rental-refurbish and
 * recycle prices, each bar with its value above it, a name under a baseline, dashed connectors
 * between bar tops and, for the first-hand bar, an optional highlighted cap with a callout.
 * setPrices accepts data only when the recycle price is below the first-hand price and requests a
 * layout; onMeasure then rebuilds labels, baseline and bars from the measured size, and onDraw
 * paints them in that order. Bar instances read the outer view's paints, sizes and baselineY, so
 * the baseline is laid out before the bars and shared paint settings are reset before each use.
 */
package com.zaldevan.carapp.view.noreuse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * bar graph view
 */
public class BarGraphView extends View {

    // bar linear chart
    private Paint dashPaint;
    private float lineWidth;
    private Path linePath;
    // baseline and label
    private Paint baselinePaint;
    private List<AxisLabel> labels;
    private float baselineY;
    private float labelTextSize;
    // bars
    private Paint barPaint;
    private TextPaint barTextPaint;
    /**
     * Despite the names, minBarX and maxBarX are pixel heights: the lowest price gets minBarX and
     * the highest maxBarX.
     */
    private float minBarX;
    private float maxBarX;
    /**
     * Smallest height gap kept between the middle bar and the tallest bar.
     */
    private float labelSpacing;

    private List<Bar> bars;
    // highlight for callout
    private Paint calloutPaint;
    private float labelGap;
    private float labelPadding;
    private float circleInset;
    private float calloutRadius;
    private float calloutTextSize;
    // colors and strings
    private int defaultBarColor;
    private int highlightColor;
    private int textColor;
    private PriceSuggestion prices;
    private int currentBarColor;
    /**
     * Only setPrices sets this; while false onMeasure builds nothing and onDraw paints nothing.
     */
    private boolean hasData = false;
    private float baselineStrokeWidth;

    private String recommendLabel;
    private TextPaint axisTextPaint;
    private String[] labelNames;

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public BarGraphView(Context context) {
        super(context);

        initPaints();
    }

    public void setPrices(PriceSuggestion prices) {
        // An invalid call still clears hasData and hides the view; the previous prices stay stored
        // but are not drawn.
        hasData = isValidRange(prices);
        if (hasData) {
            this.prices = prices;
            // requestLayout leads to onMeasure, where all geometry is recomputed from the new
            // prices.
            requestLayout();
            if (!isShown()) {
                setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    private boolean isValidRange(PriceSuggestion prices) {
        // With the first-hand price above the recycle price, the highest of the three values
        // exceeds the lowest, which keeps the divisor in layoutBars non-zero.
        return prices.getRecyclePrice() < prices.getBuyFirstHandPrice();
    }

    private void initPaints() {

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // 48 dp and 96 dp become the shortest and tallest bar heights.
        minBarX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48F, dm);
        maxBarX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                96F, dm);

        float labelTextSpacePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F,
                getResources().getDisplayMetrics());
        labelGap = labelTextSpacePx;

        labelSpacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F, dm);
        calloutTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm);
        labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);
        circleInset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, dm);

        lineWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1F, dm);

        calloutRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, dm);

        baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        defaultBarColor = getResources().getColor(R.color.e7decc);
        highlightColor = getResources().getColor(R.color.icon_fd521d);
        textColor = getResources().getColor(R.color.text_181818);
        currentBarColor = defaultBarColor;
        recommendLabel = getResources().getString(R.string.bar_graph_recommend);

        axisTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int axisTextColor = getResources().getColor(R.color.text_87000000);
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm);
        axisTextPaint.setTextSize(labelTextSize);
        axisTextPaint.setColor(axisTextColor);
        labelNames = getResources().getStringArray(R.array.bar_graph_name_array);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        barTextPaint.setTextSize(textSize);

        calloutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calloutPaint.setColor(highlightColor);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(defaultBarColor);
        dashPaint.setStrokeWidth(lineWidth);

        // Dash pattern of 8 px drawn, 4 px gap, starting 1 px into the pattern.
        DashPathEffect dashPath = new DashPathEffect(
                new float[]{8F, 4F}, 1F);
        dashPaint.setPathEffect(dashPath);
        baselineStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1F, dm);
        linePath = new Path();

        labels = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasData) {
            drawAxis(canvas);

            drawConnectors(canvas);

            drawBars(canvas);
        }
    }

    private void drawConnectors(Canvas canvas) {
        canvas.drawPath(linePath, dashPaint);
    }

    private void drawBars(Canvas canvas) {
        if (bars != null) {
            for (Bar bar : bars) {
                bar.drawBar(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed here from the size the superclass just measured; labels are cleared
        // first because each pass adds three.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (hasData) {
            float width = getMeasuredWidth();
            float height = getMeasuredHeight();

            labels.clear();

            createAxisLabels(width, height);

            layoutBaseline(height);

            layoutBars(width);
        }
    }

    private void layoutBars(float width) {
        bars = new ArrayList<>();

        // The slot fixes left-to-right position; only the first-hand bar gets a label, so only it
        // can show a callout.
        Bar buyFirstHandBar = new Bar(prices.getBuyFirstHandPrice(),
                Bar.SLOT_FIRST);
        buyFirstHandBar.setLabel(prices.getLabel());
        buyFirstHandBar.setHighlighted(false);
        Bar recyclePrice = new Bar(prices.getRecyclePrice(),
                Bar.SLOT_LAST);
        Bar rentalRefurbishPrice = new Bar(prices.getRentalRefurbishPrice(),
                Bar.SLOT_MIDDLE);

        bars.add(buyFirstHandBar);
        bars.add(recyclePrice);
        bars.add(rentalRefurbishPrice);

        // compareByValue sorts descending, so index 0 is the highest price, 1 the middle and 2 the
        // lowest.
        Collections.sort(bars);
        double maxVal = bars.get(0).value;
        double minVal = bars.get(2).value;
        double rrVal = bars.get(1).value;
        // The middle height is interpolated by where its value lies between lowest and highest;
        // e.g. 20, 15 and 10 give 0.5, so 48 + 0.5 × 48 = 72 dp.
        float rrX = (float) ((rrVal - minVal) / (maxVal - minVal) * (maxBarX - minBarX) + minBarX);
        // A middle value strictly below the top whose height comes within labelSpacing of the
        // tallest is capped at maxBarX − labelSpacing; e.g. 19.5 among 20 and 10 gives 93.6 dp,
        // capped to 86 dp. A tie with the top keeps the interpolated height.
        float newRrX = (maxVal > rrVal && rrX + labelSpacing > maxBarX) ? maxBarX - labelSpacing : rrX;
        // The -1 second argument means no highlighted cap.
        bars.get(1).layout(newRrX, Bar.DEFAULT_HIGHLIGHT_BAR_HEIGHT, width);
        bars.get(2).layout(minBarX, Bar.DEFAULT_HIGHLIGHT_BAR_HEIGHT, width);

        // Only a first-hand bar that is tallest and strictly above the rental-refurbish price gets
        // a cap; the rental bar, at index 1 or 2, is already laid out, so its barHeight marks
        // where the cap ends.
        if (bars.get(0).slot == 0 && buyFirstHandBar.value > rentalRefurbishPrice.value) {
            // The callout is switched on only when the top value exceeds the second by more than
            // 0.2.
            if (bars.get(0).value - bars.get(1).value > 0.2) {
                bars.get(0).setHighlighted(true);
            }
            // E.g. tallest 96 dp and rental bar 72 dp: the cap runs from the bar top down to
            // baseline minus the 1 dp stroke minus 72 dp, about the top 23 dp.
            bars.get(0).layout(maxBarX, rentalRefurbishPrice.barHeight, width);
        } else {
            bars.get(0).layout(maxBarX, Bar.DEFAULT_HIGHLIGHT_BAR_HEIGHT, width);
        }

        // Reset so repeated measure passes do not pile up segments.
        linePath.reset();
        Rect rrPriceBarRect = recyclePrice.barRect;
        Rect firstBarRect = buyFirstHandBar.barRect;

        final Rect recyclePriceBarRect = rentalRefurbishPrice.barRect;
        int firstCenterX = firstBarRect.centerX();
        int recycleCenterX = rrPriceBarRect.centerX();
        int recyclePriceCenterX = recyclePriceBarRect.centerX();

        // A larger top means a shorter bar, so each connector sits one line width below the top of
        // the shorter of its two bars; rrPriceBarRect belongs to the recycle bar.
        int rightLineTop = firstBarRect.top < rrPriceBarRect.top ? rrPriceBarRect.top
                : firstBarRect.top;
        linePath.moveTo(firstCenterX, rightLineTop + lineWidth);
        linePath.lineTo(recycleCenterX, rightLineTop + lineWidth);

        // The second connector joins the first-hand bar to the rental-refurbish bar, whose rect is
        // held in recyclePriceBarRect.
        int leftLineTop = firstBarRect.top < recyclePriceBarRect.top ? recyclePriceBarRect.top
                : firstBarRect.top;
        linePath.moveTo(firstCenterX, leftLineTop
                + lineWidth);
        linePath.lineTo(recyclePriceCenterX, leftLineTop
                + lineWidth);

    }

    private void layoutBaseline(float height) {
        float labelHeight = labelTextSize;

        // Leaves room under the baseline for one line of axis text plus labelGap; e.g. height 300
        // px, text size 42 px and gap 30 px put it at 228 px.
        baselineY = height - labelHeight - labelGap;
    }

    private void createAxisLabels(float width, float height) {
        // Labels are centred at 1/6, 3/6 and 5/6 of the width, matching the bar centres from
        // Bar.layout, with their text baseline 10 px above the bottom; labelNames needs at least
        // three entries.
        float sectionWidth = width / 6;
        for (int i = 0; i < 3; i++) {
            AxisLabel label = new AxisLabel();
            label.text = labelNames[i];
            label.paint = axisTextPaint;
            label.setPosition(sectionWidth * (i * 2 + 1), height - 10);
            labels.add(label);
        }
    }

    private void drawAxis(Canvas canvas) {
        for (AxisLabel label : labels) {
            label.draw(canvas);
        }

        baselinePaint.setColor(defaultBarColor);
        baselinePaint.setStrokeWidth(baselineStrokeWidth);
        baselinePaint.setStyle(Paint.Style.STROKE);

        // The baseline spans the full measured width.
        canvas.drawLine(0, baselineY, getMeasuredWidth(), baselineY, baselinePaint);
    }

    private class AxisLabel {
        private final PointF position = new PointF();
        private String text;
        private TextPaint paint;

        private void draw(Canvas canvas) {
            canvas.drawText(text, position.x, position.y, paint);
        }

        private void setPosition(float centerX, float centerY) {
            // text width
            float width = paint.measureText(text);

            // Shifting left by half the measured width centres the text on centerX; y is used as
            // the text baseline, not its centre.
            position.x = centerX - width / 2;
            position.y = centerY;
        }
    }

    /**
     * One of the three bars; slot picks its column and layout fixes its rectangles and text points
     * relative to the outer baselineY.
     */
    private class Bar implements Comparable {

        final double value;
        private final String valueText;
        private final Paint barPaint;
        private final TextPaint textPaint;
        private final int slot;
        private Rect barRect;
        private String label;
        @Nullable
        private Rect highlightRect;
        private Path calloutPath;
        private PointF calloutTextPos;
        private PointF calloutAnchor;
        private PointF labelPosition;
        private boolean highlighted;

        public Bar(double value, int slot) {
            this.value = value;
            // The value is formatted with the "0.00" pattern, then the suffix is appended.
            String s = FormatUtils.formatDoubleString(String.valueOf(value), "0.00");
            valueText = s + "万";
            this.slot = slot;

            // These paints belong to the outer view and are shared by all bars, so drawBar sets
            // color and size before each use.
            barPaint = BarGraphView.this.barPaint;
            textPaint = BarGraphView.this.barTextPaint;
        }

        private static final int SLOT_FIRST = 0;
        private static final int SLOT_MIDDLE = 1;
        private static final int SLOT_LAST = 2;
        /**
         * Passed as labelHeight to layout to mean no cap; any value of 0 or below has that effect.
         */
        private static final float DEFAULT_HIGHLIGHT_BAR_HEIGHT = -1f;
        private float barHeight;

        @Override
        public int compareTo(@NonNull Object other) {
            return compareByValue((Bar) other);
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setHighlighted(boolean h) {
            highlighted = h;
        }

        private void drawBar(Canvas canvas) {
            // The whole bar is drawn in the base color; a cap, if present, is painted over its top
            // part.
            barPaint.setColor(currentBarColor);
            canvas.drawRect(barRect, barPaint);

            // Reset each time because drawCallout leaves the shared paint at calloutTextSize.
            textPaint.setTextSize(labelTextSize);

            if (highlightRect != null) {
                barPaint.setColor(highlightColor);
                canvas.drawRect(highlightRect, barPaint);

                textPaint.setColor(highlightColor);
                canvas.drawText(valueText, labelPosition.x, labelPosition.y,
                        textPaint);
            } else {
                textPaint.setColor(textColor);
                canvas.drawText(valueText, labelPosition.x, labelPosition.y,
                        textPaint);
            }

            // A callout needs the highlight flag, a non-empty label and an anchor built in layout.
            if (highlighted && !TextUtils.isEmpty(label) && calloutAnchor != null) {
                drawCallout(canvas);
            }
        }

        private void drawCallout(Canvas canvas) {
            // Order: leader path, filled dot, white ring inset by circleInset on the dot, then
            // text.
            calloutPaint.setStyle(Paint.Style.STROKE);
            calloutPaint.setStrokeWidth(0f);
            calloutPaint.setColor(highlightColor);
            canvas.drawPath(calloutPath, calloutPaint);

            calloutPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(calloutAnchor.x, calloutAnchor.y, calloutRadius,
                    calloutPaint);

            calloutPaint.setStyle(Paint.Style.STROKE);
            calloutPaint.setColor(Color.WHITE);
            calloutPaint.setStrokeWidth(2f);
            canvas.drawCircle(calloutAnchor.x, calloutAnchor.y, calloutRadius
                    - circleInset, calloutPaint);

            textPaint.setTextSize(calloutTextSize);
            textPaint.setColor(textColor);
            float recommendTextWidth = textPaint.measureText(recommendLabel);
            float bracketTextWidth = textPaint.measureText(label);
            canvas.drawText(recommendLabel, calloutTextPos.x, calloutTextPos.y,
                    textPaint);
            // The text reads recommendLabel, then label in highlight color, then a closing
            // bracket; widths measured at calloutTextSize place each piece right after the one
            // before.
            canvas.drawText("]", calloutTextPos.x + recommendTextWidth
                    + bracketTextWidth, calloutTextPos.y, textPaint);
            textPaint.setColor(highlightColor);
            canvas.drawText(label, calloutTextPos.x + recommendTextWidth,
                    calloutTextPos.y, textPaint);
        }

        public int compareByValue(@NonNull Bar other) {
            // Arguments are swapped so higher values sort first.
            return Double.compare(other.value, value);
        }

        public void layout(float barHeight, float labelHeight, float width) {
            this.barHeight = barHeight;
            // The width is cut into nine sections and the bar fills section slot * 3 + 1; e.g.
            // slot 1 spans 4/9 to 5/9, centred at 1/2, as its axis label is.
            float sectionWidth = width / 9F;
            int left = (int) (sectionWidth * (slot * 3 + 1));
            int right = (int) (left + sectionWidth);
            int bottom = (int) baselineY;
            // baselineY must already be set by layoutBaseline.
            int top = (int) (baselineY - barHeight);

            barRect = new Rect(left, top, right, bottom);

            // 有价格时，第一个bar需要突出
            if (labelHeight > 0 && slot == 0) {
                // highlight ends labelHeight above the baseline
                int highlightBottom = (int) (baselineY - baselineStrokeWidth - labelHeight);
                highlightRect = new Rect(left, top, right,
                        highlightBottom);
            }

            // center label at top of bar -- need to know actual text width

            float valueTextWidth = textPaint.measureText(valueText);
            // Value text is centred over the bar with its baseline labelGap above the bar top,
            // measured at the shared text paint's current size.
            float labelLeft = barRect.centerX() - valueTextWidth / 2;
            float labelTop = top - labelGap;
            if (!TextUtils.isEmpty(label)) {
                // The anchor sits labelPadding plus one radius right of the value text, near the
                // text's mid-height since labelTop is a baseline.
                calloutAnchor = new PointF(labelLeft + valueTextWidth + labelPadding + calloutRadius,
                        labelTop - labelTextSize / 2);
                calloutPath = new Path();
                calloutPath.moveTo(calloutAnchor.x, calloutAnchor.y);
                // The leader rises diagonally up-right, then runs labelGap flat; its end is
                // calloutTextSize / 2 above the callout text baseline, so it meets the text near
                // mid-height.
                calloutPath.lineTo(calloutAnchor.x + calloutRadius + labelGap,
                        calloutAnchor.y - calloutRadius - labelGap - calloutTextSize / 2);
                calloutPath.lineTo(calloutAnchor.x + calloutRadius + labelGap + labelGap,
                        calloutAnchor.y - calloutRadius - labelGap - calloutTextSize / 2);

                calloutTextPos = new PointF(calloutAnchor.x + calloutRadius + labelGap + labelGap + labelPadding,
                        calloutAnchor.y - calloutRadius - labelGap);
            } else {
                // Without a label there is no anchor, so drawBar skips the callout.
                calloutAnchor = null;
            }
            labelPosition = new PointF(labelLeft, labelTop);

        }


    }
}
