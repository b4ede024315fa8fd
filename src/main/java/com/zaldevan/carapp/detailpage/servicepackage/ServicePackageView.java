/*
 * Manages a lazily inflated popup that shows the service package description in a web view on the
 * car detail page. bindStub must run first to locate the ViewStub, and the stub is inflated at
 * most once, by either preload or show. preload loads the description URL early from page data;
 * show makes the popup visible, animates its container in and loads a given URL. The dimmer and
 * the close button both call hide, which animates the container out and only then makes the root
 * invisible. The remaining public methods forward lifecycle calls to the web view once it exists.
 */
package com.zaldevan.carapp.detailpage.servicepackage;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.detailpage.data.DetailPageData;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.fragment.webview.view.CommonWebView;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

public class ServicePackageView {

    /**
     * Non-null only between bindStub and the first inflation; it is then cleared, because a
     * ViewStub can be inflated only once.
     */
    @Nullable
    private ViewStub stub;
    /**
     * Root of the inflated popup; non-null means inflation has happened, and inflateIfNeeded uses
     * that to skip repeat inflation.
     */
    @Nullable
    private View packageView;
    @Nullable
    private View detailContainer;
    @Nullable
    private CommonWebView webView;

    private static final String TAG = "service_charge_popup";

    /**
     * The activity's layout must already be set, or the lookup finds nothing; if stub stays null,
     * every later method leaves the popup uninflated and does nothing.
     */
    public void bindStub(@NonNull Activity activity) {
        stub = (ViewStub) activity.findViewById(R.id.detail_page_service_package_stub);
    }

    /**
     * Loads the URL only when the data passes validation, service_price and its packages are
     * present and package_desc_url is non-empty; otherwise the popup is not inflated at all.
     */
    public void preload(@Nullable DetailPageData data) {
        if (data != null && data.checkModelDataVaild()) {
            if (data.service_price != null && data.service_price.packages != null) {
                String url = data.service_price.packages.package_desc_url;
                LogUtil.logValue(TAG, "Data is ready, begin preload: " + url);
                if (!TextUtils.isEmpty(url)) {
                    inflateIfNeeded();
                    if (webView != null) {
                        webView.loadUrlWithCommonParams(url);
                    }
                }
            }
        }
    }

    /**
     * Both animations are loaded inside inflateIfNeeded, so they stay null until the popup has
     * been inflated.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Wires the popup's click handlers and animations at the moment of inflation, so every path
     * that inflates, whether preload or show, gets the same behaviour.
     */
    private void inflateIfNeeded() {
        if (stub != null && packageView == null) {
            packageView = stub.inflate();
            stub = null;

            packageView.findViewById(R.id.detail_page_dimmer).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    hide();
                }
            });
            detailContainer = packageView.findViewById(R.id.detail_page_service_package_detail_container);
            webView = (CommonWebView) packageView.findViewById(R.id.detail_page_service_package_detail_show);

            packageView.findViewById(R.id.detail_page_service_package_detail_close).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    hide();
                }
            });

            showAnimation = AnimationUtils.loadAnimation(CarApp.getInstance(), R.anim.service_package_in);
            hideAnimation = AnimationUtils.loadAnimation(CarApp.getInstance(), R.anim.service_package_out);
            // Visibility is changed only when the out-animation ends, so the container stays
            // visible while it slides out.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (packageView != null) {
                        packageView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * An empty URL skips everything, including inflation; showAnimation is non-null here because
     * packageView can only be set by inflateIfNeeded.
     */
    public void show(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            inflateIfNeeded();
            if (packageView != null && detailContainer != null) {
                packageView.setVisibility(View.VISIBLE);
                detailContainer.startAnimation(showAnimation);
            }
            if (webView != null) {
                webView.loadUrlWithCommonParams(url);
            }
        }
    }

    /**
     * Does nothing before inflation; after inflation the root becomes INVISIBLE only once
     * hideAnimation finishes.
     */
    public void hide() {
        if (packageView != null && detailContainer != null) {
            detailContainer.startAnimation(hideAnimation);
        }
    }

    public void refreshWebView() {
        if (webView != null) {
            webView.resume();
        }
    }

    public void stopWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Pauses the web view.
     */
    public void startWebView() {
        if (webView != null) {
            webView.pause();
        }
    }

    /**
     * isShown also checks ancestor visibility, and it still returns true while the hide animation
     * runs, because the root turns INVISIBLE only when that animation ends.
     */
    public boolean isShowing() {
        return packageView != null && packageView.isShown();
    }
}
