/*
 * Holds a car's installment offer: the car's base info, a list of installment plans and optional
 * finance page text. Validation first removes invalid plans from the list, then requires valid
 * base info and at least one remaining plan. Each plan can also carry popup data and prepared view
 * data.
 */
package com.zaldevan.carapp.data.installment;

import android.text.TextUtils;

import com.zaldevan.carapp.annoation.NoProguard;
import com.zaldevan.carapp.business.installment.model.InstallmentDetail;
import com.zaldevan.carapp.library.model.ValidatableModel;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

@NoProguard
public class InstallmentInfo implements ValidatableModel {
    public List<String> finance_page_doc;
    public CarBaseInfo base;
    public ArrayList<InstallmentPlan> installment_detail;

    @NoProguard
    public static class CarBaseInfo implements ValidatableModel {
        public String rrc_id;
        public String car_id;
        public String image_url;
        public String city;
        public float price;
        public String title;

        @Override
        public boolean checkModelDataVaild() {
            // A car needs an id, a title, an image and a positive price; rrc_id and city are not
            // checked.
            return !TextUtils.isEmpty(car_id) &&
                    !TextUtils.isEmpty(title) &&
                    !TextUtils.isEmpty(image_url) &&
                    price > 0;
        }
    }

    @NoProguard
    public static class InstallmentPlan implements ValidatableModel {
        public float down_payment;//首付
        public String loan_range;
        public float interest;
        public String interest_rate;
        public int month_fee;
        public int month;
        public String channel_name;
        public String brief;
        public String additional_fee;
        public String additional_fee_des;
        public String gps_fee_des;
        public String pinganyiwai_des;
        public String month_limits;
        public String required_materials;
        public String interest_explain;
        public String tag;
        public String down_percent;
        public InstallmentDetail popupData;
        public InstallmentItemViewData itemViewData;

        @Override
        public boolean checkModelDataVaild() {
            // A plan is valid only with a positive monthly fee, so a plan with a month_fee of 0 is
            // dropped by the parent check.
            return month_fee > 0;
        }

        @Override
        public boolean equals(final Object o) {
            boolean result = false;
            if (o instanceof InstallmentPlan) {
                final InstallmentPlan another = (InstallmentPlan) o;
                result = TextUtils.equals(channel_name, another.channel_name) &&
                        down_payment == another.down_payment &&
                        TextUtils.equals(down_percent, another.down_percent) &&
                        month == another.month &&
                        month_fee == another.month_fee &&
                        interest == another.interest;

            }
            return result;
        }
    }

    @Override
    public boolean checkModelDataVaild() {
        // Invalid plans are removed from installment_detail in place, so running this check
        // changes the list.
        ValidationUtil.removeInvalidModels(installment_detail);
        // A list left empty after the removal fails validation.
        return base != null && base.checkModelDataVaild() && !CollectionUtils.isEmpty(installment_detail);
    }
}
