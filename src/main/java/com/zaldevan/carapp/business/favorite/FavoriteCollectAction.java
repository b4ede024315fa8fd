/*
 * Runs one favorite toggle for one car, asking the user to log in first when needed. execute()
 * calls collect() at once for a logged-in user; otherwise it shows the login dialog and calls
 * collect() only after a successful login. If the user is not logged in and the activity is
 * finishing, nothing happens. collect() picks add or remove from the current favorite state and
 * shows a failure toast when the network is down. It calls the optional Callback only when the
 * FavoriteManager call returns true.
 */
package com.zaldevan.carapp.business.favorite;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.favorite.bookmark.BookmarkSource;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.data.favorite.FavoriteManager;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.ToastUtil;

/**
 * 车源收藏动作
 */
public class FavoriteCollectAction {
    @NonNull
    private Activity activity;
    @Nullable
    private Callback callback;
    @NonNull
    private BookmarkSource bookmarkSource;
    @NonNull
    private String carId;
    @NonNull
    private LoginContract.LoginInfo.LoginSource loginScene;

    /**
     * 构造函数
     *
     * @param activity       页面
     * @param callback       回调
     * @param bookmarkSource 详细的页面定义
     * @param carId          车源id
     * @param loginScene     登陆场景
     */
    public FavoriteCollectAction(@NonNull Activity activity,
                                 @Nullable Callback callback,
                                 @NonNull BookmarkSource bookmarkSource,
                                 @NonNull String carId,
                                 @Nullable LoginContract.LoginInfo.LoginSource loginScene) {
        this.activity = activity;
        this.callback = callback;
        this.bookmarkSource = bookmarkSource;
        this.carId = carId;
        // A null scene falls back to LoginSource.DEFAULT, so loginScene is never null after
        // construction.
        if (loginScene == null) {
            this.loginScene = LoginContract.LoginInfo.LoginSource.DEFAULT;
        } else {
            this.loginScene = loginScene;
        }
    }

    /**
     * 执行收藏动作
     */
    @UiThread
    public void execute() {
        if (UserSession.getInstance().isLogin()) {
            // 已经登陆
            collect(bookmarkSource, carId, callback);
        } else if (!activity.isFinishing()) {
            // The dialog uses the source's page title and bookmark event name; the notice text
            // comes from resources.
            DialogUtil.showLoginDialog(activity, "", bookmarkSource.pageTitle,
                    new LoginContract.LoginInfo(activity.getString(R.string.login_fav_notice),
                            "", bookmarkSource.bookmarkEventName,
                            loginScene),
                    new LoginDialog.LoginDialogListener() {
                        @Override
                        public void onResult(boolean result) {
                            // 登陆成功，执行收藏/取消收藏动作
                            if (result) {
                                // collect() reads the favorite state again, so the direction
                                // reflects any change made during login.
                                collect(bookmarkSource, carId, callback);
                            }
                        }

                        // Cancelling drops the toggle, and the callback never runs.
                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * 执行收藏/取消收藏
     *
     * @param source   源
     * @param carId    车源id
     * @param callback 回调
     */
    private void collect(BookmarkSource source, String carId, Callback callback) {
        final FavoriteManager favoriteManager = FavoriteManager.getInstance();
        // Decides the direction: true means remove.
        boolean isFav = favoriteManager.isFavorite(carId);
        // 检查网络
        if (!ImageUrlUtil.isNetworkAvailable()) {
            // The toast names the direction that would have been tried; no store call is made and
            // the callback is not run.
            ToastUtil.showFailToast(
                    isFav ? R.string.uncollect_fail : R.string.collect_fail);
        } else if ((isFav ? favoriteManager.removeFavorite(
                // 执行收藏/取消收藏
                source, carId, bookmarkSource.pageName)
                : favoriteManager.addFavorite(source, carId, bookmarkSource.pageName)) &&
                // 执行回调
                callback != null) {
            // Reached only when the add or remove call returned true and a callback was given; a
            // false result gets no toast here.
            callback.onSuccess();
        }
    }

    /**
     * 收藏操作结束回调
     */
    public interface Callback {
        /**
         * Called synchronously from collect() with no arguments, so callers that need the new
         * state keep the prior state themselves.
         */
        void onSuccess();
    }
}
