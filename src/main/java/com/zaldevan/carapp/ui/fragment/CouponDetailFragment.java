/*
 * Shows one coupon fetched by id and lets the user redeem or use it. onViewCreated binds the
 * views, shows the progress container and starts the fetch. CouponFetchCallback then hands the
 * result to bindCoupon, which parses the coupon's content JSON into a string map once and passes
 * it to each bind step: status, code or note, rules, the title-bar call action and the operation
 * button. Redemption through startConvert shares mHandler and mConvertEnable with
 * CouponDetailHandler. Delayed messages enforce a 60-second throttle and a 15-second loading
 * timeout, and the verify callback cancels the timeout and hides the overlay.
 */
package com.zaldevan.carapp.ui.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.coupon.CouponHelper;
import com.zaldevan.carapp.data.httpdataCtrl.CouponCtrl;
import com.zaldevan.carapp.data.httpdataCtrl.FetchCouponCtrl;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.library.model.ConvertCallback;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.CouponAnimationView;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 优惠券详情界面，包含：
 * <li>优惠券状态</li>
 * <li>优惠券兑换码</li>
 * <li>优惠券相关信息</li>
 * <li>链接到优惠券使用界面</li>
 */
public class CouponDetailFragment extends RouteFragment {
    /**
     * Message kinds for CouponDetailHandler: hide the loading overlay, or end the redemption
     * throttle window.
     */
    private static final int MSG_WHAT_HIDE_LOADING = 1;
    private static final int MSG_WHAT_THROTTLE = 2;

    /**
     * arg1 values of a hide-loading message; the timeout variant also shows a network-error toast.
     */
    private static final int ARG_CONVERT_DONE = 1;
    private static final int ARG_CONVERT_TIMEOUT = 2;

    /**
     * Bundle key for the coupon id, used both for the fragment arguments and for the saved
     * instance state.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys looked up in the map parsed from the coupon's content JSON: the phone number for the
     * call action, the link for the operation button, the invalidity note, and the rule text.
     */
    private static final String KEY_CONTENT_TEL = "tel";
    private static final String KEY_CONTENT_URL = "url";
    private static final String KEY_CONTENT_NOTE = "note";
    private static final String KEY_CONTENT_TXT = "txt";

    private String mCouponId;
    /**
     * Null until a fetch result has been bound; the bind helpers dereference it without checks, so
     * they run only from bindCoupon after it is set.
     */
    @Nullable
    private Coupon mCoupon;

    /** 拉取失败的提示文本 */
    private String mFetchError;

    /** 金额的格式化 */
    private String mValue;
    /** 日期的格式化 */
    private String mTimeFormat;
    /** 客服按钮的图标 */
    private Drawable mCallIcon;
    /** 能被使用情况下的背景色 */
    private int mBgColorEnabled;
    /** 不能被使用情况下的背景色 */
    private int mBgColorDisabled;

    /** 限流 */
    private boolean mConvertEnable;

    /** 消息处理 */
    private CouponDetailHandler mHandler;

    /** 请求 Ctrl */
    private CouponCtrl mCouponCtrl;

    private TitleBar mTitleBar;
    private View mProgressContainer;
    private View mDetailContainer;

    private View mTitleContainer;
    private TextView mValueView;
    private TextView mDateView;
    private ImageView mBarCodeView;
    private TextView mCodeOrNoteView;
    private TextView mCodeTipView;
    private TextView mRuleView;
    private View mOperationContainer;
    private Button mOperationView;

    /**
     * The animation plays after a successful redemption; mLoadingView is the overlay shown while a
     * redemption request is pending.
     */
    private CouponAnimationView mAnimationView;
    private View mLoadingView;

    /**
     * Holds the fragment weakly so queued delayed messages, up to 60 seconds away, do not keep a
     * closed page alive; messages that arrive after the fragment is gone or being removed are
     * dropped.
     */
    private static class CouponDetailHandler extends Handler {
        private final WeakReference<CouponDetailFragment> mFragment;

        public CouponDetailHandler(CouponDetailFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            @Nullable CouponDetailFragment fragment = mFragment.get();
            if (fragment == null || fragment.isRemoving()) {
                return;
            }

            // Both arg1 variants hide the overlay; only the timeout path, posted 15 seconds after
            // the request, also warns of a network error.
            if (msg.what == MSG_WHAT_HIDE_LOADING) {
                if (msg.arg1 == ARG_CONVERT_DONE) {
                    fragment.mLoadingView.setVisibility(View.INVISIBLE);
                } else if (msg.arg1 == ARG_CONVERT_TIMEOUT) {
                    fragment.mLoadingView.setVisibility(View.INVISIBLE);
                    ToastUtil.showToast(R.string.common_network_error_retry);
                }
            } else if (msg.what == MSG_WHAT_THROTTLE) {
                // Fires 60 seconds after a redemption attempt and lets startConvert run again.
                fragment.mConvertEnable = false;
            }
        }
    }

