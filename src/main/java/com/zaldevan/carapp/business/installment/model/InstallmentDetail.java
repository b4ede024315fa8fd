package com.zaldevan.carapp.business.installment.model;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.annoation.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains detailed desc of an installment plan.
 */
@NoProguard
public class InstallmentDetail {

    /**
     * title of the installment
     */
    @NonNull
    public final String title;

    /**
     * type of the installment
     */
    @NonNull
    public final String type;

    /**
     * desc of the installment
     */
    @NonNull
    public final String desc;

    /**
     * Starts empty. The reference is final, but the list is mutable and filled by callers.
     * DetailPopup skips null rows.
     */
    @NonNull
    public final List<DetailRow> items = new ArrayList<>();

    public InstallmentDetail(@NonNull String title, @NonNull String type, @NonNull String des) {
        this.title = title;
        this.type = type;
        this.desc = des;
    }

    /**
     * Fields are public and may be null; DetailPopup passes them to setText unchanged.
     */
    @NoProguard
    public static class DetailRow {
        public String title;
        public String desc;
    }
}
