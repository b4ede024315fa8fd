/*
 * Shows one installment plan that arrives as JSON in an intent extra, and lets the user submit it
 * for evaluation. loadFromIntent parses and maps the extra, fills the views and hands the plan to
 * the presenter, finishing the activity when no plan can be built. The same presenter backs every
 * EvaluationResultDialog this activity opens, so the submit page and the result dialogs share one
 * evaluation flow. The activity attaches itself as the presenter's view in onCreate before
 * loading, and detaches in onDestroy.
 */
package com.zaldevan.carapp.business.installment.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.installment.model.InstallmentPlan;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.data.installment.InstallmentInfo;
import com.zaldevan.carapp.data.installment.InstallmentMapper;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.library.adapter.BaseListAdapter;
import com.zaldevan.carapp.library.adapter.ItemViewHolder;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.NumberFormatUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.swipeback.SwipeBackActivity;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 贷款提交页
 */
public class InstallmentActivity extends SwipeBackActivity implements InstallmentContract.InstallmentEvaluationView {
    /**
     * Intent extra key whose value is parsed as InstallmentInfo JSON.
     */
    public static final String EXTRA_INSTALMENT = "extra_instalment";
    private TextView titleView;
    private TextView downPaymentInfoView;
    private TextView periodsView;
    private TextView periodPaymentView;
    private GridView descGrid;
    private ExtendedTextView submitButton;

    /**
     * Created with the activity and handed to each result dialog, so its state is shared by this
     * page and every dialog it opens.
     */
    private final InstallmentContract.InstallmentPresenter presenter = new InstallmentEvaluationPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment);

        findViewById(R.id.title_bar_return).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.installment_title);
        downPaymentInfoView = (TextView) findViewById(R.id.instalment_down_payment_info);
        periodsView = (TextView) findViewById(R.id.installment_periods);
        periodPaymentView = (TextView) findViewById(R.id.period_payment);
        descGrid = (GridView) findViewById(R.id.installment_desc_container);
        submitButton = (ExtendedTextView) findViewById(R.id.submit);
        findViewById(R.id.consult_btn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("instalment_consult_click");
                // 贷款咨询
                IntentUtil.callPhone(InstallmentActivity.this, PhoneNumberConfig.getInstance().getInstallmentPhone());
            }
        });

        // Attached before loadFromIntent so the view is already registered when loadInstallment
        // reaches the presenter.
        presenter.attachView(this);
        loadFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the shown plan, and reload runs only after the new plan has been
        // passed to the presenter.
        loadFromIntent(intent);
        presenter.reload();
    }

    private void loadFromIntent(Intent intent) {
        String installmentJson = intent.getStringExtra(EXTRA_INSTALMENT);
        // The JSON is parsed into the data model and then mapped to the business model; if either
        // step yields null, the activity finishes.
        InstallmentInfo installmentInfo = (InstallmentInfo) JsonUtil.fromJson(installmentJson, (Type) InstallmentInfo.class);
        boolean valid = false;
        if (installmentInfo != null) {
            InstallmentPlan instalment = new InstallmentMapper().toBusinessModel(installmentInfo);
            if (instalment != null) {
                valid = true;
                bindInstallment(instalment);
                presenter.loadInstallment(instalment);
            }
        }
        if (!valid) {
            //传进来的数据为空
            finish();
        }
    }

    private void bindInstallment(final InstallmentPlan installment) {
        if (installment != null) {
            titleView.setText(installment.getName());
            // The mapper fills monthlyPayment with the down payment and downPayment with the car's
            // price, so the pattern takes the down payment first and the price second.
            // TextSizeTagHandler handles the size tags that Html does not handle by itself.
            CharSequence title = Html.fromHtml(String.format(
                            DisplayUtils.getString(R.string.installmentDownPaymentPattern),
                            installment.getMonthlyPayment(),
                            installment.getDownPayment()),
                    null, new TextSizeTagHandler());
            downPaymentInfoView.setText(title);
            // The month count is turned into a string before formatting, so the pattern receives a
            // string argument.
            periodsView.setText(String.format(DisplayUtils.getString(R.string.installmentPeriodsPatten),
                    String.valueOf(installment.getMonths())));
            // This field shows the plan's rate value, which the mapper fills with the monthly fee
            // in yuan.
            periodPaymentView.setText(String.format(DisplayUtils.getString(R.string.price_unit_pattern),
                    NumberFormatUtil.formatPrice(installment.getRate())));
            // The adapter's convert puts each description string into one grid cell.
            BaseListAdapter<String> adapter = new BaseListAdapter<String>(this, R.layout.installment_desc_item) {
                @Override
                protected void convert(ItemViewHolder holder, String item) {
                    holder.setText(R.id.installment_desc_item, item);
                }
            };
            descGrid.setAdapter(adapter);
            // Shows the plan's own details, or four default selling points when it has none.
            adapter.setItems(withDefaultDescriptions(installment.getDetails()));
            submitButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    StatisticUtils.logEvent("instalment_submit");
                    // Logged-in users submit directly; others see the login dialog, the submit
                    // request is made from its result callback, and cancelling does nothing.
                    if (UserSession.getInstance().isLogin()) {
                        presenter.submitInstallment();
                    } else {
                        DialogUtil.showLoginDialog(InstallmentActivity.this, null, "installment", new LoginDialog.LoginDialogListener() {
                            @Override
                            public void onResult(boolean success) {
                                presenter.submitInstallment();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        }
    }

    @NonNull
    private List<String> withDefaultDescriptions(List<String> details) {
        // Null and empty lists both get the four defaults, while a non-empty list is returned as
        // the same list that was passed in.
        if (CollectionUtils.isEmpty(details)) {
            details = new ArrayList<>(4);
            details.add(DisplayUtils.getString(R.string.installmentLowDown)); //首付低
            details.add(DisplayUtils.getString(R.string.installmentLowInterestRate)); //费率低
            details.add(DisplayUtils.getString(R.string.installmentOnlyNeedIdentity)); //只需身份证
            details.add(DisplayUtils.getString(R.string.installmentApprovalQuickly)); //审核快
        }
        return details;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here ends the presenter's link to this activity once it is destroyed.
        presenter.detachView(this);
    }

    @Override
    public void showEvaluation(InstallmentEvaluationPageInfo evaluationInfo) {
        // Passing this activity's presenter lets the dialog attach itself as the result view of
        // the same presenter.
        new CommonDialog(this, R.style.common_dialog, new EvaluationResultDialog(evaluationInfo, presenter)).show();
    }

    @Override
    public void setProgressing(boolean progressing) {
        // Forwards the presenter's busy state to the submit button.
        submitButton.setProgressing(progressing);
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"贷款提交页", "instalment"};
    }
}
