/*
 * Binds the five scoring questions of the evaluation dialog and sends the chosen answers to the
 * presenter. bindViews creates one OptionItemController per question from a label, a string array
 * of choices and its view. It keeps the controllers in a list for validation and wires the submit
 * button. A click logs an event by page type, stops silently if any question lacks a valid
 * selection, and otherwise passes all five selections to submitAnswers. setProgressing toggles the
 * submit button's progress state and does nothing before bindViews.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.option.OptionItemController;
import com.zaldevan.carapp.view.option.OptionItemWithDescView;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理评分选项界面的交互逻辑
 */
class InstallmentOptionsForm {
    private OptionItemController jobOption;
    private OptionItemController incomeOption;
    private OptionItemController creditCardOption;
    private OptionItemController socialInsuranceOption;
    private OptionItemController houseLoanOption;
    /**
     * Holds the same five controllers as the fields, in question order, so the submit check can
     * loop over them.
     */
    private final List<OptionItemController> options = new ArrayList<>();
    /**
     * Decides which click event is logged; result pages log none.
     */
    @InstallmentEvaluationPageInfo.PageType
    private final int pageType;
    @NonNull
    private final InstallmentContract.InstallmentPresenter presenter;
    private ExtendedTextView submitButton;

    public InstallmentOptionsForm(@NonNull InstallmentContract.InstallmentPresenter presenter, @InstallmentEvaluationPageInfo.PageType int pageType) {
        this.presenter = presenter;
        this.pageType = pageType;
    }

    /**
     * 绑定评分问题的各选项, 所有选项有效时点击提交回答
     */
    public void bindViews(View root) {
        // Clearing first keeps the list at five controllers if bindViews runs again on new views.
        options.clear();
        jobOption = new OptionItemController(
                DisplayUtils.getString(R.string.instalment_info_job),
                DisplayUtils.getStringArray(R.array.installmentVocationOptions),
                (OptionItemWithDescView) root.findViewById(R.id.vocation));
        jobOption.showPicker();
        incomeOption = new OptionItemController(DisplayUtils.getString(R.string.instalment_info_salary),
                DisplayUtils.getStringArray(R.array.installmentIncomeOptions),
                (OptionItemWithDescView) root.findViewById(R.id.monthly_income));
        incomeOption.showPicker();
        creditCardOption = new OptionItemController(DisplayUtils.getString(R.string.installmentCreditCardPay),
                DisplayUtils.getStringArray(R.array.installmentCreditCardOptions),
                (OptionItemWithDescView) root.findViewById(R.id.credit_card));
        creditCardOption.showPicker();
        socialInsuranceOption = new OptionItemController(DisplayUtils.getString(R.string.socialInsurance),
                DisplayUtils.getStringArray(R.array.installmentSocialInsurance),
                (OptionItemWithDescView) root.findViewById(R.id.social_insurance));
        socialInsuranceOption.showPicker();
        houseLoanOption = new OptionItemController(DisplayUtils.getString(R.string.houseLoanCondition),
                DisplayUtils.getStringArray(R.array.installmentHouseLoanOptions),
                (OptionItemWithDescView) root.findViewById(R.id.house_loan_condition));
        houseLoanOption.showPicker();
        options.add(jobOption);
        options.add(incomeOption);
        options.add(creditCardOption);
        options.add(socialInsuranceOption);
        options.add(houseLoanOption);
        submitButton = (ExtendedTextView) root.findViewById(R.id.installment_submit);
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Only the evaluate and re-evaluate page types log an event here.
                if (pageType == InstallmentEvaluationPageInfo.TYPE_EVALUATE) {
                    StatisticUtils.logEvent("instalment_submit_select_first");
                } else if (pageType == InstallmentEvaluationPageInfo.TYPE_REEVALUATE) {
                    StatisticUtils.logEvent("instalment_submit_select_first_reedit");
                }
                // Any invalid question ends the click without a request. Selected indexes are
                // zero-based, so picking the first choice of every question sends 1 for each of
                // the five answers.
                for (OptionItemController item : options) {
                    if (!item.isSelectionValid()) {
                        return;
                    }
                }
                // 提交的选项序号从1开始
                presenter.submitAnswers((jobOption.getSelectedIndex() + 1), (incomeOption.getSelectedIndex() + 1),
                        (creditCardOption.getSelectedIndex() + 1), (socialInsuranceOption.getSelectedIndex() + 1),
                        (houseLoanOption.getSelectedIndex() + 1));
            }
        });
    }

    void setProgressing(boolean progressing) {
        // Guards calls that arrive before bindViews has found the button.
        if (submitButton != null) {
            submitButton.setProgressing(progressing);
        }
    }
}
