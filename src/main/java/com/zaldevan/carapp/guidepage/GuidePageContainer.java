/*
 * Full-screen view that draws a translucent mask with the current guide page on top, and closes
 * that page on any tap. setCurrentGuidePage swaps the page and redraws; when there is no page,
 * nothing is drawn.
 */
package com.zaldevan.carapp.guidepage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 引导页的全屏容器: 画半透明遮罩和当前引导页, 点击任意处关闭当前引导页
 */
public class GuidePageContainer extends View {

    /**
     * Black at alpha 0x99, which is 153 of 255, drawn under the page.
     */
    private static final int MASK_COLOR = 0x99000000;

    private GuidePage currentGuidePage;

    public GuidePageContainer(Context context) {
        super(context);
    }

    public GuidePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrentGuidePage(GuidePage page) {
        this.currentGuidePage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentGuidePage == null) {
            return;
        }
        canvas.drawColor(MASK_COLOR);
        currentGuidePage.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The page is hidden only on finger up, so one tap hides it once. Touches are still
        // consumed when there is no page.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && currentGuidePage != null) {
            currentGuidePage.hide();
        }
        // 引导页显示时拦截所有点击
        return true;
    }
}
