/*
 * Hosts the mine page: a RecyclerView filled by MineAdapter, a bottom price-change bar, and
 * dialogs for bargain confirmation, login and the call-center sheet. It is the view side of
 * MineContract. onViewCreated builds a new DefaultMinePresenter, attaches this view to it and
 * wires up the adapter, and onResume starts the presenter only while the mine page is in the
 * foreground. The presenter answers through showItems, showCarInfo, setSameCarLoading, setLoading
 * and showLoginDialog, and user input reaches it from the price bar and from the item holders.
 * Teardown detaches the presenter and cancels the adapter's recommendation loading through the
 * Refreshable hook.
 */
package com.zaldevan.carapp.business.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.listing.ListingExtras;
import com.zaldevan.carapp.business.mine.presenter.DefaultMinePresenter;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.user.AcceptBargainInfo;
import com.zaldevan.carapp.data.user.UserRepository;
import com.zaldevan.carapp.library.VerifyCodeCallback;
import com.zaldevan.carapp.route.BaseRouteAction;
import com.zaldevan.carapp.router.mine.MineRouter;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.RouteFragment;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.dialog.SingleChoiceDialogHelper;
import com.zaldevan.carapp.view.textview.CombinePriceInput;
import com.zaldevan.carapp.view.textview.ExtendedTextView;

import java.util.List;

/**
 * 我的页面的 Fragment
 */
