/*
 * Loads the user's appointment records from the repository, maps each one to an AppointRecordItem
 * and pushes them to the attached view as rows. The load is an Rx chain: the map step turns the
 * response list into items, and onNext stores and shows them. onError or onCompleted then hides
 * the loading indicator. Every view call is behind a null check, so results that arrive after
 * detachView are still stored but not shown.
 */
package com.zaldevan.carapp.business.appointbuy;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.data.appointrecord.AppointRecordRepository;
import com.zaldevan.carapp.data.appointrecord.AppointRecordResponse;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.view.common.ListFooter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Func1;
import rx.Subscriber;

public class AppointRecordsPresenter implements AppointRecordsContract.Presenter {

    @Nullable
    private AppointRecordsContract.View2 view;

    /**
     * Only grows: each successful load appends to this list, and every showItems call receives the
     * whole accumulated list.
     */
    private final List<AppointRecordItem> records = new ArrayList<>();

    private final AppointRecordRepository repository = AppointRecordRepository.getInstance();

    @Override
    public void loadData() {
        repository.fetchAppointRecords().map(new Func1<List<AppointRecordResponse.AppointRecord>, List<AppointRecordItem>>() {
            @Override
            public List<AppointRecordItem> call(List<AppointRecordResponse.AppointRecord> cars) {
                List<AppointRecordItem> appointRecords = new ArrayList<AppointRecordItem>();
                // When CollectionUtils reports the response empty, the map step returns an empty
                // list rather than failing.
                if (!CollectionUtils.isEmpty(cars)) {
                    for (AppointRecordResponse.AppointRecord car : cars) {
                        AppointRecordItem appointItem = new AppointRecordItem();
                        appointItem.setTime(formatTime(car.getAppointmentTime()));
                        appointItem.setDestination(car.getDestination());
                        // The contact name and phone come from the record's server name and server
                        // tel fields.
                        appointItem.setContact(car.getServerName());
                        appointItem.setPhone(car.getServerTel());
                        // Only the first car is kept; a record with no cars leaves car null.
                        if (!CollectionUtils.isEmpty(car.getCars())) {
                            appointItem.setCar(car.getCars().get(0));
                        }
                        appointRecords.add(appointItem);
                    }
                }
                return appointRecords;
            }
        }).subscribe(new Subscriber<List<AppointRecordItem>>() {
            @Override
            public void onError(Throwable e) {
                // Reports the failure, then still hides loading, because under the Rx contract
                // onCompleted does not follow onError.
                onLoadFailed();
                onLoadComplete();
            }

            @Override
            public void onCompleted() {
                onLoadComplete();
            }

            @Override
            public void onNext(List<AppointRecordItem> appointItems) {
                onRecordsLoaded(appointItems);
            }
        });
    }

    private void onRecordsLoaded(List<AppointRecordItem> records2) {
        // An empty result sets the footer state to Fail, yet showEmptyState still reports success.
        boolean hasData = !CollectionUtils.isEmpty(records2);
        setState(hasData ? ListFooter.ListFooterState.Idle : ListFooter.ListFooterState.Fail);
        if (view != null) {
            view.showEmptyState(true);
        }
        // Stored after the view's state is updated; showRecords then rebuilds rows from all stored
        // records.
        records.addAll(records2);
        showRecords();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void attachView(@Nullable AppointRecordsContract.View2 view) {
        this.view = view;
    }

    @Override
    public void detachView(AppointRecordsContract.View2 view) {
        // Clears the view whichever instance is passed.
        this.view = null;
    }

    private void showRecords() {
        if (view != null) {
            view.showItems(buildItems());
        }
    }

    /**
     * Takes seconds and multiplies by 1000 to get Date's milliseconds; for example, 90 becomes
     * 90000.
     */
    private String formatTime(long time) {
        return FormatUtils.formatDate(new Date(time * 1000L), "MM月dd日 HH:mm");
    }

    private List<AppointRecordRow> buildItems() {
        List<AppointRecordRow> list = new ArrayList<AppointRecordRow>();
        for (AppointRecordItem item : records) {
            // Every row gets TYPE_RECORD, the only row type this presenter builds.
            list.add(new AppointRecordRow(AppointRecordRow.TYPE_RECORD, item));
        }
        return list;
    }

    private void onLoadComplete() {
        if (view != null) {
            view.showLoading(false);
        }
    }

    private void onLoadFailed() {
        if (view != null) {
            view.showEmptyState(false);
        }
        setState(ListFooter.ListFooterState.Fail);
    }

    /**
     * The footer state reaches the view through showError.
     */
    private void setState(ListFooter.ListFooterState state) {
        if (view != null) {
            view.showError(state);
        }
    }
}
