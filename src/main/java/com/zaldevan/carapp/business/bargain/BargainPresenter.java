/*
 * Runs the bargain request for BargainDialog. startBargain stores the offer and either submits at
 * once in direct mode or asks the view to show itself. onSubmit copies the phone and price into
 * the stored offer before sending, and onCancel resends with an empty code and the refreshing flag
 * set. sendBargainRequest goes through BargainCtrl with a callback that disables the UI for the
 * length of the request, handles verification prompts, turns a too-low response into a highlighted
 * notice, and ends either in an IntentCallback, a login alert or a finish message.
 */
package com.zaldevan.carapp.business.bargain;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.appoint.IntentInfo;
import com.zaldevan.carapp.business.appoint.IntentInfoFactory;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.submit.SubmitContract;
import com.zaldevan.carapp.business.submit.SubmitWithVerifyCallback;
import com.zaldevan.carapp.business.submit.presenter.BasePresenter;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.data.httpdataCtrl.BargainCtrl;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.bargain.BargainResponse;

import java.lang.reflect.Type;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * 发起砍价请求.
 */
public class BargainPresenter extends BasePresenter<BargainDialog> {
    // 文字显示的大小.
    private static final int NOTICE_TEXT_SIZE = 16;
    /**
     * Set by startBargain, then updated by onSubmit with the phone and the parsed price; the
     * dialog passes it to SubmitListener on success.
     */
    @Nullable
    private BargainInfo bargainInfo;
    /**
     * When non-null, a successful bargain is handed to this callback instead of showing the finish
     * message.
     */
    @Nullable
    private IntentCallback intentCallback;
    // 突出显示的颜色.
    private final int highlightColor = DisplayUtils.getColor(R.color.icon_fd521d);

    /**
     * 返回砍价详情信息.
     * @return 砍价信息.
     */
    @Nullable
    BargainInfo getBargainInfo() {
        // Package-private so BargainDialog can read the submitted offer in dismissAndReset.
        return bargainInfo;
    }

    /**
     * 提交砍价，带有验证码.
     */
    @Override
    public void onSubmit() {
        // Does nothing until a view is attached and startBargain has stored an offer.
        if (view != null && bargainInfo != null) {
            // The same event name goes to both the Umeng agent and the app's own statistics.
            com.umeng.analytics.MobclickAgent.onEvent(CarApp.getInstance(), "bargain_submit_click_event");
            StatisticUtils.logEvent("bargain_submit_click_event");
            LogUtil.log("Bargain submit" + view.getPhone() + "price:--" + view.getPrice());
            // Logged-in users always submit with the session phone, and the typed phone is
            // ignored.
            bargainInfo.setOfferId(UserSession.getInstance().isLogin()
                    ? UserSession.getInstance().getLoginPhoneNum() : view.getPhone());
            bargainInfo.setMaxPrice(FormatUtils.parseFloat(view.getPrice()));
            submitWithCode(bargainInfo, view.getVerifyCode());
        }
    }

    /**
     * 刷新验证码，发送不带验证码的提交信息.
     */
    @Override
    public void onCancel() {
        // Resends with an empty code and the refreshing flag set, so only the verify-code control
        // is disabled during the request, not the submit state.
        if (view != null && bargainInfo != null) {
            LogUtil.log("Bargain refreshVerifyCode");
            sendBargainRequest(bargainInfo, "", true);
        }
    }

    /**
     * 按照砍价的提交模式区分逻辑，如果是不显示弹框模式则直接发送请求，否则弹出提示弹框.
     *
     * @param bargainInfo 砍价信息.
     */
    @UiThread
    public void startBargain(@NonNull BargainInfo bargainInfo) {
        // Stored first so that a later onSubmit, onCancel and the response callbacks all act on
        // this offer.
        this.bargainInfo = bargainInfo;
        // Direct mode still shows the dialog when the offer id is empty, because there is no phone
        // to send.
        if (bargainInfo.getMode() == BargainInfo.BargainMode.DIRECT_BARGAIN
                && !TextUtils.isEmpty(this.bargainInfo.getOfferId())) {
            LogUtil.log("Direct bargain");
            submitWithCode(bargainInfo, "");
        } else {
            LogUtil.log("Show bargain dialog");
            if (view != null) {
                view.showDialog();
            }
        }
    }

