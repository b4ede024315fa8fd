/*
 * Connects the shared repository stream to one screen's view. The constructor binds the view
 * hierarchy. subscribe() then listens to the repository, and each emitted info, null included, is
 * passed to the view's bindData(). unsubscribe() stops delivery. Subscribing does not fetch
 * anything; new data arrives only when the repository's refresh() is called elsewhere.
 */
package com.zaldevan.carapp.home.fristpay;

import android.app.Activity;
import android.view.View;

import com.zaldevan.carapp.util.LogUtil;

import rx.Subscriber;
import rx.Subscription;

public class FristPayManager {

    private Subscription subscription;
    private FristPayView infoView;
    private Activity activity;
    protected View rootView;

    public FristPayManager(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        infoView = new FristPayView();
        infoView.bindViews(rootView);
    }

    /**
     * Checks only the activity and root view, not whether a subscription exists.
     */
    public boolean isReady() {
        return activity != null && rootView != null;
    }

    public void subscribe() {
        // The repository backs this with a BehaviorSubject, so a new subscriber gets the last
        // emitted value at once and the view fills before any new fetch.
        subscription = FristPayRepository.getInstance().observeInfo()
                .subscribe(new Subscriber<FristPayInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FristPayInfo info) {
                        LogUtil.log("HomeFristPayManager---HomeFristPayManager-->>>" + info);
                        render(info);
                    }
                });

    }

    private void render(FristPayInfo info) {
        if (infoView != null) {
            infoView.bindData(info);
        }
    }

    public void unsubscribe() {
        // The guard makes a call before subscribe(), or a second call, do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
