/*
 * Base for the splash pages. Subclasses pass the activity and a root view found by id, set shown
 * in load once the page is ready, and may replace view with an inflated layout. show and hide
 * toggle visibility and the visible flag that isPageVisible reports. Page container queries get
 * fixed answers.
 */
package com.zaldevan.carapp.business.splash.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.route.CustomURI;

/**
 * 启动页展示策略抽象类
 */
public abstract class SplashStrategy implements PageContainer {
    protected static final String tag = "SPLASH";
    /**
     * Means ready to be shown, not on screen; visible holds the on-screen state.
     */
    protected boolean shown = false;
    @NonNull
    protected Activity activity;
    @NonNull
    protected View view;
    private boolean visible = false;

    protected SplashStrategy(@NonNull Activity activity, @NonNull View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 页面是否满足展示的逻辑依赖
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * 页面的具体加载流程
     */
    public abstract void load();

    /**
     * 显示该页面
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * 隐藏该页面
     */
    public void hide() {
        view.setVisibility(View.INVISIBLE);
        visible = false;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Afterwards both fields are null, so show and hide must not be called again and
        // getActivity2 returns null.
        activity = null;
        view = null;
    }

    @Override
    public <T extends BaseResponse> boolean handleVerifyResult(@NonNull HermesRequest<T> request,
                                                               @Nullable SubmitResponse response) {
        return false;
    }

    @Override
    public boolean isPageVisible() {
        return visible;
    }

    @Nullable
    @Override
    public String getPageKey() {
        return null;
    }

    @Override
    public int getPageLevel() {
        // Each instance reports its own hash code as its level rather than a fixed value.
        return hashCode();
    }

    @Nullable
    @Override
    public CustomURI getUri() {
        return null;
    }

    @Override
    public void setUri(@Nullable CustomURI customURI) {
    }

    @Nullable
    @Override
    public Activity getActivity2() {
        return activity;
    }
}
