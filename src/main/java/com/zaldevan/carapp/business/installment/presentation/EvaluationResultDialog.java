/*
 * Builds the full-screen content of the installment evaluation dialog from an
 * InstallmentEvaluationPageInfo, and registers itself with the shared presenter as the result
 * view. bindDialog uses the page type and whether an evaluation result exists to decide which
 * layout stubs to inflate. With a result, it can inflate a recommended-car list with "more" and
 * re-evaluate actions; without one, it inflates an InstallmentOptionsForm for the scoring
 * questions. The presenter sees this view only between the dialog's show and dismiss events. In
 * that window it calls back to show a failure notice, toggle the form's progress state or close
 * the dialog.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.appointdialog.AppointFailDialog;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.home.SimpleListView;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.fragment.carlist.CarItem;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.List;

/**
 * 处理评分结果界面UI显示,用于重算额度,选车
 */
public class EvaluationResultDialog extends BaseDialogContent implements InstallmentContract.EvaluationResultView {
    /**
     * The list must hold more than this many cars to be shown, so two recommended cars hide the
     * section and three show it.
     */
    private static final int RECOMMEND_MIN_COUNT = 2;
    /**
     * Created only in bindDialog's not-yet-evaluated branch and stays null when an evaluation
     * exists, which is why setProgressing checks it.
     */
    @Nullable
    private InstallmentOptionsForm form;
    /**
     * Kept so dismissDialog can close the dialog this content was bound to; it is null until
     * bindDialog runs.
     */
    private Dialog dialog;
    @NonNull
    private final InstallmentEvaluationPageInfo evaluationInfo;
    @NonNull
    private final InstallmentContract.InstallmentPresenter presenter;
    public EvaluationResultDialog(@NonNull InstallmentEvaluationPageInfo evaluationInfo, @NonNull InstallmentContract.InstallmentPresenter presenter) {
        this.evaluationInfo = evaluationInfo;
        setDialogSize(DialogSize.FULL_SCREEN);
        this.presenter = presenter;
    }

