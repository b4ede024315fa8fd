/*
 * Reply to the detailed installment request. It is valid only when its evaluation data is present
 * and passes the evaluation check.
 */
package com.zaldevan.carapp.data.installment;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.library.model.ValidatableModel;

@NoProguard
public class InstallmentEvaluatedResponse extends InstallmentBaseResponse implements ValidatableModel {
    @Override
    public boolean checkModelDataVaild() {
        return hasEvaluated();
    }
}
