/*
 * Base fragment that ties each page to a route URI, reports page views and page start and end to
 * analytics, and tells a shared lifecycle tracker about every lifecycle step. The URI comes from
 * the host BaseActivity on first creation or when the fragment is shown again, and from saved
 * state after recreation. Subclasses change tracking by overriding shouldTrackPage, getPageName,
 * getTrackingArgs and configurePageRequest. The JsBridge methods map onto toasts, resources,
 * analytics events, the web view launcher and the phone dialer.
 */
package com.zaldevan.carapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.net.verify.VerifyCodeHandler;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.infoc.PageRequest;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.ui.fragment.webview.WebViewConfig;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.ui.presenter.JsBridge;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

public class RouteFragment extends Fragment implements PageContainer, JsBridge {

    @Nullable
    protected CustomURI routeUri;
    @Nullable
    protected String lastPageName;
    /**
     * Handles verification-code replies for submit requests made through handleVerifyResult.
     */
    private VerifyCodeHandler submitHelper = new VerifyCodeHandler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A page view is sent once on creation whether or not shouldTrackPage is on. Subclasses
        // can change the request in configurePageRequest before it is sent.
        configurePageRequest(StatisticUtils.buildPageView(getTrackingArgs())).send();
        PageLifecycleTracker.getInstance().onPageCreated(this);
        // Without saved state the URI comes from the host activity; after recreation only the copy
        // written in onSaveInstanceState is used, which may be null.
        if (savedInstanceState == null) {
            setUri(isReady());
        } else {
            CustomURI customURI = savedInstanceState.getParcelable("route_uri");
            LogUtil.logValue("AppLog_route", "Fragment restore route uri from intent: "
                    + (customURI == null ? "null" : customURI.toString()));
            setUri(customURI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for a null URI, so a restore then sets the URI to null and
        // lastPageName to an empty string.
        if (routeUri != null) {
            outState.putParcelable("route_uri", routeUri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldTrackPage()) {
            MobclickAgent.onPageStart(getPageName());
            LogUtil.logValue("fragment start", getPageName());
            // The page view is repeated on resume only for a fragment that is actually showing, so
            // a hidden fragment that resumes with its activity is not counted.
            if (isVisible()) {
                configurePageRequest(StatisticUtils.buildPageView(getTrackingArgs())).send();
            }
        }
        // The tracker is told about every resume, whether or not analytics tracking is on.
        PageLifecycleTracker.getInstance().onPageResumed(this);
        PageLifecycleTracker.getInstance().updateForegroundPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldTrackPage()) {
            MobclickAgent.onPageEnd(getPageName());
            LogUtil.logValue("fragment end", getPageName());
        }
        PageLifecycleTracker.getInstance().onPagePaused(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PageLifecycleTracker.getInstance().onPageStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PageLifecycleTracker.getInstance().onPageStopped(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageLifecycleTracker.getInstance().onPageDetached(this);
    }

    @Nullable
    private CustomURI isReady() {
        CustomURI customURI = null;
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            customURI = ((BaseActivity) fragmentActivity).getUri();
            if (customURI == null || !customURI.isValid()) {
                customURI = null;
            } else {
                LogUtil.logValue("AppLog_route", "Fragment Get route uri from intent: " + customURI.toString() + ", " + getPageId().toString());
            }
        }

        return customURI;
    }

    /**
     * 被隐藏或显示时触发
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (shouldTrackPage()) {
            if (hidden) {
                MobclickAgent.onPageEnd(getPageName());
                LogUtil.logValue("fragment hidden end", getPageName());
            } else {
                MobclickAgent.onPageStart(getPageName());
                LogUtil.logValue("fragment hidden start", getPageName());
                configurePageRequest(StatisticUtils.buildPageView(getTrackingArgs())).send();
            }
        }
        // Each time the fragment is shown again, the URI is read again from the host activity,
        // replacing any URI restored from saved state.
        if (!hidden) {
            setUri(isReady());
            PageLifecycleTracker.getInstance().updateForegroundPage();
        }
    }

    /**
     * Hook for subclasses to add to the page-view request; the default returns it unchanged.
     */
    protected PageRequest configurePageRequest(@NonNull PageRequest request) {
        return request;
    }

    /**
     * 是否统计页面的开始与结束
     */
    protected boolean shouldTrackPage() {
        return false;
    }


    @Override
    public void putValue(String key, int value) {
        // Shows a toast built from the key and the int value.
        ToastUtil.showToast(key, value);
    }

    @Override
    public String getLabel(int id) {
        return DisplayUtils.getString(id);
    }

    @Override
    public void removeKey(String key) {
        // Sends an analytics event whose id is the given key.
        MobclickAgent.onEvent(getActivity(), key);
    }

    @Override
    public void setWebClient(WebViewConfig config) {

        // Opens a web page with the URL, source, mode and page name taken from the config.
        WebViewLauncher.open(getActivity(), config.getUrl(), config.getSource(), config.getMode(), config.getPageName());
    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void addKey(String key) {
        if (getActivity() != null) {
            // Starts a phone call to the given string, and only while the fragment is attached to
            // an activity.
            IntentUtil.callPhone(getActivity(), key);
        }
    }

    @Override
    public int getValue(int id) {
        return DisplayUtils.getColor(id);
    }

    @Override
    public <T extends BaseResponse> boolean handleVerifyResult(@NonNull HermesRequest<T> request, @Nullable SubmitResponse result) {
        return submitHelper.handleVerifyCode(getActivity(), request, result);
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.DEFAULT_FRAGMENT;
    }

    @Override
    public boolean isPageVisible() {
        View view = getView();
        // Stricter than being added: the fragment must not be hidden, and its root view must exist
        // and be VISIBLE.
        return isAdded() && !isHidden() &&
                (view != null && view.getVisibility() == View.VISIBLE);
    }

    protected String[] getTrackingArgs() {
        // Empty by default, so page-view requests carry no extra arguments unless a subclass
        // overrides this.
        return new String[0];
    }

    protected String getPageName() {
        // 子类若需要引入页面时长统计，必须覆盖此方法
        return "not implent page." + this.getClass().getName();
    }

    @Override
    public int getPageLevel() {
        // Identity hash of this instance, so each fragment reports its own level unless a subclass
        // overrides this.
        return hashCode();
    }

    @Override
    public void setUri(@Nullable CustomURI uri) {
        this.routeUri = uri;
        // lastPageName is an empty string when there is no URI; otherwise it is the last_page_name
        // query parameter, which getPageKey returns.
        this.lastPageName = uri == null ? "" : uri.getQueryParam("last_page_name");
    }

    @Override
    @Nullable
    public CustomURI getUri() {
        return routeUri;
    }

    @Nullable
    @Override
    public String getPageKey() {
        return lastPageName;
    }

    @Override
    @Nullable
    public Activity getActivity2() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

}
