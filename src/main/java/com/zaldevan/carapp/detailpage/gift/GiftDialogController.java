/*
 * Shows the gift dialog that matches a request's gift type, creating one presenter per type on
 * first use and reusing it afterwards from a map. release dismisses every cached presenter and
 * empties the map, so a later show builds fresh ones.
 */
package com.zaldevan.carapp.detailpage.gift;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.appoint.presenter.AppointView;
import com.zaldevan.carapp.business.booking.GiftPresenter;
import com.zaldevan.carapp.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 概述: gift dialog 控制类
 */

public class GiftDialogController {
    private final Activity activity;
    /**
     * Cache keyed by gift type, filled lazily by getPresenter and emptied only by release.
     */
    private final Map<GiftAppointInfo.GiftType, AppointView<GiftAppointInfo>> presenters =
            new HashMap<>();

    public GiftDialogController(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void show(GiftAppointInfo appointInfo) {
        AppointView<GiftAppointInfo> presenter = getPresenter(appointInfo);
        if (presenter != null) {
            presenter.show(appointInfo);
        }
    }

    @Nullable
    private AppointView<GiftAppointInfo> getPresenter(@NonNull GiftAppointInfo appointInfo) {
        GiftAppointInfo.GiftType type = appointInfo.type;
        // A request with no type is ignored, so show then displays nothing.
        if (type == null) {
            return null;
        }
        AppointView<GiftAppointInfo> presenter = presenters.get(type);
        if (presenter == null) {
            switch (type) {
                case WELCOME:
                    // The activity given to the constructor must be a BaseActivity here, or this
                    // cast throws ClassCastException.
                    presenter = new GiftPresenter((BaseActivity) activity);
                    break;
            }
            if (presenter != null) {
                presenters.put(type, presenter);
            }
        }
        return presenter;
    }

    public void release() {
        for (AppointView<GiftAppointInfo> presenter : presenters.values()) {
            if (null != presenter) {
                presenter.dismiss();
            }
        }
        presenters.clear();
    }
}
