/*
 * Gates a flow on the user being logged in. Each Request carries a dialog title, a message and an
 * arbitrary value, and the returned Observable emits a Result pairing a success flag with that
 * same value. A logged-in session emits success at once; otherwise a login dialog is shown and its
 * outcome decides what is emitted. The value passes through unchanged, so the next step can go on
 * with whatever the caller attached.
 */
package com.zaldevan.carapp.business.buyextra;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.DialogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class LoginCheckFunc<T> implements
        Func1<LoginCheckFunc.Request<T>, Observable<LoginCheckFunc.Result<T>>> {

    @NonNull
    private Activity activity;

    public LoginCheckFunc(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<Result<T>> call(final Request<T> request) {
        return Observable.create(new Observable.OnSubscribe<Result<T>>() {
            @Override
            public void call(final Subscriber<? super Result<T>> subscriber) {
                // The session is checked at subscription time, not when call() builds the
                // Observable, so a resubscription sees the current login state.
                if (UserSession.getInstance().isLogin()) {
                    subscriber.onNext(new Result<>(true, request.getValue()));
                    subscriber.onCompleted();
                } else {
                    DialogUtil.showLoginDialog(activity, request.getTitle(), request.getMessage(),
                            new LoginDialog.LoginDialogListener() {

                                @Override
                                public void onResult(boolean success) {
                                    // Only a successful login emits here; onResult with false
                                    // emits nothing and does not complete the stream.
                                    if (success) {
                                        subscriber.onNext(new Result<>(success, request.getValue()));
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling still emits, with success false, so subscribers
                                    // must check isSuccess instead of treating any item as a
                                    // login.
                                    subscriber.onNext(new Result<T>(false, request.getValue()));
                                    subscriber.onCompleted();
                                }
                            });
                }
            }
        });
    }

    /**
     * Input to call(): title and message go to the login dialog, and value is copied into the
     * Result.
     */
    public static class Request<T> {
        @Nullable
        private String title;
        @Nullable
        private String message;
        @Nullable
        private T value;

        public Request(String title, String message, @Nullable T value) {
            this.title = title;
            this.message = message;
            this.value = value;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        @Nullable
        public T getValue() {
            return value;
        }
    }

    /**
     * Output item: success is true when the user was already logged in or has just logged in, and
     * false after a cancel.
     */
    public static class Result<T> {
        @Nullable
        private T value;
        private boolean success;

        public Result(boolean success, @Nullable T value) {
            this.value = value;
            this.success = success;
        }

        @Nullable
        public T getValue() {
            return value;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