public class MineFragment
        extends RouteFragment
        implements MineContract.View {
    public static final String PAGE_NAME = "mine_page";
    /**
     * Built at the end of onViewCreated. onResume uses it without a null check, so the view must
     * have been created first.
     */
    private BaseRouteAction router;

    /**
     * Format strings loaded in onViewCreated; showCarInfo uses them for the bargain dialog's title
     * and content.
     */
    private String contentTemplate;
    private String titleTemplate;

    /**
     * Pixel height added as bottom padding to the list while the price bar shows, so the last row
     * is not hidden behind the bar.
     */
    private int changePriceHeight;
    private View changePriceLayout;
    private RecyclerView recyclerView;
    private CombinePriceInput priceInput;
    private ExtendedTextView confirmButton;

    private MineContract.Presenter presenter;
    private MineAdapter adapter;

    /**
     * Set to the adapter in onViewCreated. onDestroy and any repeated onViewCreated call refresh
     * on it to cancel recommendation loading.
     */
    @Nullable
    private Refreshable refreshListener;
    private SingleChoiceDialogHelper actionSheet;

    @Override
    public Activity getActivity2() {
        // Exposes the fragment's activity through the contract interface.
        return super.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentTemplate = DisplayUtils.getString(R.string.mine_c1_appoint_content_template);
        titleTemplate = DisplayUtils.getString(R.string.mine_c1_appoint_title_template);
        changePriceHeight = DisplayUtils.getDimensionPixelSize(R.dimen.mine_change_price_height);

        // onViewCreated can run again on the same fragment when its view is recreated. The old
        // presenter is detached and the old adapter's loading is cancelled before the replacements
        // are made, so the previous presenter stops driving this view.
        if (null != presenter) {
            presenter.detachView(this);
            if (null != refreshListener) {
                refreshListener.refresh();
            }
        }
        this.presenter = new DefaultMinePresenter();
        presenter.attachView(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MineAdapter(presenter, getActivity());
        recyclerView.setAdapter(adapter);
        setRefreshListener(adapter);

        changePriceLayout = view.findViewById(R.id.mine_c1_change_price);
        priceInput = (CombinePriceInput) view.findViewById(R.id.bottom_change_price_input);
        confirmButton = (ExtendedTextView) view.findViewById(R.id.confirm_adjust_price);

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the event unconsumed, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitChangedPrice();
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChangedPrice();
            }
        });

        router = new MineRouter((BaseActivity) getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        router.isAvailable();

        // start the presenter only while the mine page is in the foreground
        if (PageLifecycleTracker.getInstance().getForegroundPageInfo() == PageId.MINE) {
            presenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView(this);
        if (null != refreshListener) {
            refreshListener.refresh();
        }
    }

    private void submitChangedPrice() {
        // The event is logged on every attempt, even when the price proves invalid and nothing is
        // submitted.
        StatisticUtils.logEvent("mineC1_change_price");
        // priceInput is null before onViewCreated. An invalid price is dropped here without any
        // message.
        if (null != priceInput && priceInput.isPriceValid()) {
            presenter.adjustPrice(getChangePriceInput());
        }
    }

    @Override
    public void showItems(List<MineItem> items) {
        adapter.replaceItems(items);
    }

    @Override
    public void showCarInfo(final ListingExtras carInfo) {
        // The title is filled from the offer's address field, and the content from its city field
        // formatted as a decimal string. MineItemMapper.buildOfferRecordItem stores the offer's
        // phone and price in those two fields.
        DialogUtil.showConfirmWithTitle(getActivity(), String.format(titleTemplate, carInfo.getAddress()),
                String.format(contentTemplate, FormatUtils.formatDecimalString(carInfo.getCity())),
                new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Passes the price (city), the car id (vin) and the buyer id (plate).
                        final AcceptBargainInfo info = UserRepository.getInstance().createSubmitParams
                                (carInfo.getCity(), carInfo.getVin(),
                                        carInfo.getPlate());
                        // The first submit passes null as the verify code. If a code is then
                        // required, VerifyCodeCallback calls onVerifyCodeSubmit, which resubmits
                        // the same info with the entered code and this same callback, so the retry
                        // reports to the same success and failure handlers.
                        UserRepository.getInstance().submitOffer(info, null,
                                new VerifyCodeCallback<SubmitResponse>(getActivity()) {
                                    @Override
                                    protected void onVerifyCodeSubmit(
                                            @Nullable String verifyCode) {
                                        UserRepository.getInstance().submitOffer(
                                                info,
                                                verifyCode, this,
                                                "\u6211\u7684\u9875-Android-\u540c\u610f\u780d\u4ef7-1");
                                    }

                                    @Override
                                    protected void onSubmitSuccess(
                                            @NonNull SubmitResponse workerResult) {
                                        // getContext is null once the fragment has detached, so no
                                        // dialog or toast appears when the reply arrives after the
                                        // user has left.
                                        if (null != getContext()) {
                                            DialogUtil.showSubmitFinishDialog((Activity) getContext(), true,
                                                    DisplayUtils.getString(R.string.submit_success),
                                                    DisplayUtils.getString(R.string.mine_c1_appoint_success_notice));
                                        }
                                    }

                                    @Override
                                    protected void onSubmitFailed(
                                            @Nullable SubmitResponse submitResponse) {
                                        if (null != getContext()) {
                                            ToastUtil.showFailToast(R.string.instalment_submit_failed);
                                        }
                                    }
                                }, "\u6211\u7684\u9875-Android-\u540c\u610f\u780d\u4ef7-1");
                    }
                });
    }

    @Override
    public void setSameCarLoading(boolean loading) {
        // True shows the bottom price bar and pads the list by its height; false hides the bar and
        // removes the padding.
        changePriceLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setPadding(0, 0, 0, loading ? changePriceHeight : 0);
    }

    @Override
    public void setLoading(boolean loading) {
        // Shows a progress state on the confirm button while the price change is in flight.
        confirmButton.setProgressing(loading);
    }

    @Override
    public void showLoginDialog(@Nullable String conversion, @Nullable String content, LoginDialog.LoginDialogListener listener) {
        DialogUtil.showLoginDialog(getActivity(), false, conversion, content, listener);
    }

    private String getChangePriceInput() {
        // Null before the view exists. Otherwise this is the raw text, which submitChangedPrice
        // sends only after isPriceValid passes.
        return null == priceInput ? null : priceInput.getText();
    }

    @Override
    protected String[] getTrackingArgs() {
        return new String[]{"\u6211\u7684", "mine"};
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.MINE;
    }

    public void setRefreshListener(@Nullable Refreshable refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Lets the fragment tell the adapter to stop background work without knowing its type; here
     * MineAdapter is the one set as the listener.
     */
    public static interface Refreshable {
        void refresh();
    }

    @Override
    public void isReady() {
        // The sheet is shown with no option preselected.
        getCallCenterSheet().showWithSelected(null);
    }

    @MainThread
    private SingleChoiceDialogHelper getCallCenterSheet() {
        // Built lazily on first use and then reused, so the options array and the listener are set
        // up only once. MainThread applies because it creates dialog views.
        if (null == actionSheet) {
            final String consultCar = DisplayUtils.getString(R.string.call_center_consult_car);
            String[] options = getResources().getStringArray(R.array.call_center_options);
            actionSheet = new SingleChoiceDialogHelper(getActivity(), null, options,
                    new SingleChoiceDialogHelper.OnChoiceListener() {
                        @Override
                        public void onChoice(int number, String text) {
                            // Tracking uses the option's index, so it relies on the order of
                            // call_center_options matching the cases in trackFeedbackClick.
                            trackFeedbackClick(number);
                            // The chosen option is matched by its text. The consult-car option
                            // dials the configured buy phone, and every other option dials the
                            // fixed number.
                            String phone = TextUtils.equals(text, consultCar) ?
                                    PhoneNumberConfig.getInstance().getBuyPhone() : "4000000000";
                            IntentUtil.callPhone(getActivity(), phone);
                        }
                    });
        }
        return actionSheet;
    }

    private void trackFeedbackClick(int which) {
        // An index outside 0 to 3 keeps the empty default, which is then logged as is.
        String event = "";
        switch (which) {
            case 0:
                //咨询买车
                event = "mine_bottom_feedback_consult_click";
                break;
            case 1:
                //车后服务
                event = "mine_bottom_feedback_after_sales_click";
                break;
            case 2:
                //我要吐槽
                event = "mine_bottom_feedback_complain_click";
                break;
            case 3:
                //功能报错
                event = "mine_bottom_feedback_report_problem_click";
                break;
        }
        StatisticUtils.logEvent(event);
    }
}
