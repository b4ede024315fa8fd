/*
 * Draws a horizontal step diagram with one filled circle per process name. Each circle is numbered
 * from a parallel label array, its name is centred below it, and a line joins the first and last
 * circles. onMeasure keeps the measured width, fixes the height and splits the width into equal
 * slots stored in itemRects. onDraw reads those slots, so nothing is drawn until a measure pass
 * has run.
 */
package com.zaldevan.carapp.business.installment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分期过程示意图
 */
public class InstallmentFlowDiagram extends View {

    /**
     * Holds one slot per process name, left to right in index order, and is rebuilt on every
     * measure pass.
     */
    private final List<Rect> itemRects = new ArrayList<>();
    private Paint circlePaint;
    private Paint textPaint;
    private float nameTextSize;
    private float numberTextSize;
    private float lineWidth;
    private float circleDiameter;
    private float textMarginTop;
    private String[] processNames;
    /**
     * onDraw indexes this array in step with processNames, so it needs at least as many entries.
     */
    private String[] numberLabels;

    /***********************************************/
    /*           constructor and init              */
    /***********************************************/
    public InstallmentFlowDiagram(Context context) {
        this(context, null);
    }

    public InstallmentFlowDiagram(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstallmentFlowDiagram(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        Resources resources = context.getResources();
        processNames = resources.getStringArray(R.array.flowDiagramProcess);
        numberLabels = resources.getStringArray(R.array.flowDiagramNumber);
        lineWidth = resources.getDimension(R.dimen.flowDiagramLineWidth);
        textMarginTop = resources.getDimension(R.dimen.flowDiagramTextMarginTop);
        circleDiameter = resources.getDimension(R.dimen.flowDiagramCircleDiameter);
        nameTextSize = resources.getDimension(R.dimen.flowDiagramNameTextSize);
        numberTextSize = resources.getDimension(R.dimen.flowDiagramNumberTextSize);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(resources.getColor(R.color.installment_circle));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment makes the x passed to drawText the middle of the text, so each label
        // sits on its slot's centerX.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is the circle, the gap and one name line, truncated to int, whatever height
        // spec was passed; e.g. 30 + 8 + 14 gives 52 px.
        int height = (int) (circleDiameter + textMarginTop + nameTextSize);
        setMeasuredDimension(getMeasuredWidth(), height);

        itemRects.clear();
        int count = processNames.length;
        // Integer division drops the remainder: a 1000 px width with three names gives 333 px
        // slots ending at 999, which leaves the last pixel unused.
        int intervalWidth = getMeasuredWidth() / count;
        for (int i = 0; i < count; i++) {
            Rect rect = new Rect(i * intervalWidth, 0, (i + 1) * intervalWidth, height);
            itemRects.add(rect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The slot list is empty until the first measure pass, so a draw before that does nothing.
        if (CollectionUtils.isEmpty(itemRects)) {
            return;
        }
        Rect firstRect = itemRects.get(0);
        Rect endRect = itemRects.get(itemRects.size() - 1);
        // The stroke width only matters for the line, since circles use the paint's default fill
        // style. The line is drawn before the circles so they cover its ends.
        circlePaint.setStrokeWidth(lineWidth);
        float radius = circleDiameter / 2;
        canvas.drawLine(firstRect.centerX(), firstRect.top + radius, endRect.centerX(), endRect.top + radius,
                        circlePaint);

        for (int i = 0; i < itemRects.size(); i++) {
            Rect rect = itemRects.get(i);
            canvas.drawCircle(rect.centerX(), rect.top + radius, radius, circlePaint);
            // One paint draws both texts, so its size is set again before each text and the
            // metrics are read again after each change.
            textPaint.setTextSize(numberTextSize);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Centres the number in the circle's box from top to top + diameter. E.g. top 0,
            // diameter 30, metric top -12 and bottom 3 give (30 + 12 - 3) / 2 = 19.5, so the
            // glyphs span 7.5 to 22.5 around the centre at 15.
            float baseline = (rect.top + circleDiameter + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            // Runs for every slot on every frame.
            LogUtil.log("baseline = " + baseline + " and fontMetricsBottom = "
                        + fontMetrics.bottom + " and fontMetricsTop= " + fontMetrics.top);
            canvas.drawText(String.valueOf(numberLabels[i]), rect.centerX(), baseline, textPaint);
            textPaint.setTextSize(nameTextSize);
            fontMetrics = textPaint.getFontMetrics();
            // Centres the name in the band below the circle and gap that ends at the slot bottom,
            // using the metrics read at the name text size.
            baseline = (rect.top + circleDiameter + textMarginTop + rect.bottom - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(processNames[i], rect.centerX(), baseline, textPaint);
        }
    }
}
