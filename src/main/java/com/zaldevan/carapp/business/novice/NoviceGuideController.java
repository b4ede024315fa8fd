/*
 * Singleton that, once scheduled, waits one second on the main thread and, if the user is still
 * not logged in, shows a login dialog over the foreground activity. After a successful login it
 * shows NoviceLoginSuccessDialog, whose recommend button calls back into openGuideWebView. That
 * method routes to an in-app web view of a bundled guide page, with the device uuid added as a
 * query parameter.
 */
package com.zaldevan.carapp.business.novice;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.library.RequestHelper;
import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.view.dialog.CommonDialog;

import java.util.Map;

public class NoviceGuideController {

    private static final String TAG = "NoviceGuideController";

    /**
     * Bundled asset page, loaded from the app's assets rather than over the network.
     */
    private static final String GUIDE_URL = "file:///android_asset/guide/index.html";
    /**
     * Sent as the string "0" in the webview_type query parameter.
     */
    private static final int WEBVIEW_TYPE_NORMAL = 0x00;

    private final int DELAY_MS = 1000;

    /**
     * Set on the first schedule call and never reset, not even by cancel, so the check is posted
     * at most once per instance.
     */
    private boolean scheduled = false;

    private Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            // Returns early if the user logged in during the delay.
            if (UserSession.getInstance().isLogin()) {
                LogUtil.logError(TAG, "Strange thing, new user logged in 1s time");
                return;
            }

            // With no foreground page, or a missing or finishing activity, the task ends without
            // showing anything.
            PageContainer pageContainer = PageLifecycleTracker.getInstance()
                    .getForegroundPage();
            if (pageContainer == null) {
                return;
            }

            final Activity activity = pageContainer.getActivity2();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            DialogUtil.showLoginDialog(activity,
                    null, "index_new_user",
                    new LoginContract.LoginInfo("", "", "index_new_user",
                            LoginContract.LoginInfo.LoginSource.NOVICE_GUIDE_CONTROL_GROUP),
                    new LoginDialog.LoginDialogListener() {
                        @Override
                        public void onResult(boolean success) {
                            // A failed login, or an activity that finished while the dialog was
                            // open, skips the success dialog.
                            if (!success || activity.isFinishing()) {
                                return;
                            }

                            new CommonDialog(activity, R.style.animationTransparentDialog,
                                    new NoviceLoginSuccessDialog()).show();

                            StatisticUtils.logEvent("novice_login_success_dialog_shown");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    };

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded, which happens on
     * the first call here.
     */
    public static NoviceGuideController getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Posts loginCheckTask on the main thread after DELAY_MS (1000 ms); later calls return at once
     * because of scheduled.
     */
    public void schedule() {
        if (scheduled) {
            return;
        }
        scheduled = true;

        ThreadUtil.postToMainThreadDelayed(loginCheckTask, DELAY_MS);
    }

    public void cancel() {
        // Removes the task only if it is still pending; once it has run this has no effect.
        ThreadUtil.removeFromMainThread(loginCheckTask);
    }

    public void openGuideWebView() {
        Map<String, String> params = new ArrayMap<>();
        params.put("uuid", DeviceInfo.getInstance().getUuid());

        String targetUrl = RequestHelper.buildUrl(GUIDE_URL, params);
        Router.getInstance().routeUri(new CustomURI("rrc://webview")
                        .addQueryParam("url", targetUrl)
                        .addQueryParam("webview_type", Integer.toString(WEBVIEW_TYPE_NORMAL)),
                RoutingPolicy.OpenMode.INNER);
    }

    private NoviceGuideController() {

    }

    private static final class InstanceHolder {
        public static final NoviceGuideController INSTANCE = new NoviceGuideController();
    }
}
