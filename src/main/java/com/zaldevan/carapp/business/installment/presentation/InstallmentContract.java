package com.zaldevan.carapp.business.installment.presentation;

import com.zaldevan.carapp.listpage.BaseView;
import com.zaldevan.carapp.listpage.PresenterLifecycle;
import com.zaldevan.carapp.business.installment.model.InstallmentPlan;

/**
 * 贷款评分任务相关的Contract
 */
public interface InstallmentContract {
    /**
     * 贷款基本信息填写UI接口
     */
    interface InstallmentEvaluationView extends BaseView {
        /**
         * 显示额度评估界面
         * @param evaluationInfo 需要显示的信息
         */
        void showEvaluation(InstallmentEvaluationPageInfo evaluationInfo);
        /**
         * Toggles the progress state of the page's submit button while a request is running.
         */
        void setProgressing(boolean progressing);
    }

    /**
     * 贷款评分结果UI接口
     */
    interface EvaluationResultView extends BaseView {
        /**
         * 显示提交评估失败提示
         */
        void showFailNotice();
        /**
         * Only the option form has a button to update. Once an evaluation exists there is nothing
         * to toggle.
         */
        void setProgressing(boolean progressing);
        /**
         * Closes the result dialog if it is still showing. Otherwise it does nothing.
         */
        void dismissDialog();
        /**
         * True when the dialog was built with an evaluation result rather than the option form.
         */
        boolean hasEvaluation();
    }

    /**
     * 贷款评分Presentation接口
     */
    interface InstallmentPresenter extends PresenterLifecycle<InstallmentEvaluationView> {
        /**
         * 传入贷款页展示的贷款信息
         * @param instalmentInfo 贷款信息
         */
        void loadInstallment(InstallmentPlan instalmentInfo);

        /**
         * 评估结果界面显示时调用
         * @param view 评估结果界面
         */
        void attachView(EvaluationResultView view);

        /**
         * 评估结果界面关闭时调用
         * @param view 评估结果界面
         */
        void detachView(EvaluationResultView view);

        /**
         * 评估结果页点击重新评估时调用
         */
        void reevaluate();

        /**
         * 贷款页收到新的Intent后重新加载
         */
        void reload();

        /**
         * 贷款页点击提交时调用
         */
        void submitInstallment();

        /**
         * 评分界面提交回答, 各参数为所选选项的序号, 从1开始
         * @param vocationID 职业
         * @param incomeID 月收入
         * @param creditCardID 信用卡
         * @param socialInsuranceId 社保
         * @param houseLoanId 房贷情况
         */
        void submitAnswers(int vocationID, int incomeID, int creditCardID, int socialInsuranceId, int houseLoanId);

        /**
         * 提交失败提示中点击按钮时调用
         */
        void retryEvaluation();
    }
}
