package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.splash.SplashManager;
import com.zaldevan.carapp.model.pagetype.PageId;

/**
 * 启动页: 显示欢迎页、导购页或推送页, 超时后由 SplashManager 打开首页并关闭本页
 */
public class SplashActivity extends BaseActivity {

    private SplashManager splashManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The strategies look their views up in this layout, so it must be set before start.
        setContentView(R.layout.activity_splash);
        splashManager = new SplashManager(this);
        splashManager.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown runs only while the page is in front, and restarts when it comes back.
        splashManager.scheduleTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashManager.cancelTimeout();
    }

    @Override
    protected void onDestroy() {
        splashManager.onDestroy();
        super.onDestroy();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        // Before the welcome page is shown the manager has no page yet.
        PageId pageId = splashManager == null ? null : splashManager.getPageType();
        return pageId == null ? PageId.DEFAULT_ACTIVITY : pageId;
    }
}
