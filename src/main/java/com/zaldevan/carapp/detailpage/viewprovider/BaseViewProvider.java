/*
 * Abstract base for detail-page view providers: a subclass inflates its view in createView, fills
 * it from DetailPageData in bindView and releases it in unbind. All of these share the controller
 * passed to the constructor, and reset does nothing unless overridden.
 */
package com.zaldevan.carapp.detailpage.viewprovider;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.detailpage.DetailPageController;
import com.zaldevan.carapp.detailpage.data.DetailPageData;

/**
 * 详情页View的提供者基类.
 */
public abstract class BaseViewProvider {
    @NonNull
    protected DetailPageController host;

    public BaseViewProvider(@NonNull DetailPageController host) {
        this.host = host;
    }

    public void reset() {
    }

    public abstract View createView(ViewGroup group);

    public abstract void unbind(View view, DetailPageData data);

    public abstract void bindView(View view, DetailPageData data, int position);
}
