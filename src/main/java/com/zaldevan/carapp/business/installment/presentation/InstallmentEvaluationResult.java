/*
 * Holds the outcome of one loan evaluation: whether conditions matched, the loan amount, an
 * optional car-list filter and an optional list of recommended cars. fromResponse builds it from a
 * server response and leaves the cars null. The cars are attached later through the setter, and
 * InstallmentEvaluationPageInfo reads every value through its own null-safe getters.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.business.filter.FilterParser;
import com.zaldevan.carapp.data.installment.InstallmentBaseResponse;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.List;

/**
 * 贷款评估的基本信息
 */
public class InstallmentEvaluationResult {
    private final boolean matchCondition;
    private final double loanAmount;
    @Nullable
    private final Filter filter;

    private InstallmentEvaluationResult(boolean matchCondition, double loanAmount,
                                        @Nullable Filter filter) {
        this.matchCondition = matchCondition;
        this.loanAmount = loanAmount;
        this.filter = filter;
    }

    public boolean isMatchCondition() {
        return matchCondition;
    }

    public double getLoanAmount() {
        return loanAmount;
    }
    /**
     * The only field that can change after construction; it stays null until setRecommendCars is
     * called.
     */
    @Nullable
    private List<CarItem> recommendCars;

    @Nullable
    public List<CarItem> getRecommendCars() {
        return recommendCars;
    }

    public void setRecommendCars(@Nullable List<CarItem> recommendCars) {
        this.recommendCars = recommendCars;
    }

    @Nullable
    public Filter getFilter() {
        return filter;
    }

    @NonNull
    public static InstallmentEvaluationResult fromResponse(@NonNull InstallmentBaseResponse.Evaluation result) {
        // An empty filter map gives a null filter, so the dialog's more button then only clears
        // the current filter instead of setting a new one.
        Filter filter = CollectionUtils.isEmpty(result.getFilter()) ? null : FilterParser.fromMap(result.getFilter());
        return new InstallmentEvaluationResult(result.isMatchCondition(), result.getLoanAmount(), filter);
    }
}
