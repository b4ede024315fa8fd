/*
 * Pairs an optional InstallmentEvaluationResult with a page type telling the result dialog whether
 * it shows a first evaluation, a result or a re-evaluation. A null result means no evaluation yet.
 * In that case every getter returns a neutral value: null for the cars and filter, 0 for the
 * amount and false for both checks.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;

import java.util.List;

/**
 * 评分结果页的展示信息, 未评估时不含评估结果
 */
public class InstallmentEvaluationPageInfo {
    /**
     * Marks ints meant to hold one of the three page type constants below; the annotation declares
     * no members of its own.
     */
    public @interface PageType {
    }
    static final int TYPE_EVALUATE = 0;
    static final int TYPE_RESULT = 1;
    static final int TYPE_REEVALUATE = 2;
    @PageType
    private final int pageType;
    @Nullable
    private final InstallmentEvaluationResult result;
    public static final int DEFAULT_LIMIT = 10;
    @PageType
    public int getPageType() {
        return pageType;
    }
    public InstallmentEvaluationPageInfo(@PageType int type, @Nullable InstallmentEvaluationResult result) {
        pageType = type;
        this.result = result;
    }

    @Nullable
    public List<CarItem> getRecommendCars() {
        return result == null ? null : result.getRecommendCars();
    }

    @Nullable
    public Filter getFilter() {
        return result == null ? null : result.getFilter();
    }

    public double getLoanAmount() {
        return result == null ? 0 : result.getLoanAmount();
    }

    /**
     * Decides whether the dialog shows recommendations or the question form.
     */
    public boolean hasEvaluation() {
        return result != null;
    }

    public boolean isMatchCondition() {
        return result != null && result.isMatchCondition();
    }
}
