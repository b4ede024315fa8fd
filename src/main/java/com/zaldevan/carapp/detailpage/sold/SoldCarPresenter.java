/*
 * Fetches a car's sold history and hands the listener a list of at most twenty cars followed by an
 * end marker item. fetch sends the category and model to FetchSoldCarInfoCtrl through an inner
 * callback. The callback sends a null or unsuccessful response and any failure to onError, and a
 * successful response to onLoaded.
 */
package com.zaldevan.carapp.detailpage.sold;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.httpdataCtrl.FetchSoldCarInfoCtrl;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.soldcar.EndHeadItem;
import com.zaldevan.carapp.model.soldcar.FetchSoldCarModelParam;
import com.zaldevan.carapp.model.soldcar.SoldCar;
import com.zaldevan.carapp.model.soldcar.SoldListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks reach the listener from whatever thread FetchSoldCarInfoCtrl delivers results on.
 */
public class SoldCarPresenter {

    private final SoldCarListener listener;

    private static final int MAX_COUNT = 20;

    public SoldCarPresenter(SoldCarListener listener) {
        this.listener = listener;
    }

    public void fetch(String category, String model) {
        FetchSoldCarInfoCtrl.fetchSoldCarInfo(new SoldCarCallback(),
                new FetchSoldCarModelParam(category, model));
    }

    private class SoldCarCallback implements ResponseCallback<FetchSoldCarInfoCtrl.SoldCarResponse> {

        @Override
        public void onResult(@Nullable FetchSoldCarInfoCtrl.SoldCarResponse response) {
            if (response == null || !response.isSuccess()) {
                listener.onError();
            } else {
                // onLoaded can receive null when the sold history is null or empty, because
                // toSoldCarList returns null in those cases.
                listener.onLoaded(toSoldCarList(response.getSold_history()));
            }
        }

        @Override
        public void onFailure(@Nullable String msg) {
            listener.onError();
        }

    }

    // Keeps at most MAX_COUNT cars and appends an end marker item.
    private List<SoldListItem> toSoldCarList(List<SoldCar> rawList) {
        // Stays null for a null or empty input, so no end marker appears without at least one car.
        List<SoldListItem> listItems = null;
        if (rawList != null && !rawList.isEmpty()) {
            int size = rawList.size();
            if (size > MAX_COUNT) {
                // Trims the response's own list in place; for example, 25 cars lose indexes 20 to
                // 24, leaving 20 cars and a 21-item result once the marker is added.
                rawList.subList(MAX_COUNT, size).clear();
            }
            listItems = new ArrayList<SoldListItem>();
            listItems.addAll(rawList);
            listItems.add(new EndHeadItem());
        }

        return listItems;
    }

    public interface SoldCarListener {
        void onLoaded(List<SoldListItem> items);

        void onError();
    }


}
