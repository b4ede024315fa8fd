/*
 * Controls the bargain dialog and its extra views. bindBargainInfo stores the offer, prefills the
 * phone, price and description, and then calls presenter.startBargain, which either submits at
 * once or asks for the dialog to be shown. onViewReady reads the stored BargainInfo to decide what
 * to add. For status 1 it adds a price slider whose callback keeps the price input, bargainInfo
 * and the range-bar tip in sync. For other states it adds a low-price panel that refreshView
 * reveals with an animation and a delayed GIF whenever the presenter supplies a notice through
 * showNotice. Item listeners follow the request's loading state, and SubmitListener is told only
 * about a successful dismissAndReset.
 */
package com.zaldevan.carapp.business.bargain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.booking.IntentCallback;
import com.zaldevan.carapp.business.offerprice.OfferPriceState;
import com.zaldevan.carapp.business.submit.view.SubmitDialogController;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.bargain.BargainLoadingListener;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.MathUtil;
import com.zaldevan.carapp.util.NumberFormatUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.view.dialog.BaseDialogContent;
import com.zaldevan.carapp.view.imageView.GifView;
import com.zaldevan.carapp.view.rangebar.RangeBar;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 砍价弹框.
 */
public class BargainDialog
        extends SubmitDialogController<BargainPresenter> implements BargainView {

    // 延迟显示 GIF 的时间.
    private static final int GIF_DELAY_MS = 1100;
    /**
     * Timings used by buildAnimator: the title fade waits 10 ms and lasts 60 ms, while the 350 ms
     * slide and the 290 ms fade-in of the too-low notice run together.
     */
    private static final int ANIM_START_DELAY_MS = 10;
    private static final int TITLE_FADE_DURATION_MS = 60;
    private static final int SLIDE_DURATION_MS = 350;
    private static final int FADE_DURATION_MS = 290;

    private static DecimalFormat priceFormat;
    // 监听器，用于通知砍价成功.
    @Nullable
    private SubmitListener listener;
    // 保存砍价信息.
    @Nullable
    private BargainInfo bargainInfo;
    // 砍价价格低时显示的View
    @Nullable
    protected View lowPriceView;
    // 车主不接受该价格时显示的文案
    @Nullable
    protected TextView ownerNotAcceptText;
    // 砍价请求时产生的文案Notice
    @Nullable
    protected Spannable noticeText;
    // GIF 图片显示.
    private GifView gifView;
    // 价格太低时显示的View，便于做动画
    private View priceTooLowView;
    // 可以直接砍价、滑动砍价时显示的View
    private View priceTweakView;
    // 低价砍价时显示的砍价信息
    private View lowPriceInfoView;
    /**
     * A HashSet, so adding the same listener twice keeps one entry; setItemsEnabled notifies every
     * entry.
     */
    protected Set<BargainLoadingListener> itemListeners = new HashSet<>();
    /**
     * Created only in showPriceTweak, so it stays null unless the bound status was 1 when the view
     * became ready.
     */
    private PriceSeekBarController seekBarController;
    private RangeBar rangeBar;
    private String defaultPriceText = "0.00";
    /**
     * Resolved once in the constructor and passed as the title text to the finish dialog in
     * showMessage.
     */
    protected final String successMessage;
    /**
     * Used only for status 0, where onViewReady sets it as the price hint.
     */
    private String bargainHint;
    /**
     * Zero until bindBargainInfo runs; onViewReady hands whatever value is current to the submit
     * view.
     */
    protected float maxPrice;
    // 个人可以买到的最低价
    protected float individualLowPrice;
    // 高价，显示高价提示
    protected float highPrice;
    /**
     * Set in showPriceTweak from getMinPrice with two decimals, and used as the first number of
     * the slider's range tip.
     */
    private String hisMaxPrice;
    // 延迟显示GIF 的任务.
    private final Runnable showGifRunnable = new Runnable() {

        // Runs on the main thread after GIF_DELAY_MS; the null check covers the case where it
        // fires before onViewReady has found the GIF view.
        @Override
        public void run() {
            if (gifView != null) {
                gifView.setMovieResource(R.drawable.bargain_2);
            }
        }
    };

    /**
     * The presenter is attached here, so bindBargainInfo and setSubmitCallback reach it without
     * any further setup.
     */
    public BargainDialog(@NonNull Activity activity) {
        super(activity);
        attachPresenter(new BargainPresenter());
        successMessage = DisplayUtils.getString(R.string.submit_success);
        // 默认的提示信息
        bargainHint = DisplayUtils.getString(R.string.price_evaluate_bargain_hint);
        // Requests the TOP dialog size from the base content.
        setDialogSize(BaseDialogContent.DialogSize.TOP);
    }

    /**
     * The presenter calls setItemsEnabled when a request starts and finishes, and registered list
     * items receive that loading state.
     */
    @Override
    public void addItemListener(BargainLoadingListener listener) {
        itemListeners.add(listener);
    }

    @Override
    public void removeItemListener(BargainLoadingListener listener) {
        itemListeners.remove(listener);
    }

    /**
     * Inverts the flag: a request start calls setItemsEnabled(false), which sends
     * onLoadingChanged(true) to each listener, and onFinish reverses it.
     */
    public void setItemsEnabled(boolean enabled) {
        for (BargainLoadingListener listener : itemListeners) {
            listener.onLoadingChanged(!enabled);
        }
    }

    /**
     * 绑定砍价数据，但是不显示相应的弹框.
     *
     * @param bargainInfo 砍价数据.
     */
    @Override
    @UiThread
    public void bindBargainInfo(@NonNull BargainInfo bargainInfo) {
        // Resets the old state before anything from the new offer is stored, so nothing from a
        // previous bind remains.
        resetState();
        this.bargainInfo = bargainInfo;
        // Prefills the phone field with the offer id, which is the same value the presenter later
        // checks and sends.
        setPhone(bargainInfo.getOfferId());
        final float highPrice = bargainInfo.getMaxPrice();
        // When the offer has no max price the input is left empty; otherwise onViewReady later
        // locks it.
        setPrice(bargainInfo.hasMaxPrice() ? NumberFormatUtil.normalizeNumber(String.valueOf(highPrice)) : "");

        // The dialog's maxPrice comes from getMinPrice. This value feeds the notice text and
        // submitView.setMaxPrice.
        this.maxPrice = bargainInfo.getMinPrice();
        // Status 1 starts with an empty description; the slider callback fills it in as the price
        // moves.
        if (bargainInfo.getStatus() == 1) {
            setDesc("");
        } else {
            setDesc(bargainInfo.getPriceStrategy()
                    .buildNoticeText(bargainInfo.getPriceHint(), maxPrice));
        }
        // Must run after the fields above are set, because a direct bargain can submit straight
        // from here and read them.
        if (presenter != null) {
            presenter.startBargain(bargainInfo);
        }
    }

    /**
     * Each lifecycle hook calls the base class first and then logs its own statistics event.
     */
    @Override
    protected void onShown() {
        super.onShown();
        StatisticUtils.logEvent("DIALOG_BARGAIN_SHOW");
    }

    @Override
    protected void onConfirmed() {
        super.onConfirmed();
        StatisticUtils.logEvent("dialog_bargain_submit");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        StatisticUtils.logEvent("dialog_bargain_close");
    }

    /**
     * Clearing these views makes refreshView return early after dismissal, and removing the
     * runnable stops a pending GIF load from firing on a closed dialog.
     */
    @Override
    protected void onDialogDismissed() {
        super.onDialogDismissed();
        lowPriceView = null;
        ownerNotAcceptText = null;
        ThreadUtil.removeFromMainThread(showGifRunnable);
    }

    /**
     * Title visibility, description visibility and title alpha are restored on every refresh,
     * because the previous notice animation faded the title to 0 and then hid it.
     */
    @Override
    protected void refreshView() {
        super.refreshView();
        if (submitView != null) {
            submitView.setTitleVisible(true);
            submitView.setDescVisible(true);
            submitView.getTitle().setAlpha(1F);
            // In status 1 the slider supplies the price, so the text input stays hidden.
            if (bargainInfo != null && bargainInfo.getStatus() == 1) {
                submitView.setPriceVisible(false);
            } else {
                submitView.setPriceVisible(true);
            }
        }
        // Both views exist only between onViewReady and dismissal; outside that window only the
        // base refresh applies.
        if (lowPriceView == null || ownerNotAcceptText == null) {
            return;
        }
        // A null notice, which the presenter sends on verification prompts, hides the panel and
        // clears the owner text.
        if (TextUtils.isEmpty(noticeText)) {
            lowPriceView.setVisibility(View.GONE);
            ownerNotAcceptText.setText("");
        } else {
            lowPriceView.setVisibility(View.VISIBLE);
            ownerNotAcceptText.setText(noticeText);
            // 显示GIF图片
            ThreadUtil.postToMainThreadDelayed(showGifRunnable, GIF_DELAY_MS);
            // When the animation ends the title is hidden as well as transparent; the next refresh
            // makes it visible again.
            Animator animator = buildAnimator();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (submitView != null) {
                        submitView.setTitleVisible(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            // The suggested price is formatted into the bargain_notice template and rendered as
            // HTML.
            TextView lowPriceInfo = (TextView) lowPriceView
                    .findViewById(R.id.bargain_low_price_info);

            lowPriceInfo.setText(Html.fromHtml(String.format(DisplayUtils.getString(R.string.bargain_notice), bargainInfo.getSuggestPrice())));
        }
    }

    /**
     * Builds the title fade and the panel slide. The slide starts the panel offset by the
     * description's top minus the info view's top, so it appears where the description was.
     * Example: description top 200 and info top 40 give a start of 160 that eases to 0. If
     * submitView is null, top stays 0.
     */
    @NonNull
    private Animator buildAnimator() {
        float top = 0;
        AnimatorSet set = new AnimatorSet();
        if (submitView != null) {
            top = submitView.getDescTop();
            submitView.setDescVisible(false);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(submitView.getTitle(), "alpha", 1F, 0F);
            animator.setStartDelay(ANIM_START_DELAY_MS);
            animator.setDuration(TITLE_FADE_DURATION_MS);
            set.play(animator);
        }
        if (lowPriceView != null) {
            AccelerateDecelerateInterpolator interpolator
                    = new AccelerateDecelerateInterpolator();

            ObjectAnimator animator = ObjectAnimator.ofFloat(lowPriceView,
                    "translationY", top - lowPriceInfoView.getTop(), 0F);
            animator.setInterpolator(interpolator);
            animator.setDuration(SLIDE_DURATION_MS);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(priceTooLowView, "alpha", 0F, 1F);
            animator2.setDuration(FADE_DURATION_MS);
            animator2.setInterpolator(interpolator);
            // Plays the slide and the notice fade-in together; the title fade, which was added
            // without an order, also starts with the set.
            set.play(animator).with(animator2);
        }
        return set;
    }

    /**
     * The presenter calls this with a highlighted notice when the price is too low, and with null
     * to clear the panel before showing a verification code.
     */
    public void showNotice(Spannable notice) {
        this.noticeText = notice;
        refreshView();
        showDialog();
    }

    /**
     * Clearing the notice here means the next refresh hides the low-price panel.
     */
    @Override
    protected void resetFields() {
        super.resetFields();
        noticeText = null;
    }

    /**
     * Builds the extra views from the bound BargainInfo, so status-dependent setup happens only if
     * bindBargainInfo ran before the view became ready.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();

        if (submitView != null) {
            LogUtil.log("mBargainInfo--->>>>" + bargainInfo);
            // 可以直接砍价时，添加滑动条
            if (bargainInfo != null && bargainInfo.getStatus() == 1) {
                // The slider is added before the low-price panel, so it comes first among the
                // extra views.
                showPriceTweak();
            }
            // Inflated with submitView as parent only for layout params; addExtraView attaches it
            // below.
            lowPriceView = LayoutInflater.from(activity)
                    .inflate(R.layout.bargain_info_low, submitView, false);
            gifView = (GifView) lowPriceView.findViewById(R.id.bargain_low_image);
            priceTooLowView = lowPriceView.findViewById(R.id.bargain_price_too_low_notice);
            lowPriceInfoView = lowPriceView.findViewById(R.id.bargain_low_price_info);

            submitView.addExtraView(lowPriceView);
            ownerNotAcceptText = (TextView) lowPriceView
                    .findViewById(R.id.bargain_price_owner_not_accept_info);

            LogUtil.log("mMaxPrice: " + maxPrice);
            submitView.setMaxPrice(maxPrice);
            if (bargainInfo != null) {
                // 状态为 0 时设置价格提示
                if (bargainInfo.getStatus() == 0) {
                    final OfferPriceState priceState = bargainInfo.getPriceStrategy();
                    submitView.setPriceHint(bargainHint);
                    submitView.setDefaultPriceHint(priceState.buildHintText(bargainInfo.getPriceHint(), true));
                }
            }

            // A known max price has already been put into the input by bindBargainInfo, so editing
            // is disabled.
            if (bargainInfo != null && bargainInfo.hasMaxPrice()) {
                submitView.setPriceEnabled(false);
            } else {
                // 可以直接砍价时只需输入电话号码提交砍价
                if (bargainInfo != null && bargainInfo.getStatus() == 1) {
                    submitView.setPriceVisible(false);
                    lowPriceView.setVisibility(View.GONE);
                }
            }
            // The presenter takes the session's phone for logged-in users and ignores the field,
            // which is why it can be hidden.
            if (UserSession.getInstance().isLogin()) {
                // 登录后已有用户的手机号码
                setPhoneContainerVisible(false);
            }
            //设置显示Title
            setTitle(DisplayUtils.getString(R.string.bargain_title));
        }
    }

    /**
     * Skips the finish dialog when the activity is finishing.
     */
    public void showMessage(@Nullable CharSequence notice) {
        if (!activity.isFinishing()) {
            DialogUtil.showSubmitFinishDialog(activity, true, successMessage, notice);
        }
    }

    public void setSubmitListener(SubmitListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is notified only on success, and it receives the presenter's BargainInfo, which
     * holds the offer id and price that were sent.
     */
    @Override
    public void dismissAndReset(boolean success) {
        super.dismissAndReset(success);

        if (success) {
            if (listener != null && presenter != null) {
                listener.onSubmit(presenter.getBargainInfo());
            }
        }
    }

    /**
     * 重置弹框的状态.
     */
    public void resetDialogState() {
        // The presenter calls this after showing a too-low notice, so the submit button leaves its
        // submitting state.
        if (submitView != null) {
            submitView.setSubmitting(false);
        }
    }

    /**
     * When a callback is set, the presenter sends a successful result to it instead of showing the
     * finish message.
     */
    public void setSubmitCallback(@Nullable IntentCallback submitCallback) {
        if (presenter != null) {
            presenter.setIntentCallback(submitCallback);
        }
    }

    /**
     * 添加价格滑动条.
     */
    private void showPriceTweak() {
        // Reads bargainInfo without a null check; its only caller runs it after confirming
        // bargainInfo is non-null and has status 1.
        if (submitView != null) {
            priceTweakView = LayoutInflater.from(activity)
                    .inflate(R.layout.bargin_dialog_price_tweak, submitView, false);
            if (priceTweakView != null) {
                submitView.addExtraView(priceTweakView);
                submitView.setPriceVisible(false);
                //从BargainInfo取到相应的数据
                //个人可以买到的最低值
                individualLowPrice = bargainInfo.getLowPrice();
                //车主报价高于此价格属高价
                highPrice = bargainInfo.getHighPrice();
                // Example: a min price of 7.5 becomes "7.50".
                hisMaxPrice = MathUtil.formatNumber(bargainInfo.getMinPrice(), "0.00");
                LogUtil.log("mHisMaxPrice:" + hisMaxPrice);

                //滑动条
                rangeBar = (RangeBar) priceTweakView.findViewById(R.id.bargain_pricek_range_bar);
                //实例化滑动条的控制器
                seekBarController = new PriceSeekBarController(priceTweakView, bargainInfo);
                //滑动条的回调
                seekBarController.setListener(new PriceSeekBarController.OnPriceChangeListener() {
                    @Override
                    public void onPriceChanged(float price, int duration, String desc) {
                        // Called on each slider change with the new price, which replaces both the
                        // input text and bargainInfo's max price.
                        LogUtil.log("PriceSeekBarController.Listener--->>>mMaxPrice:" + maxPrice);
                        LogUtil.log("PriceSeekBarController.Listener--->>>price:" + price);
                        LogUtil.log("PriceSeekBarController:+individual_low_price:" + individualLowPrice);

                        if (bargainInfo != null && submitView != null) {
                            // 同步输入框中的价格
                            submitView.setPrice(price + "");
                            // The slider writes the price into bargainInfo and the input only. The
                            // field maxPrice keeps its bind-time value; the branches below compare
                            // the slider price.
                            bargainInfo.setMaxPrice(price);
                            // First matching branch wins. Example: low 8, high 12, price 10
                            // gives the range tip "hisMaxPrice~8万". If either bound is <= 0 and no
                            // earlier branch matched, the tip is hidden.
                            if (price < individualLowPrice) {
                                // Below the personal low price, no tip is shown and the
                                // description switches to the affordable text.
                                rangeBar.setShowDesTip(false);
                                rangeBar.setDesTip("");
                                setDesc(Html.fromHtml(DisplayUtils.getString(R.string.new_price_affordable)));
                            } else if (price > highPrice && highPrice > 0) {
                                // 高于高价时显示价格提示
                                rangeBar.setShowDesTip(true);
                                // Above a positive high price, the tip shows the offer's price
                                // hint and the description is cleared.
                                rangeBar.setDesTip(bargainInfo.getPriceHint());
                                setDesc("");

                            } else if (price <= highPrice && (price > individualLowPrice && individualLowPrice > 0)) {
                                // 显示估值区间
                                LogUtil.log("估值区间：-----");
                                rangeBar.setShowDesTip(true);
                                // The range tip joins the suggest_price prefix, hisMaxPrice and
                                // the personal low price, as in the example above.
                                rangeBar.setDesTip(DisplayUtils.getString(R.string.suggest_price) + hisMaxPrice + "~"
                                        + individualLowPrice + "万");

                            } else if (individualLowPrice <= 0 || highPrice <= 0) {
                                //不显示
                                rangeBar.setShowDesTip(false);
                                // Reached only when no earlier branch matched and a bound is
                                // non-positive; the tip and the description are both cleared.
                                rangeBar.setDesTip("");
                                setDesc("");
                            }
                            //极低的价格的提示
                            if (price <= individualLowPrice && (!(price < individualLowPrice) && !(price > highPrice && highPrice > 0))) {
                                rangeBar.setShowDesTip(true);
                                rangeBar.setDesTip(DisplayUtils.getString(R.string.price_individual_low_rice));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 砍价结束后的回调
     */
    public interface SubmitListener {
        /**
         * info may be null, because the presenter's getter is nullable.
         */
        void onSubmit(@Nullable BargainInfo info);
    }
}
