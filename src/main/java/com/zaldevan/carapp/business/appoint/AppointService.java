/*
 * Keeps one AppointDispatcher per page, keyed by page level, and hands appointment requests to the
 * dispatcher of the foreground page. The single instance registers itself with
 * PageLifecycleTracker on first use. A dispatcher is created lazily on the first request for its
 * page. When the tracker reports that page detached, its dialogs are dismissed and the dispatcher
 * is dropped, so it does not outlive its page.
 */
package com.zaldevan.carapp.business.appoint;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * 「预约」服务类，负责「预约请求」的分发以及对话框资源的管理
 * 注意：所有使用到对话框的api需在UI线程调用
 */
public class AppointService implements PageLifecycleTracker.LifecycleListener {
    private static final String TAG = "appoint_service";
    /**
     * 预约模块数组，每一个模块对应一个页面，key为页面编号
     */
    private Map<Integer, AppointDispatcher> modules = new ArrayMap<>();

    /**
     * Registering here ties the service's lifetime to the tracker; SingletonHolder ensures it is
     * built only once.
     */
    private AppointService() {
        PageLifecycleTracker.getInstance().addListener(this);
    }

    /**
     * The class loader runs INSTANCE's initializer once, on the first getInstance call, without
     * explicit locking.
     */
    private static final class SingletonHolder {
        private static final AppointService INSTANCE = new AppointService();
    }

    public static AppointService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 执行位于某一页面的预约请求，请求对象必须在调用前确定目标页面
     */
    @UiThread
    public void appointAt(@NonNull AppointRequest request, int pageId) {
        //预约请求只在触发预约的当前页可见，而不能跨页滞留
        if (pageId == PageLifecycleTracker.getInstance().getForegroundPageId()) {
            // Null when the tracker no longer knows the page; the request is then dropped.
            PageContainer page = PageLifecycleTracker.getInstance().getPageById(pageId);
            if (page != null) {
                // Null when the page has no dispatcher yet and its activity is gone.
                AppointDispatcher d = getOrCreateModule(page);
                if (d != null) {
                    d.dispatch(request);
                }
            }
        }
    }

    /**
     * 将预约请求提交到当前前台页面
     */
    @UiThread
    public void appoint(@NonNull AppointRequest request) {
        PageLifecycleTracker.PageRecord p = PageLifecycleTracker.getInstance().getForegroundRecord();
        if (p != null) {
            // Passes the foreground record's page level as the page id; when no page is in the
            // foreground, the request is dropped.
            appointAt(request, p.page.getPageLevel());
        }
    }

    @Nullable
    private AppointDispatcher getOrCreateModule(@NonNull PageContainer page) {
        // Page level is the map key, so two pages with the same level would share one dispatcher.
        int id = page.getPageLevel();
        AppointDispatcher m = modules.get(id);
        Activity act = page.getActivity2();
        // An existing dispatcher is returned even if the activity is now null; creating a new one
        // needs a live activity.
        if (m == null && act != null) {
            m = new AppointDispatcher(act);
            modules.put(id, m);
            LogUtil.logValue(TAG, "Add appoint module for " + id);
        }
        return m;
    }

    @Override
    public void onPageCreatedEvent(@NonNull PageContainer pageContainer) {

    }

    @Override
    public void onPageDetachedEvent(@NonNull PageContainer pageContainer) {
        // Uses the same page-level key as getOrCreateModule; a page that never received a request
        // has no entry and is skipped.
        int id = pageContainer.getPageLevel();
        AppointDispatcher d = modules.get(id);
        if (d != null) {
            // Dialogs are dismissed before the dispatcher is removed, so none is left open once it
            // is dropped.
            d.dismissAll();
            modules.remove(id);
            LogUtil.logValue(TAG, "Remove appoint module for " + id);
        }
    }

    @Override
    public void onPageStatusChanged(@NonNull PageContainer pageContainer, int lastStatus) {

    }

    @Override
    public void onForegroundSwitched(long lastTime) {

    }
}
