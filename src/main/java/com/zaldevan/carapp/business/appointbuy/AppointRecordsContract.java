package com.zaldevan.carapp.business.appointbuy;

import com.zaldevan.carapp.listpage.ListPageView;
import com.zaldevan.carapp.listpage.ListPresenter;

public interface AppointRecordsContract {

    /**
     * Adds showEmptyState, which reports whether a load succeeded, to the common list page view.
     */
    interface View2 extends ListPageView<AppointRecordRow> {

        void showEmptyState(boolean success);
    }

    interface Presenter extends ListPresenter<View2> {
    }
}
