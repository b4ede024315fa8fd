/*
 * Carries out one compare add or remove for a single car, making sure the user is logged in first.
 * execute() toggles at once when a session exists. Otherwise it shows a login dialog and toggles
 * only after a successful login; cancelling or failing to log in does nothing. toggleCompare reads
 * the current state, needs the network, and calls the repository's remove or add for the given
 * source. The optional callback fires only when that call returns true.
 */
package com.zaldevan.carapp.carlistpage.compare;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository;
import com.zaldevan.carapp.business.compare.data.CompareDataRepository.CompareSource;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.ImageUrlUtil;
import com.zaldevan.carapp.util.ToastUtil;

public class CompareLoginAction {
    @NonNull
    private Activity activity;
    @NonNull
    private String carId;
    @Nullable
    private CompareCallback callback;
    @NonNull
    private CompareSource source;
    @NonNull
    private String pageName;

    /**
     * All arguments are kept until execute() runs, possibly much later, from the login dialog's
     * result.
     */
    public CompareLoginAction(@NonNull Activity activity, @Nullable final CompareCallback callback,
                              @NonNull final CompareSource source, @NonNull String carId, @NonNull String pageName) {
        this.activity = activity;
        this.callback = callback;
        this.source = source;
        this.carId = carId;
        this.pageName = pageName;
    }

    @UiThread
    public void execute() {
        if (UserSession.getInstance().isLogin()) {
            //用户已经登录，直接进行对比
            toggleCompare(source, carId, callback);
        } else {
            // No dialog is shown on a finishing activity; the compare request is dropped silently.
            if (activity.isFinishing()) {
                return;
            }
            //未登录时先弹出登录框
            DialogUtil.showLoginDialog(activity, "", pageName, new LoginContract.LoginInfo(
                    activity.getString(R.string.compare_login_title), "", "compare",
                    LoginContract.LoginInfo.LoginSource.DEFAULT), new LoginDialog.LoginDialogListener() {
                @Override
                public void onResult(boolean loginSuccess) {
                    //用户登录成功后再进行对比
                    if (loginSuccess) {
                        // The captured source, car id and callback are reused, so the toggle
                        // matches what was asked before login.
                        toggleCompare(source, carId, callback);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void toggleCompare(CompareSource source, String carId, CompareCallback callback) {
        final CompareDataRepository repository = CompareDataRepository.getInstance();

        //记录当前的对比状态
        final boolean isCompared = repository.isCompared(carId);
        // Stays false when offline, so the callback is skipped and callers do not animate.
        boolean isFinish = false;
        if (!ImageUrlUtil.isNetworkAvailable()) {
            //添加/删除操作需要网络
            ToastUtil.showFailToast(isCompared ? R.string.remove_compare_fail_hint : R.string.add_compare_fail_hint);
        } else {
            //添加对比或取消对比
            isFinish = isCompared ? repository.removeCompareCar(source, carId) :
                    repository.addCompareCar(source, carId);
        }
        // A null callback is allowed; only the repository change happens.
        if (isFinish && callback != null) {
            callback.onComplete();
        }
    }

    public interface CompareCallback {
        void onComplete();
    }
}
