/*
 * A shared base for the app's activities that keeps the route URI each page was opened with and
 * reports lifecycle changes to analytics and to a page tracker. The URI comes from the "route_uri"
 * intent extra, or from the saved state after recreation, and setUri derives lastPageName from it.
 * onResume and onPause bracket page statistics and the registration of a private event handler, so
 * notice and popup events reach a page only while it is resumed. Touches that land outside the
 * focused EditText hide the soft keyboard.
 */
package com.zaldevan.carapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.analytics.agent.Analytics;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.net.verify.VerifyCodeHandler;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.session.SessionManager;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.event.NoticeEvent;
import com.zaldevan.carapp.event.PopupEvent;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.infoc.PageRequest;
import com.zaldevan.carapp.ui.fragment.webview.WebViewConfig;
import com.zaldevan.carapp.ui.fragment.webview.WebViewLauncher;
import com.zaldevan.carapp.ui.presenter.JsBridge;
import com.zaldevan.carapp.util.AppActionUtil;
import com.zaldevan.carapp.util.AppStateUtil;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.SoftInputUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.PopupUtil;
import com.zaldevan.carapp.util.ToastUtil;

public abstract class BaseActivity extends FragmentActivity implements PageContainer, JsBridge {
    public static final String EXTRA_BACK_ROUTER_URI = "car_back_roter_uri";

    /**
     * Registered in onResume and unregistered in onPause, so it only receives events while this
     * page is in the foreground.
     */
    private EventHandler eventHandler = new EventHandler();
    @Nullable
    protected CustomURI routeUri;
    @Nullable
    protected String lastPageName = "";
    protected String pageName;
    /**
     * Set true in onResume and false in both onPause and onStop; isPageVisible reports it.
     */
    protected boolean active;

    /**
     * One handler per activity; handleVerifyResult hands each request and response pair to it.
     */
    private VerifyCodeHandler verifyCodeHandler = new VerifyCodeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageLifecycleTracker.getInstance().onPageCreated(this);

