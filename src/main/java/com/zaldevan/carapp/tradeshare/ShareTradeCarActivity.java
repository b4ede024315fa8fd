/*
 * Shows a post-trade commemorative card for either a sale or a purchase, chosen by a route URI
 * that comes from saved state or else from the launching intent. A valid URI fixes the layout and
 * the sellMode flag. requestShareData then strips the route prefix and sends the rest to a
 * trade-info request (sell) or a trade-status request (buy), whose callback either fills the card
 * or shows the reload page. Once the car photo has loaded, the save and share buttons are wired to
 * a ShareTradeImageGenerator, which renders the card into a JPEG. The sellMode flag set in
 * onCreate drives layout, titles, requests, analytics names and the generator alike.
 */
package com.zaldevan.carapp.tradeshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareParams;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.business.share.shareService.ShareType;
import com.zaldevan.carapp.data.httpdataCtrl.TradeCacheCtrl;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.model.sharetrade.ShareTradeC1Response;
import com.zaldevan.carapp.model.sharetrade.ShareTradeC2Response;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ShareHelper;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.emptypage.CommonEmptyPage;
import com.zaldevan.style.view.CommonLoadingView;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatException;

/**
 * 交易喜报
 */
public class ShareTradeCarActivity extends BaseActivity {

    /**
     * Extra key used both for the launching intent and for the saved-instance bundle, so a
     * recreated activity reads back the URI it started with.
     */
    public static final String ROUTE_URI_KEY = "route_uri";
    /**
     * Required part of every valid route; everything after its first occurrence is sent as request
     * parameters.
     */
    public static final String POSTCARD_ROUTE = "rrc://user/postcard";
    /**
     * Marker for a sale card: any URI containing it runs in sell mode, and the same text is the
     * share URL parameter and the analytics event prefix.
     */
    public static final String SELL_TYPE = "c1";
    /**
     * Marker for a purchase card; buy mode is used whenever the URI lacks the sell marker.
     */
    public static final String BUY_TYPE = "c2";
    private static final String TAG = "ShareTradeCarActivity";
    /**
     * Route URI for this screen; it stays null until it is restored from saved state or read from
     * the intent.
     */
    private String routeUri2;
    /**
     * Set once in onCreate from the URI, then read by layout, title, request, analytics and
     * generator setup.
     */
    private boolean sellMode;
    private View errorContainer;
    private CommonLoadingView loadingView;
    /**
     * Replaced each time trade content is shown, so it is null until a response succeeds.
     */
    private ShareTradeImageGenerator shareGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first, so after recreation the saved URI wins over the intent extra.
        if (savedInstanceState != null) {
            setRouteUri(savedInstanceState.getString(ROUTE_URI_KEY));
        }

        // The intent is consulted only when restoring left the URI null or empty.
        if (TextUtils.isEmpty(getRouteUri())) {
            Intent intent = getIntent();
            if (intent != null) {
                setRouteUri(intent.getStringExtra(ROUTE_URI_KEY));
            }
        }

