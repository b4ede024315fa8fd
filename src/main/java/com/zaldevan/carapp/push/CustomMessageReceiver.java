/*
 * Handles push SDK callbacks. A notification click goes to PushHelper for routing, an arrival is
 * logged as an analytics event, and command results drive account registration. A successful
 * register stores the registration id in PushHelper; it then either binds the logged-in user as
 * the push account or, on the main thread, registers the id with an empty account. A later
 * successful set-account registers the id together with that account.
 */
package com.zaldevan.carapp.push;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zaldevan.carapp.data.httpdataCtrl.AccountRegisterCtrl;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ThreadUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class CustomMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushHelper.handleNotificationClick(context, message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        MobclickAgent.onEvent(context, "push_arrive");

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Without an argument list, neither command has a first argument to read, so the result is
        // dropped.
        if (arguments == null) {
            return ;
        }
        if ("register".equals(command)) {
            // Only a result code of 0 is acted on; any other code leaves registrationId as it was.
            if (message.getResultCode() == 0L) {
                PushHelper.registrationId = arguments.get(0);
                if (UserSession.getInstance().isLogin()) {
                    registeRRCAccount();
                } else {
                    ThreadUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountRegisterCtrl.registerAccount(PushHelper.registrationId, "");
                        }
                    });
                }
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L && UserSession.getInstance().isLogin()) {
                final String account = arguments.get(0);
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountRegisterCtrl.registerAccount(PushHelper.registrationId, account);
                    }
                });
            }

        }
    }

    /**
     * Asks the SDK to bind the user id, with the rrc_ prefix, as the device's account. Its
     * set-account result comes back later through onCommandResult.
     */
    private void registeRRCAccount() {
        MiPushClient.setUserAccount(CarApp.getInstance(),
                "rrc_" + UserSession.getInstance().getUserId(), null);
    }

}