    /**
     * 创建带有相应砍价的请求.
     * @param bargainInfo 砍价信息.
     * @param verifyCode 用户输入的验证码.
     */
    private void submitWithCode(@NonNull BargainInfo bargainInfo, @Nullable String verifyCode) {
        // The refreshing flag is false, so onStart and onFinish toggle the submitting state rather
        // than the verify-code control.
        sendBargainRequest(bargainInfo, verifyCode, false);
    }

    /**
     * 发送砍价请求.
     * @param bargainInfo 砍价信息.
     * @param verifyCode 用户输入的验证码.
     * @param refreshingCode 是否正在刷新验证码.
     */
    private void sendBargainRequest(@NonNull final BargainInfo bargainInfo,
                                    @Nullable final String verifyCode,
                                    final boolean refreshingCode) {
        // An empty offer id sends nothing, so no callback runs and the UI keeps its current state.
        if (!TextUtils.isEmpty(bargainInfo.getOfferId())) {
            LogUtil.log("Send bargain request");
            BargainCtrl.submitBargainForCar(
                    bargainInfo, verifyCode, new SubmitWithVerifyCallback() {
                        private static final int CALLBACK_FLAG = 4;

                        @NonNull
                        @Override
                        public Type getResponseType() {
                            // Tells the callback to parse the body as BargainResponse, which makes
                            // the casts in the handlers below valid.
                            return BargainResponse.class;
                        }

                        @Override
                        protected void onSuccess(SubmitResponse responseResponse) {
                            showBargainFailure(((BargainResponse) responseResponse));
                        }

                        @Override
                        protected void onWorkerResult(@NonNull SubmitResponse response) {
                            showBargainSuccess((BargainResponse) response);
                        }

                        @Override
                        protected boolean handleCustomResponse(SubmitResponse response) {
                            // A true return means the too-low handler consumed the response.
                            return handlePriceTooLow((BargainResponse) response);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            if (view != null) {
                                view.setItemsEnabled(false);
                                if (refreshingCode) {
                                    view.setVerifyCodeEnabled(false);
                                } else {
                                    view.setSubmitting(true);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (view != null) {
                                view.setItemsEnabled(true);
                                if (refreshingCode) {
                                    view.setVerifyCodeEnabled(true);
                                } else {
                                    view.setSubmitting(false);
                                }
                            }
                        }

                        @Override
                        protected void onFailureMessage(String response) {
                            LogUtil.logValue("ZaldevanLog_verify",
                                    "Bargain verify error " + response);
                            if (view != null) {
                                view.showNotice(null);
                                view.setVerifyError(
                                        DisplayUtils.getString(R.string.verify_code_error_notice));
                                view.showVerifyCode(response);
                            }
                        }


                        @Override
                        protected void onVerifyRequired(String response) {
                            LogUtil.logValue("ZaldevanLog_verify",
                                    "Bargain verify: " + response);
                            if (view != null) {
                                view.showNotice(null);
                                view.setVerifyError(null);
                                view.showVerifyCode(response);
                            }
                        }

                        // Handles only responses marked as too low. Status 1 dismisses the dialog;
                        // otherwise the notice is shown and the price, code and error are cleared.
                        // It returns true even without a view, and false only when the template
                        // cannot be formatted.
                        protected boolean handlePriceTooLow(BargainResponse response) {
                            if (response != null && response.isBargainPriceLow()) {
                                SubmitContract.View2 currentView = view;
                                try {
                                    if (currentView != null) {
                                        LogUtil.log("砍价过低---->>>>" + response.special_notice);
                                        if (BargainPresenter.this.bargainInfo.getStatus() == 1) {
                                            view.dismiss();
                                        } else {
                                            Spannable noticeText = buildHighlightedNotice(
                                                    response.notice_message, response.special_notice);
                                            view.setPrice("");
                                            view.showNotice(noticeText);
                                            view.showVerifyCode("");
                                            view.setVerifyError("");
                                            // 重置弹框的状态
                                            view.resetDialogState();
                                        }
                                    }
                                    return true;
                                } catch (IllegalFormatException e) {
                                    return false;
                                }
                            }
                            return false;
                        }

                        @Nullable
                        private Spannable buildHighlightedNotice(
                                @Nullable String message,
                                @Nullable String price) throws IllegalFormatException {
                            SpannableString spannable = null;
                            if (!TextUtils.isEmpty(message)) {
                                if (TextUtils.isEmpty(price)) {
                                    spannable = new SpannableString(message);
                                } else {
                                    String msg = String.format(message, price);
                                    spannable = new SpannableString(msg);
                                    // indexOf finds the first match, so the spans land on the
                                    // first place those characters appear; if they are not found,
                                    // start is negative and no span is set.
                                    int priceIndex = msg.indexOf(price);
                                    int start = priceIndex - 4;
                                    int end = price.length() + priceIndex;
                                    if (start >= 0) {
                                        spannable.setSpan(
                                                new StyleSpan(Typeface.BOLD), start, end,
                                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        );
                                        spannable.setSpan(
                                                new ForegroundColorSpan(
                                                        highlightColor), priceIndex, end,
                                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        );
                                        spannable.setSpan(
                                                new AbsoluteSizeSpan(
                                                        NOTICE_TEXT_SIZE, true),
                                                start, end,
                                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        );
                                    }
                                }
                            }
                            return spannable;
                        }

                        // Has three outcomes: with an IntentCallback it builds an IntentInfo and
                        // dismisses as a success; a logged-out user with an offer id gets the
                        // login alert; anyone else sees the finish message at once.
                        protected void showBargainSuccess(@NonNull final BargainResponse response) {
                            if (view != null) {
                                if (intentCallback != null) {
                                    // Built from the offer passed to this request, with the
                                    // response's notices kept as remark and memo.
                                    IntentInfo info
                                            = IntentInfoFactory.create(bargainInfo.getBargainId(),
                                            bargainInfo.getOfferId(), response);
                                    // 保存返回的提示信息

                                    info.setRemark(response.special_notice);
                                    info.setMemo(response.notice_message);
                                    info.setSubmitSource(
                                            BargainCtrl.sourceForEntry(bargainInfo.getDescription()));
                                    // Reads the presenter's stored offer, whose max price onSubmit
                                    // set from the price input.
                                    info.setOwnerPrice(BargainPresenter.this.bargainInfo.getMaxPrice());

                                    intentCallback.onIntentReady(response.needExtraInfo(), info);
                                    view.dismissAndReset(true);
                                } else {
                                    if (!UserSession.getInstance().isLogin()
                                            && !TextUtils
                                            .isEmpty(bargainInfo.getOfferId())) {
                                        // The dialog is dismissed straight after the alert opens.
                                        // The success message and dismissAndReset(true) follow
                                        // only when login reports true, and cancelling does
                                        // nothing, so SubmitListener is then never called.
                                        view.showAlert(
                                                bargainInfo.getOfferId(),
                                                bargainInfo.getDescription(),
                                                new LoginDialog.LoginDialogListener() {
                                                    @Override
                                                    public void onResult(boolean result) {
                                                        if (result && view != null) {
                                                            view.showMessage(formatNotice(
                                                                    response.special_notice,
                                                                    response.notice_message
                                                            ));
                                                            view.dismissAndReset(true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                        view.dismiss();
                                    } else {
                                        view.showMessage(formatNotice(
                                                response.special_notice,
                                                response.notice_message));
                                        view.dismissAndReset(true);
                                    }
                                }
                            }
                        }

                        // dismissAndReset(false) closes the dialog without notifying
                        // SubmitListener; a failure toast and a statistics event tagged with the
                        // intent type follow.
                        protected void showBargainFailure(BargainResponse response) {
                            if (view != null) {
                                view.dismissAndReset(false);
                            }
                            ToastUtil.showFailToast(R.string.bargain_fail);

                            Map<String, String> params = new ArrayMap<>();
                            params.put("intent_type", "bargain");

                            StatisticUtils.logEventWithParams("intent_submit_failure", params);
                        }
                    });
        }
    }

    /**
     * 通知信息格式化.
     *
     * @param price 价格.
     * @param message  信息模板.
     */
    private CharSequence formatNotice(@Nullable String price, @Nullable String message)  {
        // The first parameter fills the template given as the second, so callers pass
        // special_notice as price and notice_message as message. A null message or a bad template
        // gives "", and an empty price returns the template unchanged. Example: "Offer %s" with
        // "5" gives "Offer 5".
        String result = null;
        if (message != null) {
            if (TextUtils.isEmpty(price)) {
                result = message;
            } else {
                try {
                    result = String.format(message, price);
                } catch (IllegalFormatException e) {
                    e.printStackTrace();
                    result = "";
                }
            }
        } else {
            result = "";
        }
        return (result == null) ? "" : result;
    }

    /**
     * 设置砍价提交的回调.
     *
     * @param intentCallback 砍价提交的回调.
     */
    public void setIntentCallback(@Nullable IntentCallback intentCallback) {
        // Set through BargainDialog.setSubmitCallback, and read only when a success response
        // arrives.
        this.intentCallback = intentCallback;
    }
}
