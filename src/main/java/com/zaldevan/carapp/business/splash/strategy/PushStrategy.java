/*
 * Shows a pushed promo image supplied by the singleton splash manager in the splash package. load
 * subscribes to that manager's bitmap observable, and each emitted bitmap goes to showPushImage.
 * That method rechecks eligibility, inflates the stub, decrements the notice times and binds the
 * image and skip button, and only then sets shown. Once the SplashUI reports onShow, a private
 * timer of the manager's duration in seconds routes to the main page and finishes, as does the
 * skip button, while tapping the image may open a web page instead. release and finishSplash both
 * cancel that timer.
 */
package com.zaldevan.carapp.business.splash.strategy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.splash.view.SplashSkipButton;
import com.zaldevan.carapp.business.splash.view.SplashUI;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.infoc.EventTracker;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;

/**
 * 推送页展示控制类
 */
public class PushStrategy extends SplashStrategy {
    @Nullable
    private Subscription subscription;

    public PushStrategy(@NonNull Activity activity) {
        super(activity, activity.findViewById(R.id.splash_push_stub));
    }

    @Override
    public void load() {
        subscription = com.zaldevan.carapp.splash.SplashManager.getInstance()
                .loadBitmapObservable()
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        // nothing to do
                    }

                    // Errors leave shown false, so the splash manager's timeout falls back to the
                    // main page.
                    @Override
                    public void onError(Throwable e) {
                        // nothing to do
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        showPushImage(bitmap);
                    }
                });
    }

    private void showPushImage(Bitmap bitmap) {
        // Checked again because the bitmap arrives later than the check made in start, and the
        // conditions may have changed.
        if (!com.zaldevan.carapp.splash.SplashManager.getInstance().shouldShow()) {
            LogUtil.log("Context changed and shouldn't show push splash.");
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtil.log("Splash image is invalid! hide");
            return;
        }

        if (view instanceof ViewStub) {
            view = ((ViewStub) view).inflate();
        }
        // The push layout's root must be a SplashUI, since its listener drives the countdown; any
        // other root throws.
        if (!(view instanceof SplashUI)) {
            throw new RuntimeException("SplashManager only support SplashUI!");
        }
        SplashUI ui = (SplashUI) view;
        final SplashSkipButton skipButton = (SplashSkipButton) ui.findViewById(R.id.splash_push_skip);
        ImageView imageView = (ImageView) ui.findViewById(R.id.splash_push_board);

        // Runs once for each image that passes the checks, before the page is actually made
        // visible.
        com.zaldevan.carapp.splash.SplashManager.getInstance().decrementNoticeTimes();

        ui.setListener(new SplashUI.Listener() {
            @Override
            public void onShow() {
                int delay = com.zaldevan.carapp.splash.SplashManager.getInstance().getDuration();
                ThreadUtil.removeFromMainThread(timeoutRunnable);
                // Duration is in seconds: a duration of 3 posts the timer 3000 ms ahead, and the
                // removal before it keeps only one timer pending.
                ThreadUtil.postToMainThreadDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(delay));
                skipButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        StatisticUtils.logEvent("push_splash_skip");
                        skipButton.setVisibility(View.INVISIBLE);
                        Router.getInstance().routeUri(new CustomURI("rrc://main"), RoutingPolicy.OpenMode.INNER);
                        finishSplash();
                    }
                });
                skipButton.setDuration(delay);
                skipButton.startCountDown();
            }
        });

        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                com.zaldevan.carapp.splash.SplashManager manager = com.zaldevan.carapp.splash.SplashManager.getInstance();
                final String openUrl = manager.getOpenUrl();

                Map<String, String> eventMap = new ArrayMap<>();
                eventMap.put("isAd", String.valueOf(manager.isAdSplash()));
                eventMap.put("title", manager.getTitle());
                eventMap.put("activity_id", manager.getSplashId());
                eventMap.put("pic_src", manager.getImageUrl());
                eventMap.put("url", openUrl);
                StatisticUtils.logEventWithParams("push_splash_click", eventMap);
                // An empty url or "#" makes the tap only log the event, leaving the splash on
                // screen until the timer fires or the user skips.
                if (!TextUtils.isEmpty(openUrl) && !TextUtils.equals(openUrl, "#")) {
                    Router.getInstance().routeUri(new CustomURI("rrc://webview")
                                    .addQueryParam("url", openUrl)
                                    .addQueryParam("webview_from", "SPLASH")
                                    .addQueryParam("rebase_home", "1"),
                            RoutingPolicy.OpenMode.INNER);
                    finishSplash();
                }
            }
        });
        // Set last, so the page counts as ready only after every view is bound.
        shown = true;
        new EventTracker("page_view").put("page_name", "闪屏页").put("u", "push_splash").send();
    }

    @Override
    public void release() {
        super.release();
        // The subscription is dropped first, and the timer is removed as well so it cannot route
        // after teardown.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
        ThreadUtil.removeFromMainThread(timeoutRunnable);
    }

    private void finishSplash() {
        // Removing the timer first stops it from routing to the main page a second time after a
        // skip or an image tap has already closed the splash.
        ThreadUtil.removeFromMainThread(timeoutRunnable);
        activity.finish();
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SPLASH_PUSH;
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Router.getInstance().routeUri(new CustomURI("rrc://main"), RoutingPolicy.OpenMode.INNER);
            finishSplash();
        }
    };
}
