/*
 * Submission reply that may carry an installment evaluation. The evaluation says whether the user
 * meets the condition for further evaluation and, if so, gives a loan amount and a filter map.
 * hasEvaluated is true only when that evaluation is present and consistent.
 */
package com.zaldevan.carapp.data.installment;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.model.ValidatableModel;

import java.util.Map;

@NoProguard
public class InstallmentBaseResponse extends SubmitResponse {
    private Evaluation data;

    public Evaluation getData() {
        return data;
    }

    public boolean hasEvaluated() {
        return data != null && data.checkModelDataVaild();
    }

    @NoProguard
    public static class Evaluation implements ValidatableModel {
        // 表示满足进一步评估条件。
        private static final int MATCH_CONDITION = 1;

        /**
         * Starts at the matching value 1.
         */
        private int match_condition = MATCH_CONDITION;
        private double loanAmount;
        private Map<String, String> filter;

        public boolean isMatchCondition() {
            return match_condition == MATCH_CONDITION;
        }

        public double getLoanAmount() {
            return loanAmount;
        }

        public Map<String, String> getFilter() {
            return filter;
        }

        @Override
        public boolean checkModelDataVaild() {
            // A non-matching evaluation is valid as it stands. A matching one needs a filter and a
            // positive loan amount, so match 1 with a loanAmount of 0 is invalid.
            return !isMatchCondition() || (filter != null && loanAmount > 0);
        }
    }
}
