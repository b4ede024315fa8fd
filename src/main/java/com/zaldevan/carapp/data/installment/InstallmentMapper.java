/*
 * Builds an InstallmentInfo holding a single plan from a car detail page, and turns an
 * InstallmentInfo into the business InstallmentPlan model. Each conversion returns null when its
 * input or its result fails validation.
 */
package com.zaldevan.carapp.data.installment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.installment.model.InstallmentPlan;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.util.CollectionUtils;

import java.util.ArrayList;

public class InstallmentMapper {
    @Nullable
    public static InstallmentInfo fromDetailPage(@NonNull final DetailPageData detailPage) {
        // An invalid detail page yields null before any of its fields are read.
        if (!detailPage.checkModelDataVaild()) {
            return null;
        }
        final InstallmentInfo installmentInfo = new InstallmentInfo();
        final InstallmentInfo.CarBaseInfo base = new InstallmentInfo.CarBaseInfo();
        base.rrc_id = detailPage.base.rrc_id;
        base.car_id = detailPage.car_id;
        base.price = detailPage.base.price;
        base.city = detailPage.base.city;
        // The first car image is used; an empty value fails the base check further down.
        base.image_url = detailPage.getFirstCarImageUrl();

        base.title = detailPage.base.title;
        installmentInfo.base = base;
        installmentInfo.installment_detail = new ArrayList<>();

        final DetailPageData.CarInstallment installment = detailPage.car_installment;
        // A plan is added even when the page has no installment data. Its month_fee then stays 0,
        // validation removes it, and the method returns null.
        final InstallmentInfo.InstallmentPlan installmentPlan = new InstallmentInfo.InstallmentPlan();
        if (installment != null) {
            // The down payment is narrowed to float to fit the plan field.
            installmentPlan.down_payment = (float) installment.getDown_payment();
            installmentPlan.month_fee = installment.getMonth_fee();
            installmentPlan.month = installment.getMonth();
        }
        installmentInfo.installment_detail.add(installmentPlan);
        if (installment != null && !CollectionUtils.isEmpty(installment.getFinance_page_doc())) {
            installmentInfo.finance_page_doc = new ArrayList<>();
            installmentInfo.finance_page_doc.addAll(installment.getFinance_page_doc());
        }
        // This check also filters the plan list. For example, a page whose installment has a month
        // fee of 0 ends up with no plans and yields null.
        if (!installmentInfo.checkModelDataVaild()) {
            return null;
        }
        return installmentInfo;
    }

    @Nullable
    public InstallmentPlan toBusinessModel(@NonNull final InstallmentInfo installmentInfo) {
        // A passing check leaves at least one plan, so get(0) below has an element to read.
        if (!installmentInfo.checkModelDataVaild()) {
            return null;
        }
        // Only the first plan is used; any later plans are ignored.
        final InstallmentInfo.InstallmentPlan installmentPlan = installmentInfo.installment_detail.get(0);
        return new InstallmentPlan(installmentInfo.base.title, installmentInfo.base.price, installmentPlan.down_payment, installmentPlan.month, installmentPlan.month_fee, installmentInfo.base.rrc_id, installmentInfo.finance_page_doc);
    }
}
