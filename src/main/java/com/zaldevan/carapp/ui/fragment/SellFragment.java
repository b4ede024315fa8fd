/*
 * Drives the sell screen: a banner image and a count notice fed by SellRepository's sell-state
 * stream, a WebView whose link clicks go through Router, and buttons that log a statistics event
 * and then call, open the evaluation page or call addKey with the sell phone. onViewCreated wires
 * all of this and registers for events last. onDestroy ends the subscription, and both onDestroy
 * and onDetach unregister. A PhoneChangedEvent refreshes the phone number in the refer button, and
 * onActivityResult handles the result of the login request by showing an InvalidAppointDialog,
 * first asking for a login when no user is logged in.
 */
package com.zaldevan.carapp.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.business.selladditional.InvalidAppointDialog;
import com.zaldevan.carapp.data.sell.SellRepository;
import com.zaldevan.carapp.data.sell.SellState;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.event.PhoneChangedEvent;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.sellroute.SellRouter;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.helper.SellOrderHelper;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;

public class SellFragment extends RouteFragment {

    private ImageView headerImage;

    private TextView countNoticeView;

    private SellOrderHelper sellHelper;

    /**
     * Given by setSource and sent as the "fh" parameter of the click statistics events; it stays
     * null if setSource is never called.
     */
    private String source;

    private static final String PAGE_TAG = "sellfragment";

    @Nullable
    private Subscription subscription;
    /**
     * Both are read in onViewCreated; the template takes the count as a format argument, and the
     * other is used when there is no positive count.
     */
    private String countNoticeTemplate;
    private String countNoticeWithoutNumber;

    /**
     * Called through EventDispatcher once this fragment is registered at the end of onViewCreated,
     * and it rereads the sell phone from PhoneNumberConfig.
     */
    public void onEventMainThread(PhoneChangedEvent phoneChangedEvent) {
        updateReferText();
    }