        // An invalid URI finishes the activity before setContentView, so no view setup or request
        // runs.
        if (!isValidRouteUri(getRouteUri())) {
            ToastUtil.showToast(R.string.trade_car_share_start_invalid_toast);
            finish();
        } else {
            LogUtil.logValue(TAG, "onCreate = " + getRouteUri());

            if (getRouteUri().contains(ShareTradeCarActivity.SELL_TYPE)) {
                setSellMode(true);
                setContentView(R.layout.activity_share_sell_car);
            } else {
                setSellMode(false);
                setContentView(R.layout.activity_share_buy_car);
            }

            // Must follow setContentView because it looks views up in the chosen layout, and must
            // precede requestShareData because showLoading uses loadingView.
            setupViews();

            // Despite its name, this only makes the top bar back button finish the activity.
            checkNetwork();
            requestShareData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the URI so that onCreate can rebuild the same card without the intent.
        outState.putString(ROUTE_URI_KEY, getRouteUri());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the ShareHelper singleton.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void checkNetwork() {
        findViewById(R.id.share_trade_car_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {

        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);

        errorContainer = findViewById(R.id.common_loading_error_empty_view_container);
        // The reload button repeats the same request, which shows loading again and hides this
        // error page.
        CommonEmptyPage loadError = (CommonEmptyPage) errorContainer.findViewById(R.id.reload_view);
        loadError.setVisibility(View.VISIBLE);
        loadError.setListener(new CommonEmptyPage.ActionListener() {
            @Override
            public void onButtonClick() {
                requestShareData();
            }
        });

        // 初始化页头
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isSellMode()) {
            titleBar.setTitle(R.string.trade_car_share_sale_view_title);
        } else {
            titleBar.setTitle(R.string.trade_car_share_buy_view_title);
        }
    }

    private void showLoading() {
        // Hiding the error page first keeps a retry from showing the error and the spinner
        // together.
        hideError();
        loadingView.show();
    }

    private void hideLoading() {
        loadingView.hide();
    }

    private void showError() {
        hideLoading();
        // The visibility checks only skip redundant setVisibility calls; a null container is
        // ignored.
        if (errorContainer != null && errorContainer.getVisibility() != View.VISIBLE) {
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideError() {
        if (errorContainer != null && errorContainer.getVisibility() != View.GONE) {
            errorContainer.setVisibility(View.GONE);
        }
    }

    private void initShareGenerator() {
        // A new generator is built on every call, and its constructor empties its output directory
        // and picks fresh file names.
        configurePageRequest(new ShareTradeImageGenerator(this, findViewById(R.id.share_trade_container), isSellMode()));
    }

    private void showContent() {
        hideLoading();

        View shareTradeCarContent = findViewById(R.id.trade_car_share_content);
        // The content becomes visible only after data is bound, with the slide-in animation
        // starting as it appears.
        shareTradeCarContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_share_trade_in));
        shareTradeCarContent.setVisibility(View.VISIBLE);
    }

    /**
     * Attached only when the response has an image URL; the save and share buttons get their click
     * handlers only on a completed photo load, so without an image URL or after a failed load they
     * keep none of these handlers.
     */
    private class ShareImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            findViewById(R.id.trade_car_share_content_save_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The generator saves first, rendering the image if needed, and only then is
                    // the analytics event recorded.
                    getShareGenerator().saveToGallery();
                    saveToGallery();
                }
            });

            findViewById(R.id.trade_car_share_content_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes sure the share JPEG exists on disk before its path is handed to the
                    // share menu.
                    getShareGenerator().ensureImagesGenerated();
                    ShareParams param = new ShareParams();
                    // The URL parameter carries only the mode marker, "c1" or "c2", not a web
                    // address.
                    param.setUrl(isSellMode() ? SELL_TYPE : BUY_TYPE);
                    ShareInfo shareInfo = new ShareInfo.Builder().setType(ShareType.TRADE).
                            setImageUrl(getShareGenerator().getSharePath()).
                            setParams(param).build();
                    ShareService.getInstance().showShareMenu(ShareTradeCarActivity.this, shareInfo);
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    private void showBuyContent(ShareTradeC2Response data) {

        // The generator must exist before the image listener can fire and wire the buttons to it.
        initShareGenerator();

        ImageView carImage = (ImageView) findViewById(R.id.trade_car_img);
        TextView descriptionText = (TextView) findViewById(R.id.trade_car_description);
        TextView feelingText = (TextView) findViewById(R.id.trade_car_feeling);
        TextView sayHelloText = (TextView) findViewById(R.id.trade_car_say_hello);

        if (!TextUtils.isEmpty(data.getImage_url())) {
            ImageLoader.getInstance().displayImage(data.getImage_url(), carImage,
                    new ShareImageLoadListener());
        }

        Calendar calendar = Calendar.getInstance();
        int year, month, day;

        try {
            // sold_time is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
            // so 1500000000 becomes 1500000000000.
            Date soldDate = new Date(data.getSold_time() * 1000L);
            Calendar soldCalendar = Calendar.getInstance();
            soldCalendar.setTime(soldDate);
            year = soldCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the +1 yields 1 to 12.
            month = soldCalendar.get(Calendar.MONTH) + 1;
            day = soldCalendar.get(Calendar.DATE);
        } catch (Exception e) {
            // Any exception while reading the sold time falls back to today's date.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        }

        String descriptionFormat = getString(R.string.trade_car_share_buy_description);
        // The resource template must take year, month and day in that order; the result is parsed
        // as HTML.
        descriptionText.setText(Html.fromHtml(String.format(descriptionFormat, year, month, day)));

        String feeling = getString(R.string.trade_car_share_buy_feeling);
        feelingText.setText(Html.fromHtml(feeling));

        String sayHello = getString(R.string.trade_car_share_buy_say_hello);
        try {
            // If the template does not fit the car series argument, the unformatted template is
            // shown instead.
            sayHello = String.format(sayHello, data.getCar_series());
        } catch (IllegalFormatException ignore) {
        }
        sayHelloText.setText(Html.fromHtml(sayHello));

        showContent();
    }

    private void showSellContent(ShareTradeC1Response data) {
        initShareGenerator();

        String sex = data.getSex();
        String sexWoman = getString(R.string.trade_car_share_server_response_sex_woman);
        // Any sex value other than the woman string, including null, selects the man texts.
        boolean isMan = !sexWoman.equals(sex);

        ImageView carImage = (ImageView) findViewById(R.id.trade_car_img);
        TextView descriptionText = (TextView) findViewById(R.id.trade_car_description);
        TextView feelingText = (TextView) findViewById(R.id.trade_car_feeling);
        TextView sayGoodbyeText = (TextView) findViewById(R.id.trade_car_say_goodbye);
        TextView epilogueText = (TextView) findViewById(R.id.trade_car_epilogue);

        if (!TextUtils.isEmpty(data.getImage_url())) {
            ImageLoader.getInstance().displayImage(data.getImage_url(), carImage,
                    new ShareImageLoadListener());
        }

        String descriptionFormat = getString(isMan? R.string.trade_car_share_man_sell_description : R.string.trade_car_share_woman_sell_description);
        try {
            // On a format mismatch the raw template is shown, with usage and mileage left out.
            descriptionFormat = String.format(descriptionFormat, data.getUsage(), data.getMileage());
        } catch (IllegalFormatException ignore) { }
        descriptionText.setText(Html.fromHtml(descriptionFormat));

        String feeling = getString(isMan? R.string.trade_car_share_man_sell_feeling : R.string.trade_car_share_woman_sell_feeling);
        feelingText.setText(Html.fromHtml(feeling));

        String sayGoodbye = getString(R.string.trade_car_share_sell_say_goodbuy);
        try {
            sayGoodbye = String.format(sayGoodbye, data.getCar_series());
        } catch (IllegalFormatException ignore) {
        }
        sayGoodbyeText.setText(Html.fromHtml(sayGoodbye));

        showContent();
    }

    private void saveToGallery() {
        // Event name is the mode marker plus a fixed suffix, for example
        // "c1_trade_save_to_gallery", and it is sent through two analytics channels.
        StringBuilder eventBuilder = new StringBuilder();
        if (isSellMode()) {
            eventBuilder.append(SELL_TYPE);
        } else {
            eventBuilder.append(BUY_TYPE);
        }
        eventBuilder.append("_trade_save_to_gallery");
        String event = eventBuilder.toString();
        MobclickAgent.onEvent(this, event);
        new EventTracker(event).send();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static boolean isValidRouteUri(String routeUri) {
        return !TextUtils.isEmpty(routeUri) && routeUri.contains(POSTCARD_ROUTE) && (routeUri.contains(SELL_TYPE) || routeUri.contains(BUY_TYPE));
    }

    private String stripRouteScheme(String routeUri) {
        return routeUri.substring(routeUri.indexOf(POSTCARD_ROUTE) + POSTCARD_ROUTE.length());
    }

    private class C2ResponseCallback extends ApiCallback<ShareTradeC2Response> {

        @Override
        public void onSuccess(ShareTradeC2Response data) {
            super.onSuccess(data);
            // A null response or one whose isSuccess is false shows the reload page rather than
            // the card.
            if (data != null && data.isSuccess()) {
                LogUtil.logValue(TAG, data.toString());
                showBuyContent(data);
            } else {
                showError();
            }
        }

        @Override
        public void onError(ApiErrorCodes.RequestError error) {
            showError();
        }

        @NonNull
        @Override
        public Type getResponseType() {
            return ShareTradeC2Response.class;
        }
    }

    private class C1ResponseCallback extends ApiCallback<ShareTradeC1Response> {

        @Override
        public void onSuccess(ShareTradeC1Response data) {
            super.onSuccess(data);
            // Same rule as the buy callback: only a non-null successful response is rendered.
            if (data != null && data.isSuccess()) {
                LogUtil.logValue(TAG, data.toString());
                showSellContent(data);
            } else {
                showError();
            }
        }

        @Override
        public void onError(ApiErrorCodes.RequestError error) {
            showError();
        }

        @NonNull
        @Override
        public Type getResponseType() {
            return ShareTradeC1Response.class;
        }

        @Override
        public void onWorkerResult(ShareTradeC1Response data) {
            super.onWorkerResult(data);
        }
    }

    private void requestShareData() {
        // showLoading also hides any earlier error page, so retries start from a clean state.
        showLoading();
        String routeParams = stripRouteScheme(getRouteUri());
        if (isSellMode()) {
            TradeCacheCtrl.requestTradeInfo(new C1ResponseCallback(), routeParams);
        } else {
            TradeCacheCtrl.requestTradeStatus(new C2ResponseCallback(), routeParams);
        }
    }

    @Override
    protected String[] getExtraPageNames() {
        // Returns a pair of extra page names chosen by sellMode.
        if (isSellMode()) {
            return new String[]{"卖车纪念页", "share_trade_c1"};
        } else {
            return new String[]{"买车纪念页", "share_trade_c2"};
        }
    }

    private ShareTradeImageGenerator getShareGenerator() {
        return shareGenerator;
    }

    private void configurePageRequest(ShareTradeImageGenerator shareGenerator) {
        // Only assigns the field; initShareGenerator is its sole caller here.
        this.shareGenerator = shareGenerator;
    }

    private String getRouteUri() {
        return routeUri2;
    }

    private void setRouteUri(String routeUri) {
        this.routeUri2 = routeUri;
    }

    private boolean isSellMode() {
        return sellMode;
    }

    private void setSellMode(boolean sellMode) {
        this.sellMode = sellMode;
    }

    @NonNull
    @Override
    public PageId getPageId() {
        // Reads the field directly, so it reflects the mode set in onCreate.
        return sellMode ? PageId.C1_SHARE_TRAD : PageId.C2_SHARE_TRADE;
    }
}
