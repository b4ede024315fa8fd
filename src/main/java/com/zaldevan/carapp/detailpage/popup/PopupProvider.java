package com.zaldevan.carapp.detailpage.popup;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.detailpage.data.DetailPageData;

/**
 * The interface Popup provider.
 */
public interface PopupProvider {

    /**
     * Attach.
     *
     * @param detailPageData the detail page data
     * @param popupPolicy    the popup policy
     */
    void attach(@NonNull DetailPageData detailPageData, @NonNull PopupPolicy popupPolicy);

    /**
     * Try schedule.
     *
     * @return the boolean
     */
    boolean trySchedule();

    /**
     * Detach.
     */
    void detach();

}
