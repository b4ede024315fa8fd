/*
 * Pairs a show or hide flag with the image guide page config the request targets.
 */
package com.zaldevan.carapp.guidepage.image;

import android.support.annotation.NonNull;

/**
 * 页面事件
 */
public class GuidePageEvent {

    public final boolean show;

    public final ImageGuidePage.ImageGuidePageConfig page;

    public GuidePageEvent(boolean show, @NonNull ImageGuidePage.ImageGuidePageConfig page) {
        this.show = show;
        this.page = page;
    }
}
