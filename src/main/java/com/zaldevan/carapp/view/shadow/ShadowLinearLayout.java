/*
 * LinearLayout that paints a 4 dp vertical gradient over the top of its children. It runs from a
 * translucent dark color to transparent, so it reads as a shadow cast from above.
 */
package com.zaldevan.carapp.view.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 顶部带一条渐变阴影的 LinearLayout
 */
public class ShadowLinearLayout extends LinearLayout {

    private static final int SHADOW_COLOR = 0x22000000;

    private final Paint shadowPaint = new Paint();
    private final int shadowHeight;

    public ShadowLinearLayout(Context context) {
        this(context, null);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (getResources().getDisplayMetrics().density * 4);
        // Lets the ViewGroup take part in drawing passes like any view.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from SHADOW_COLOR at y=0 to transparent at shadowHeight. CLAMP keeps
        // the transparent end color for anything beyond that.
        shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, SHADOW_COLOR, 0, Shader.TileMode.CLAMP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the shadow lies on top of them.
        canvas.drawRect(0, 0, getWidth(), shadowHeight, shadowPaint);
    }
}