    /** 生成 CouponDetailFragment 实例 */
    public static CouponDetailFragment newInstance(String couponId) {
        // The id travels in the arguments so it survives the framework recreating the fragment
        // through its no-argument constructor.
        CouponDetailFragment fragment = new CouponDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, couponId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCouponId = getArguments().getString(ARG_PARAM1);
        }
        // Saved state, when present, overrides the argument id, so the restored value wins after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.get(ARG_PARAM1) != null) {
            mCouponId = savedInstanceState.getString(ARG_PARAM1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_PARAM1, mCouponId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitleBar((TitleBar) view.findViewById(R.id.title_bar));
        // Starts with the progress view visible and the details hidden; CouponFetchCallback swaps
        // them once a result arrives.
        mProgressContainer = view.findViewById(R.id.coupon_detail_progressContainer);
        mProgressContainer.setVisibility(View.VISIBLE);
        mDetailContainer = view.findViewById(R.id.coupon_detail_info);
        mDetailContainer.setVisibility(View.GONE);
        mTitleContainer = view.findViewById(R.id.coupon_title_container);
        mValueView = (TextView) view.findViewById(R.id.coupon_value_tv);
        mDateView = (TextView) view.findViewById(R.id.coupon_effective_date);
        mBarCodeView = (ImageView) view.findViewById(R.id.coupon_bar_code);
        mCodeOrNoteView = (TextView) view.findViewById(R.id.coupon_code_or_note);
        mCodeTipView = (TextView) view.findViewById(R.id.coupon_code_tip);
        mRuleView = (TextView) view.findViewById(R.id.coupon_rule);
        mOperationContainer = view.findViewById(R.id.coupon_operation_container);
        mOperationView = (Button) view.findViewById(R.id.coupon_operation);
        // Kept disabled until bindOperation decides whether the coupon can be used.
        mOperationView.setEnabled(false);

        mFetchError = getString(R.string.coupon_fetch_error);
        mValue = getString(R.string.coupon_value);
        mTimeFormat = getString(R.string.coupon_detail_exchange_date_pattern);
        Resources res = getResources();
        mCallIcon = res.getDrawable(R.drawable.call_72_54);
        mBgColorEnabled = res.getColor(R.color.bg_87fd521d);
        mBgColorDisabled = res.getColor(R.color.coupon_detail_bg_disable);

        mAnimationView = (CouponAnimationView) view.findViewById(R.id.coupon_exchange_animation);
        mLoadingView = view.findViewById(R.id.coupon_progress_fr);
        // The empty listener makes the overlay consume taps, so the operation button underneath
        // cannot be pressed again while a redemption is pending.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件
            }
        });
        ProgressBar loading = (ProgressBar) view.findViewById(R.id.list_ps_loading);
        // Quantizes the indeterminate animation into 12 discrete frames as floor(input * 12) / 12.
        // For example, input 0.55 gives floor(6.6) / 12 = 0.5, so the indicator advances in jumps
        // rather than smoothly.
        loading.setInterpolator(new Interpolator() {
            private final int steps = 12;

            @Override
            public float getInterpolation(float input) {
                return (float) (Math.floor(input * steps) / steps);
            }
        });
        loading.setIndeterminate(true);

        // Redemption starts unthrottled. The handler and the request controller must exist before
        // any bind step can wire up startConvert.
        mConvertEnable = false;
        mHandler = new CouponDetailHandler(this);
        mCouponCtrl = new CouponCtrl();
        // The fetch goes out last, after every view and resource field that bindCoupon uses has
        // been assigned.
        FetchCouponCtrl.fetchCoupon(mCouponId, new CouponFetchCallback(this));
    }

    private void bindTitleBar(TitleBar bar) {
        mTitleBar = bar;
        mTitleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /** 绑定优惠券信息到视图上 */
    private void bindCoupon(final @Nullable Coupon coupon) {
        // A null fetch result leaves all views untouched, although the callback still reveals the
        // detail container.
        if (coupon == null) {
            return;
        }

        this.mCoupon = coupon;

        // The content JSON is parsed once here, and the same map, possibly null, is handed to
        // every bind step that needs it.
        Map<String, String> extra = isReady();
        bindCallAction(extra);
        bindStatus();
        bindCodeOrNote(extra);
        bindRule(extra);
        bindOperation(extra);
    }

    /** 解析优惠券的其他信息 */
    @Nullable
    private Map<String, String> isReady() {
        // Returns null when content is empty, so each caller checks for null before looking up
        // keys; it must run after mCoupon is assigned.
        Map<String, String> result = null;
        if (!TextUtils.isEmpty(mCoupon.content)) {
            result = (Map<String, String>) JsonUtil.fromJson(mCoupon.content, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return result;
    }

    /**
     * 绑定并配置添加到标题栏的呼叫按钮，提示用户进行使用
     */
    private void bindCallAction(final @Nullable Map<String, String> extra) {
        // The call button appears only for an effective coupon whose content has a non-empty tel
        // value; otherwise the title bar is left as it is.
        if (mCoupon.isEffective() && extra != null && extra.containsKey(KEY_CONTENT_TEL)) {
            final String tel = extra.get(KEY_CONTENT_TEL);
            if (!TextUtils.isEmpty(tel)) {
                mTitleBar.setExtendTitle(mCallIcon);
                mTitleBar.setExtendTitleClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        IntentUtil.callPhone(getActivity(), tel);
                    }
                });
            }
        }
    }

    /**
     * 绑定优惠券状态信息。包括：
     * <li>优惠券信息的背景图</li>
     * <li>优惠券信息条形码的背景</li>
     * <li>优惠券信息的面值和名称</li>
     * <li>优惠券信息的生效时间</li>
     */
    private void bindStatus() {
        // The effective state picks the enabled background color and barcode image; any other
        // state picks the disabled pair.
        if (mCoupon.isEffective()) {
            mTitleContainer.setBackgroundColor(mBgColorEnabled);
            mBarCodeView.setImageResource(R.drawable.coupon_bar_code_enable);
        } else {
            mTitleContainer.setBackgroundColor(mBgColorDisabled);
            mBarCodeView.setImageResource(R.drawable.coupon_bar_code_disable);
        }
        mValueView.setText(buildValueText());
        // mTimeFormat takes two arguments: the formatted start timestamp, then the formatted end
        // timestamp.
        mDateView.setText(String.format(mTimeFormat, CouponHelper.formatTimestamp(mCoupon.start_time), CouponHelper.formatTimestamp(mCoupon.end_time)));
    }

    /**
     * 绑定优惠券的ID或者是失效的原因。
     * 状态正常时，显示优惠券ID；状态异常时，显示失效原因
     */
    private void bindCodeOrNote(final @Nullable Map<String, String> extra) {
        // An effective coupon shows its code plus the tip line. An ineffective one shows the note
        // from content if it is non-empty; otherwise the text view keeps its layout default. In
        // both ineffective cases the tip is hidden.
        if (mCoupon.isEffective()) {
            mCodeOrNoteView.setText(mCoupon.code);
            mCodeTipView.setVisibility(View.VISIBLE);
        } else {
            if (extra != null && extra.containsKey(KEY_CONTENT_NOTE)) {
                String note = extra.get(KEY_CONTENT_NOTE);
                if (!TextUtils.isEmpty(note)) {
                    mCodeOrNoteView.setText(note);
                }
            }
            mCodeTipView.setVisibility(View.GONE);
        }
    }

    /** 绑定优惠券使用规则，并且为使用规则中的链接添加单击功能 */
    private void bindRule(final @Nullable Map<String, String> extra) {
        // Rule text comes only from the txt key; CouponHelper.linkifyUrls is then applied to the
        // view so links inside the rule become clickable.
        if (extra != null && extra.containsKey(KEY_CONTENT_TXT)) {
            mRuleView.setText(extra.get(KEY_CONTENT_TXT));
            CouponHelper.linkifyUrls(mRuleView);
        }
    }

    /**
     * 绑定优惠券使用逻辑.
     * <li>状态异常，按照不可用处理</li>
     * <li>微信券，点击后直接兑换</li>
     * <li>其他券，根据链接的配置确定是否进入网页</li>
     */
    private void bindOperation(final @Nullable Map<String, String> extra) {
        // Order matters: effectiveness is checked first, then the Weixin type, then a url in
        // content. A Weixin coupon therefore redeems in place even if its content also carries a
        // url, and a coupon matching none of these hides the operation area.
        if (!mCoupon.isEffective()) {
            mOperationContainer.setVisibility(View.VISIBLE);
            mOperationView.setText(R.string.coupon_no_effect);
            mOperationView.setEnabled(false);
        } else if (TextUtils.equals(mCoupon.type, Coupon.TYPE_WEIXIN)) {
            mOperationContainer.setVisibility(View.VISIBLE);
            mOperationView.setText(R.string.use_coupon);
            mOperationView.setEnabled(true);
            mOperationView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    startConvert(mCoupon);
                }
            });
        } else if (extra != null && extra.containsKey(KEY_CONTENT_URL)) {
            final String url = extra.get(KEY_CONTENT_URL);
            if (!TextUtils.isEmpty(url)) {
                mOperationContainer.setVisibility(View.VISIBLE);
                mOperationView.setText(R.string.use_coupon);
                mOperationView.setEnabled(true);
                // Opens the url through the app's webview route in INNER open mode, passing it as
                // the url query parameter.
                mOperationView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // 将 url 作为 Custom Route URI 的一个参数
                        Router.getInstance().routeUri(new CustomURI("rrc://webview").addQueryParam("url", url), RoutingPolicy.OpenMode.INNER);
                    }
                });
            } else {
                mOperationContainer.setVisibility(View.GONE);
            }
        } else {
            mOperationContainer.setVisibility(View.GONE);
        }
    }

    // =========================================================================
    // Logic

    /** 提示优惠券拉取失败 */
    private void showFetchError() {
        // Shows the text loaded into mFetchError in onViewCreated; CouponFetchCallback calls this
        // when the fetch fails.
        ToastUtil.showToast(mFetchError);
    }

    /**
     * 尝试核销优惠券，核销逻辑如下：
     * <li>检测操作是否过于频繁，如果频繁，进行提示</li>
     * <li>显示 Loading 并设置超时</li>
     * <li>发送优惠券兑换请求</li>
     * <li>兑换成功后展示动画</li>
     * <li>兑换完成后隐藏 Loading View</li>
     */
    private void startConvert(Coupon coupon) {
        // Throttle: mConvertEnable is set on each attempt and cleared by the throttle message 60
        // seconds later. Example: a first tap at 0 s passes and schedules the clear for 60 s. A
        // tap at 30 s finds the flag set and the message pending, so it only shows the
        // too-frequently toast. From 60 s on, a tap passes again.
        if (mConvertEnable && mHandler.hasMessages(MSG_WHAT_THROTTLE)) {
            ToastUtil.showToast(R.string.coupon_too_frequently);
            return;
        }
        mConvertEnable = true;
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_THROTTLE, 60000);

        // Timeout guard: unless the verify callback removes it first, this message hides the
        // overlay after 15 seconds and shows the network-error toast.
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_HIDE_LOADING;
        msg.arg1 = ARG_CONVERT_TIMEOUT;
        mLoadingView.setVisibility(View.VISIBLE);
        mHandler.sendMessageDelayed(msg, 15000);

        mCouponCtrl.verifyCoupon(coupon.code, new ConvertCallback() {
            @Override
            public void onConvert(boolean success, String msg, String content) {
                // Cancels the pending 15-second timeout so the network-error toast cannot follow a
                // real response, then posts the done variant to hide the overlay through the
                // handler.
                mHandler.removeMessages(MSG_WHAT_HIDE_LOADING);

                Message done = Message.obtain();
                done.what = MSG_WHAT_HIDE_LOADING;
                done.arg1 = ARG_CONVERT_DONE;
                mHandler.sendMessage(done);

                // On success the animation plays and the button is disabled, so this screen cannot
                // redeem the same coupon again. On failure the button stays enabled, subject to
                // the throttle.
                if (success) {
                    ToastUtil.showToast(R.string.coupon_convert_success);
                    mAnimationView.start();
                    mOperationView.setEnabled(false);
                } else {
                    ToastUtil.showToast(R.string.coupon_convert_fail);
                }
            }
        });
    }

    /** 构造券面值和券名称的文字 */
    private CharSequence buildValueText() {
        // mValue is filled with the value and title and parsed as HTML, with TextSizeTagHandler
        // handling custom tags. If the coupon or either field is null, an empty span is returned.
        return mCoupon != null && mCoupon.value != null && mCoupon.title != null ? Html.fromHtml(String.format(mValue, mCoupon.value, mCoupon.title), null, new TextSizeTagHandler()) : new SpannableString("");
    }

    // =========================================================================
    // Callback

    private class CouponFetchCallback implements ResponseCallback<Coupon> {

        /**
         * Holds the fragment weakly so a slow fetch does not keep it alive.
         */
        private final WeakReference<CouponDetailFragment> mFragmentWeakReference;

        public CouponFetchCallback(@NonNull CouponDetailFragment fragment) {
            this.mFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(@Nullable Coupon result) {
            // Binds and swaps the containers only while the fragment is still added and not
            // detached; a result that arrives after the page is left is dropped.
            if (mFragmentWeakReference.get() != null) {
                CouponDetailFragment fragment = mFragmentWeakReference.get();
                if (!fragment.isDetached() && fragment.isAdded()) {
                    fragment.bindCoupon(result);
                    fragment.mProgressContainer.setVisibility(View.GONE);
                    fragment.mDetailContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String failMassage) {
            // Failure only shows a toast, and the progress container stays visible.
            showFetchError();
        }
    }

    // =========================================================================
    // Utils method

    @Override
    protected String[] getTrackingArgs() {
        // Tracking arguments for this page: a display name and the coupon_detail key.
        return new String[]{"优惠券详情页", "coupon_detail"};
    }

    @Override
    @NonNull
    public PageId getPageId() {
        return PageId.COUPON_DETAIL;
    }
}
