/*
 * Sends an API request described by a VerifyCodeRequest and handles a verification-code step
 * before the response is passed on. observe() returns an Observable that captures its subscriber
 * when subscribed, and starts the request at once. A response flagged as needing verification or
 * as failing it goes to the view callback with its image and is held back; any other response
 * triggers onPassed and is handed to the captured subscriber, which is then completed. submitCode
 * and resetCode re-send with or without the verify_code parameter. cancel and unsubscribe drop
 * both the network subscription and the captured subscriber.
 */
package com.zaldevan.carapp.guide.verify;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.ctrl.gsonmodel.SubmitResponse;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.listpage.ModelMarker;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * 验证码请求
 * @param <T>
 */
public class VerifyCodePresenter<T extends SubmitResponse> implements ModelMarker {

    @Nullable
    private VerifyCodeCallback view;
    /**
     * Starts as an empty subscription so the first unsubscribe in requestVerify has something to
     * act on.
     */
    private Subscription subscription = Subscriptions.empty();
    @Nullable
    private Subscriber subscriber = rx.observers.Subscribers.empty();
    @NonNull
    private final VerifyCodeRequest request;

    public VerifyCodePresenter(@NonNull VerifyCodeRequest request) {
        this.request = request;
    }

    public void setView(@Nullable VerifyCodeCallback view) {
        this.view = view;
    }

    // 带上验证码重新发送
    public void submitCode(String val) {
        // Putting the same key again replaces the previous code, so only the latest code is sent.
        request.putParam("verify_code", val);
        requestVerify();
    }

    // 取消发送
    public void cancel () {
        // The downstream subscriber is completed before it is dropped, so whoever subscribed to
        // observe() sees the stream end.
        if ((subscriber != null) && (!subscriber.isUnsubscribed())) {
            subscriber.onCompleted();
        }
        unsubscribe();
    }

    // 去掉验证码，重新发送
    public void resetCode() {
        request.removeParam("verify_code");
        requestVerify();
    }

    private void requestVerify() {
        if (subscriber != null) {
            // Cancels any request still in flight, so only the newest response reaches the view
            // and the subscriber.
            subscription.unsubscribe();
            subscription = ApiUrls.<T>observe(
                    request.getName(),
                    request.getParams(),
                    request.getSessionId(),
                    request.getRequestType(),
                    request.getResponseType())
                    .filter(new Func1<T, Boolean>() {
                        @Override
                        public Boolean call(T responseData) {
                            // Responses that need a code or failed one stop here, and the view
                            // shows the returned image; with no view set, even these responses
                            // pass the filter.
                            if (view != null && responseData != null
                                    && (responseData.needVerify() || responseData.verifyFail())) {
                                if (responseData.needVerify()) {
                                    view.onVerifyRequired(responseData.getImage());
                                } else {
                                    view.onVerifyFailed(responseData.getImage());
                                }
                                // Returning false keeps this response from reaching onNext, so the
                                // caller waits until a later request passes.
                                return false;
                            } else {
                                if (view != null) {
                                    view.onPassed();
                                }
                                return true;
                            }
                        }
                    }).subscribe(new Subscriber<T>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Network and parsing errors go to the captured subscriber instead of
                            // being swallowed.
                            if (subscriber != null) {
                                subscriber.onError(throwable);
                            }
                        }

                        @Override
                        public void onNext(T responseData) {
                            handleResponse(responseData);
                        }

                        public void handleResponse(T responseData) {
                            if (subscriber != null) {
                                subscriber.onNext(responseData);
                                // Completes right after the first passing response, so each
                                // observe() yields at most one result.
                                subscriber.onCompleted();
                            }
                        }
                    });
        }
    }

    public void unsubscribe() {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Once this is null, requestVerify does nothing and responses already in flight are not
        // forwarded.
        subscriber = null;
    }

    public Observable<T> observe() {
        // 接收从网络上回来的Request Data。
        Observable<T> delegate = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // Only the most recent subscriber is kept; a second subscription replaces the
                // first.
                VerifyCodePresenter.this.subscriber = subscriber;
            }
        }).onTerminateDetach();
        // The request starts here, not on subscription; the captured subscriber is set only when
        // the returned Observable is subscribed.
        requestVerify();
        return delegate;
    }

    public interface VerifyCodeCallback {

        void onPassed();

        void onVerifyFailed(String imageUrl);

        void onVerifyRequired(String imageUrl);
    }

}