    /**
     * Returns a new instance with no arguments.
     */
    public static SellFragment isReady() {
        return new SellFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sell, container, false);
    }

    private void bindTitleBar(View rootView) {
        TitleBar titleBar = (TitleBar) rootView
                .findViewById(R.id.title_bar);
        titleBar.setExtendTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the title-bar click with the source, then dials the sell phone from
                // PhoneNumberConfig.
                Map<String, String> params = new HashMap<>();
                params.put("fh", getSource());
                StatisticUtils.logEventWithParams("sell_rightupcorner_phone", params);
                IntentUtil.callPhone(getActivity(), PhoneNumberConfig.getInstance().getSellPhone());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countNoticeTemplate = getString(R.string.sell_count_notice_template);
        countNoticeWithoutNumber = getString(R.string.sell_count_notice_without_number);
        countNoticeView = (TextView) view.findViewById(R.id.sell_count_notice);
        headerImage = (ImageView) view.findViewById(R.id.sell_header_image);

        // Must be set before bindReferButton runs, because updateReferText formats this string
        // right away.
        askFormat = DisplayUtils.getString(R.string.sell_ask_format);

        sellHelper = new SellOrderHelper();
        sellHelper.init(this, view);

        View attentionView = view.findViewById(R.id.free_call_btn);
        attentionView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                onAskClick(view, "sell_float_button");
            }
        });

        bindTitleBar(view);
        bindReferButton(view);
        bindEvaluateView(view);


        // Made only here, so onResume's null check skips the call until the first onViewCreated
        // has run.
        pageTracker = new SellRouter((BaseActivity) getActivity(), this);
        final WebView webView = ((WebView) view.findViewById(R.id.content));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that Router took the URL; false lets the
                // WebView load the page itself.
                return Router.getInstance().routeString(url, RoutingPolicy.OpenMode.INNER);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the WebView when loading fails; the next onPageStarted makes it visible
                // again.
                view.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(SALES_URL);

        // Each onNext is cast to SellState; the error and completion handlers are empty, so the
        // views keep their last state.
        subscription = SellRepository.getInstance().observeSellState()
                .subscribe(new Observer<Object>() {

                    private void handleSellState(SellState sellState) {
                        // A missing banner or an empty image URL hides the header. Otherwise it is
                        // shown only from onLoadingComplete, and a failed or cancelled load leaves
                        // its visibility as it was.
                        if (sellState.getBanner() == null
                                || TextUtils.isEmpty(sellState.getBanner().getImgUrl())) {
                            headerImage.setVisibility(View.GONE);
                        } else {
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(sellState.getBanner().getImgUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                                    headerImage.setVisibility(View.VISIBLE);
                                    headerImage.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                        // Runs whether or not there is a banner, so the notice updates with every
                        // state.
                        showCountNotice(sellState.getCount());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSellState((SellState) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        // Registered after the refer button is bound, so an incoming PhoneChangedEvent finds the
        // view ready.
        EventDispatcher.register(this);
    }

    private void showCountNotice(int count) {
        // With count 25 the template is formatted with 25; a count of 0 or less shows the text
        // with no number. TextSizeTagHandler handles the HTML tags that Html.fromHtml does not
        // know.
        countNoticeView.setText(
                Html.fromHtml(
                        count > 0 ? String.format(countNoticeTemplate, count) : countNoticeWithoutNumber,
                        null,
                        new TextSizeTagHandler()
                )
        );
    }

    @Override
    public void onDestroy() {
        EventDispatcher.unregister(this);
        if (subscription != null) {
            // Unsubscribes only while the stream is still active, and drops the reference after
            // doing so.
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventDispatcher.unregister(this);
        super.onDetach();
    }

    /**
     * 绑定顶部评估按钮的点击事件
     */
    private void bindEvaluateView(View view) {
        TextView topText = (TextView) view.findViewById(R.id.sell_evaluate_top);
        topText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                openEvaluate("sell_top_evaluate");
            }
        });
    }

    private void openEvaluate(String eventName) {
        StatisticUtils.logEvent(eventName);
        // Logs the named event and then opens the fixed evaluation page in WebViewLauncher.
        WebViewLauncher.open(getActivity(), "https://guzhi.usedcars.example/index.html", null, 1, "evaluate");
    }

    /**
     * Tags clicks on the refer button with the "sell_ask_top" event, while the floating call
     * button uses "sell_float_button".
     */
    private class AskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onAskClick(view, "sell_ask_top");
        }
    }

    private static final String SALES_URL = "https://www.usedcars.example/sales?display=webview";

    private TextView referButton;

    private void bindReferButton(View view) {
        referButton = (TextView) view.findViewById(R.id.sell_refer);
        AskClickListener clickListener = new AskClickListener();
        referButton.setOnClickListener(clickListener);
        updateReferText();
    }

    private String askFormat;

    /**
     * The text is built from the current sell phone on every call; the null check covers calls
     * made before bindReferButton has run.
     */
    private void updateReferText() {
        String text = String.format(askFormat, PhoneNumberConfig.getInstance().getSellPhone());
        if (referButton != null) {
            referButton.setText(text);
        }
    }

    private SellRouter pageTracker;

    @Override
    public void onResume() {
        super.onResume();
        if (pageTracker != null) {
            pageTracker.isAvailable();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resets the order helper each time the fragment becomes visible again, as
        // onActivityResult also does.
        if (!hidden && sellHelper != null) {
            sellHelper.reset();
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return true;
    }

    @Override
    protected String getPageName() {
        return PAGE_TAG;
    }

    @Override
    protected String[] getTrackingArgs() {
        // Tracking arguments: a display name and the key "sell".
        return new String[]{"卖车页", "sell"};
    }

    /**
     * Logs the given event with the source, then passes the sell phone to addKey.
     */
    private void onAskClick(View view, String statsEventName) {
        Map<String, String> params = new HashMap<>();
        params.put("fh", getSource());
        StatisticUtils.logEventWithParams(statsEventName, params);
        addKey(PhoneNumberConfig.getInstance().getSellPhone());
    }

    /**
     * The extra in the login result that holds the phone number used to fill in the login dialog.
     */
    public static final String EXTRA_SELL_PHONE = "sell_additional_extra_sell_phone";

    public static final int REQUEST_LOGIN = 1;

    public static final int RESULT_SUCCESS = android.app.Activity.RESULT_OK;

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the helper for any result, before the request code is checked.
        if (sellHelper != null) {
            sellHelper.reset();
        }

        // Only a successful REQUEST_LOGIN result goes on. A user who is already logged in sees the
        // dialog at once. Otherwise the login dialog opens with the phone from the result, and the
        // appointment dialog follows only if login succeeds; cancelling does nothing.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_SUCCESS) {
                if (UserSession.getInstance().isLogin()) {
                    CommonDialog dialog = new CommonDialog(getActivity(), R.style.transparent_dialog, new InvalidAppointDialog());
                    dialog.show();
                } else {
                    DialogUtil.showLoginDialog(getActivity(), data.getStringExtra(EXTRA_SELL_PHONE),
                            "sales_appointment", new LoginDialog.LoginDialogListener() {
                                @Override
                                public void onResult(boolean loginSuccess) {
                                    if (loginSuccess) {
                                        CommonDialog dialog = new CommonDialog(getActivity(), R.style.transparent_dialog, new InvalidAppointDialog());
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        }
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SELL;
    }
}
