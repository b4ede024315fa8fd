/*
 * Hosts the login dialog: onCreate reads an optional login_info parcelable from the intent and
 * passes it to DialogUtil.showLoginDialog together with its fromHash.
 */
package com.zaldevan.carapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.ToastUtil;

public class LoginDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginContract.LoginInfo loginInfo = null;
        Intent intent = getIntent();
        // Without the extra, loginInfo stays null and an empty fromHash is passed.
        if (intent != null && intent.hasExtra("login_info")) {
            loginInfo = intent.getParcelableExtra("login_info");
        }

        DialogUtil.showLoginDialog(this, "",
                loginInfo == null ? "" : loginInfo.fromHash, loginInfo,
                new LoginDialog.LoginDialogListener() {
                    @Override
                    public void onResult(boolean success) {
                        // A successful login only shows a toast; in this code only cancelling
                        // closes the activity.
                        if (success) {
                            ToastUtil.showSuccessToast(R.string.common_login_success);
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }
}