    /**
     * Returns the layout resource id used for the dialog content.
     */
    @Override
    public int isReady() {
        return R.layout.installment_evaluation_result;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        // The page type number is appended to both page names, so each of the three types is
        // logged under its own name; for example, type 1 logs with suffix 1.
        StatisticUtils.logPageView(new String[]{"贷款提交结果页" + evaluationInfo.getPageType(), "INSTALMENT_RESULT" + evaluationInfo.getPageType()});
        this.dialog = dialog;
        ((TitleBar) dialog.findViewById(R.id.title_bar)).setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
        // Falls back to 0 when there is no evaluation result, so any pattern formatted with it
        // shows a zero amount in that case.
        double loanAmount = evaluationInfo.getLoanAmount();
        // 额度结果
        if (evaluationInfo.getPageType() == InstallmentEvaluationPageInfo.TYPE_RESULT) {
            // Result pages inflate the amount stub and hide the submit-success view, re-evaluate
            // pages only hide it, and evaluate pages leave it as the layout defines it.
            ViewStub accountStub = ((ViewStub) dialog.findViewById(R.id.evaluation_result_stub));
            View accountInflated = accountStub.inflate();
            TextView result = (TextView) accountInflated.findViewById(R.id.installment_result);
            // The amount is formatted into a string pattern and rendered through Html.fromHtml, so
            // markup in the resource takes effect.
            result.setText(Html.fromHtml(String.format(DisplayUtils.getString(R.string.installmentResultPattern), loanAmount)));
            dialog.findViewById(R.id.installment_submit_success).setVisibility(View.GONE);
        } else if (evaluationInfo.getPageType() == InstallmentEvaluationPageInfo.TYPE_REEVALUATE) {
            dialog.findViewById(R.id.installment_submit_success).setVisibility(View.GONE);
        }
        // 是否已经评估
        if (evaluationInfo.hasEvaluation()) {
            // 推荐车辆
            List<CarItem> recommendCars = evaluationInfo.getRecommendCars();
            // Null and empty lists are rejected before the size check; with two or fewer cars
            // nothing is inflated, so neither the more nor the re-evaluate button appears.
            if (!CollectionUtils.isEmpty(recommendCars) && recommendCars.size() > RECOMMEND_MIN_COUNT) {
                ViewStub stub = (ViewStub) dialog.findViewById(R.id.recommend_car_stub);
                View inflated = stub.inflate();
                SimpleListView list = (SimpleListView) inflated.findViewById(R.id.installment_recommend);
                InstallmentRecommendAdapter adapter = new InstallmentRecommendAdapter(dialog.getContext(), recommendCars);
                list.setAdapter(adapter);
                String title;
                // When conditions match, evaluate pages use the evaluated pattern and the other
                // page types use the result pattern, both filled with the loan amount; otherwise a
                // fixed text without an amount is used.
                if (evaluationInfo.isMatchCondition()) {
                    if (evaluationInfo.getPageType() == InstallmentEvaluationPageInfo.TYPE_EVALUATE) {
                        title = String.format(DisplayUtils.getString(R.string.installmentEvaluatedRecommendTitlePattern), loanAmount);
                    } else {
                        title = String.format(DisplayUtils.getString(R.string.installmentResultRecommendTitlePattern), loanAmount);
                    }
                } else {
                    title = DisplayUtils.getString(R.string.installmentResultRecommendNotMatchCondition);
                }
                ((TextView) inflated.findViewById(R.id.installment_recommend_title)).setText(title);
                inflated.findViewById(R.id.installment_more)
                        .setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                StatisticUtils.logEvent("instalment_recommend_more_click");
                                // Resets the shared filter and applies the evaluation's filter if
                                // the response had one. It then asks the router to open the car
                                // list and commits the filters after that request.
                                FilterManager manager = FilterManager.getInstance();
                                manager.clearFilter();
                                if (evaluationInfo.getFilter() != null) {
                                    manager.setFilter(evaluationInfo.getFilter());
                                }
                                Router.getInstance().routeString("rrc://cars", RoutingPolicy.OpenMode.INNER);
                                manager.commitFilters();
                            }
                        });
                View reevaluateView = inflated.findViewById(R.id.reevaluate);
                // Result pages cannot re-evaluate, so the button is hidden there; the other page
                // types forward the click to the presenter.
                if (evaluationInfo.getPageType() == InstallmentEvaluationPageInfo.TYPE_RESULT) {
                    reevaluateView.setVisibility(View.GONE);
                } else {
                    reevaluateView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            StatisticUtils.logEvent("instalment_reevaluate");
                            presenter.reevaluate();
                        }
                    });
                }
            }
        } else {
            // Without an evaluation the question form is inflated and bound, and its submit
            // reaches the presenter through submitAnswers.
            ViewStub stub = (ViewStub) dialog.findViewById(R.id.installment_evaluation);
            View inflated = stub.inflate();
            form = new InstallmentOptionsForm(presenter, evaluationInfo.getPageType());
            form.bindViews(inflated);
        }
        // Attaching on show and detaching on dismiss means the presenter only calls into this view
        // while the dialog is open, including when the title bar's return button closes it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                presenter.attachView(EvaluationResultDialog.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.detachView(EvaluationResultDialog.this);
            }
        });
    }

    @Override
    public void showFailNotice() {
        // Shown over the foreground activity reported by the lifecycle tracker rather than over
        // this dialog's own context; its button asks the presenter to retry the evaluation.
        new CommonDialog(PageLifecycleTracker.getInstance().getForegroundActivity(), R.style.transparent_dialog,
                new AppointFailDialog(DisplayUtils.getString(R.string.installmentFailNoticeH1),
                        DisplayUtils.getString(R.string.installmentFailNoticeContent),
                        DisplayUtils.getString(R.string.installmentFailNoticeButtonText), new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        presenter.retryEvaluation();
                    }
                })).show();
    }

    @Override
    public void setProgressing(boolean progressing) {
        // Does nothing when the dialog shows an evaluation result, because no form exists then.
        if (form != null) {
            form.setProgressing(progressing);
        }
    }

    @Override
    public void dismissDialog() {
        // Skips the call when the dialog was never bound or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean hasEvaluation() {
        return evaluationInfo.hasEvaluation();
    }
}