        // A fresh start reads the launch intent. A recreated activity reads the bundle instead,
        // where onSaveInstanceState stored the URI as a parcelable. If no URI was saved, the
        // restored value is null and lastPageName becomes "".
        if (savedInstanceState == null) {
            setUri(parseRouteUri(getIntent()));
        } else {
            CustomURI uri = savedInstanceState.getParcelable("route_uri");
            LogUtil.logValue("CarAppLog_route",
                    "Activity restore route uri from intent: " +
                            (uri == null ? "null" : uri.toString()));
            setUri(uri);
        }
    }

    @Nullable
    private CustomURI parseRouteUri(@Nullable Intent intent) {
        CustomURI uri = null;

        if (intent != null && intent.hasExtra("route_uri")) {
            uri = new CustomURI(intent.getStringExtra("route_uri"));
            if (uri.isValid()) {
                LogUtil.logValue("CarAppLog_route",
                        "Activity get route uri from intent: " + uri.toString() + ", " + getPageId().toString());
            } else {
                uri = null;
            }
        }

        return uri;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's URI replaces the old one even when it is null or invalid.
        // getRouteUriString still reads getIntent(), which this method does not change.
        setUri(parseRouteUri(intent));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written for a null URI, so the restore branch in onCreate then reads null.
        if (routeUri != null) {
            outState.putParcelable("route_uri", routeUri);
        }
    }

    public void showLoginDialog(LoginContract.LoginInfo loginInfo) {
        Intent intent = new Intent();
        intent.setClass(this, LoginDialogActivity.class);
        // NEW_TASK is set because the intent is started with this activity as the context; the
        // login info travels under the "login_info" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("login_info", loginInfo);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // A session set by a route expires after two hours without a page being resumed.
        SessionManager.getInstance().checkTimeout();
        if (shouldTrackPage()) {
            // The page stat is sent on every resume, so coming back to the page counts again.
            // Subclasses add data through getExtraPageNames and decoratePageStat.
            decoratePageStat(StatisticUtils.buildPageView(getExtraPageNames())).send();
            Analytics.onPageStart(getClass().getName());
        }

        Analytics.onResume(this);

        EventDispatcher.register(eventHandler);
        PageLifecycleTracker.getInstance().onPageResumed(this);
    }

    /**
     * Hook that lets subclasses add fields to the page-view request before onResume sends it. The
     * default returns the request unchanged.
     */
    protected PageRequest decoratePageStat(@NonNull PageRequest source) {
        return source;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        if (shouldTrackPage()) {
            Analytics.onPageEnd(getClass().getName());
        }
        Analytics.onPause(this);

        EventDispatcher.unregister(eventHandler);
        PageLifecycleTracker.getInstance().onPagePaused(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        PageLifecycleTracker.getInstance().onPageStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The active flag is cleared both on pause and on stop, so isPageVisible is true only while
        // resumed.
        active = false;

        PageLifecycleTracker.getInstance().onPageStopped(this);
    }

    @Override
    public void putValue(String message, int duration) {
        ToastUtil.showToast(message, duration);
    }

    @Override
    public String getLabel(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public int getValue(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Subclasses return false to skip both the page-view stat and the Analytics page start and end
     * calls. The onResume and onPause analytics calls still run.
     */
    protected boolean shouldTrackPage() {
        return true;
    }

    @Override
    public void removeKey(String page) {
        Analytics.onEvent(this, page);
    }

    @Override
    public void setWebClient(WebViewConfig data) {
        WebViewLauncher.open(this, data.getUrl(), data.getTitle(), data.getMode(), data.getSource());
    }

    @Override
    public void addKey(String action) {
        AppActionUtil.perform(this, action);
    }

    /**
     * Intentionally empty here; the progress value is ignored unless a subclass overrides it.
     */
    @Override
    public void setMode(int progress) {
    }

    @Override
    public <T extends BaseResponse> boolean handleVerifyResult(@NonNull HermesRequest<T> request, @Nullable SubmitResponse response) {
        return verifyCodeHandler.handleVerifyCode(this, request, response);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed by returning true, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture. The event is still passed to super, so
        // the tapped view receives the touch after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (shouldHideInput(view, ev)) {
                SoftInputUtils.hideSoftInput(view);
                if (view != null) {
                    view.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 定义内部滑动 View 附带 EditText 的功能时，只需要对 EditText 使用 TAG 打上特定 Containter View，就可以实现逻辑
     */
    private boolean shouldHideInput(View v, MotionEvent event) {
        boolean shouldHideInput = false;
        // Only an EditText with focus qualifies; any other focused view, or none, keeps the
        // keyboard. If an EditText covers (0,100)-(500,200) and the tap is at (250,400), the rect
        // does not contain the point, so the keyboard is hidden. Tagging a larger container widens
        // the rect, so taps inside it keep the keyboard.
        if (v != null && (v instanceof EditText)) {
            // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
            Rect r = new Rect();
            Object o = v.getTag(R.id.edit_text_container_tag);
            View container = null;
            if (o instanceof View) {
                container = (View) o;
            }
            if (container == null) {
                v.getGlobalVisibleRect(r);
            } else {
                container.getGlobalVisibleRect(r);
            }
            shouldHideInput = !r.contains((int) event.getX(), (int) event.getY());
        }
        return shouldHideInput;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageLifecycleTracker.getInstance().onPageDetached(this);
    }

    private class EventHandler {
        /**
         * Delegates to handleNoticeEvent, which only acts while the app is in the foreground; the
         * event's contents are not read.
         */
        public void onEventMainThread(NoticeEvent event) {
            handleNoticeEvent();
        }

        public void onEventMainThread(PopupEvent event) {
            PopupUtil.show(BaseActivity.this, event.content);
        }
    }

    /**
     * Names added to the page-view stat built in onResume; empty by default.
     */
    protected String[] getExtraPageNames() {
        return new String[0];
    }

    @NonNull
    @Override
    public PageId getPageId() {
        // Default id, also used in the route log in parseRouteUri; subclasses override it to
        // identify themselves.
        return PageId.DEFAULT_ACTIVITY;
    }

    private void handleNoticeEvent() {
        // Pending app actions are left queued while the app is in the background, to be handled by
        // a later notice.
        if (!AppStateUtil.isInBackground()) {
            AppActionUtil.handlePending();
        }
    }

    @Override
    public boolean isPageVisible() {
        return active;
    }

    @Override
    public int getPageLevel() {
        // Uses the instance hash code, so the level is distinct per activity object unless a
        // subclass overrides it.
        return hashCode();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs after the resume steps, including fragment resumes, have finished, so the tracker
        // sees this page as resumed.
        PageLifecycleTracker.getInstance().updateForegroundPage();
    }

    @Override
    public void setUri(@Nullable CustomURI uri) {
        routeUri = uri;
        // The null check is on routeUri, which was just set to uri, so uri is non-null when
        // queried. A URI without "last_page_name" yields whatever getQueryParam returns for a
        // missing key.
        lastPageName = routeUri == null ? "" : uri.getQueryParam("last_page_name");
    }

    @Nullable
    @Override
    public CustomURI getUri() {
        return routeUri;
    }

    @Nullable
    @Override
    public String getPageKey() {
        return lastPageName;
    }

    @Nullable
    @Override
    public Activity getActivity2() {
        return this;
    }

    @Nullable
    protected String getRouteUriString() {
        String string = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("route_uri")) {
            string = intent.getStringExtra("route_uri");
        }

        return string;
    }
}
