/*
 * Ties a ViewFlow to its own CarImageAdapter, created at construction, so callers change cars
 * through setCarInfo rather than by setting an adapter.
 */
package com.zaldevan.carapp.view.viewflow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.view.adapter.CarImageAdapter;

/**
 * 车源列表大图模式中可左右翻看的车辆图片
 */
public class ListCarImageViewFlow extends ViewFlow {

    private final CarImageAdapter imageAdapter;

    public ListCarImageViewFlow(Context context) {
        this(context, null);
    }

    public ListCarImageViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageAdapter = new CarImageAdapter(context);
        setAdapter(imageAdapter);
    }

    /**
     * 换成另一辆车的图片, 回到第一张
     */
    public void setCarInfo(@Nullable CarItem car) {
        imageAdapter.setCarInfo(car);
        // Jumps to the first page without animation; when there are pages, this also notifies
        // listeners of page 0.
        setSelection(0);
    }
}
