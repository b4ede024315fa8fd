/*
 * Plain welcome page bound to the splash_welcome view; it needs no data, so load just marks it
 * ready and the manager always shows it first.
 */
package com.zaldevan.carapp.business.splash.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.model.pagetype.PageId;

/**
 * 基础页展示控制器
 */
public class WelcomeStrategy extends SplashStrategy {
    public WelcomeStrategy(@NonNull Activity activity) {
        super(activity, activity.findViewById(R.id.splash_welcome));
    }

    @Override
    public void load() {
        shown = true;
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SPLASH_WELCOME;
    }

}
