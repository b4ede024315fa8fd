/*
 * Base for one guide page drawn inside a GuidePageContainer. A subclass sets the type, draws
 * itself on a canvas, reports the rectangle it drew, accepts bind parameters and hides itself.
 */
package com.zaldevan.carapp.guidepage;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.guidepage.GuidePageController.GuidePageType;

/**
 * 引导页面。代表一个引导页
 */
public abstract class GuidePage {

    protected GuidePageType type;

    protected GuidePageContainer container;

    public GuidePage(@NonNull final GuidePageContainer container) {
        this.container = container;
    }

    public GuidePageType getType() {
        return type;
    }

    public abstract void draw(Canvas canvas);

    public abstract void bind(Object params);

    public abstract Rect getBounds();

    public abstract void hide();
}
