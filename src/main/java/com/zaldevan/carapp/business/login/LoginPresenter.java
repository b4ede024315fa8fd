package com.zaldevan.carapp.business.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.smsverify.SmsVerifyPresenter;
import com.zaldevan.carapp.data.user.ScanRecordRepository;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.LoginSuccessEvent;
import com.zaldevan.carapp.library.ApiCallback;
import com.zaldevan.carapp.library.ApiErrorCodes;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Login presenter for LoginDialog
 */
public class LoginPresenter extends SmsVerifyPresenter {
  /**
   * Key for login info in the saved state bundle
   */
  public static final String LOGIN_INFO_KEY = "login_info";
  private static final String MSG_AUTH_KEY = "msg_auth";

  @Nullable
  private LoginContract.LoginInfo loginInfo;

  @Override
  public void onCodeSent() {
    // The view may be detached by the time the code is sent.
    if (view != null) {
      view.onCodeSent();
    }

  }

  public LoginPresenter(@Nullable LoginContract.LoginInfo loginInfo) {
    this.loginInfo = loginInfo;
  }

  /**
   * Try login with the phone and sms code (submit button or the Done action)
   *
   * However, if phone and sms verifyCode are not valid, will perform nothing
   *
   * @param phone   input phone number
   * @param smsCode input sms verification code
   */
  @Override
  public void submitVerifyCode(final String phone, String smsCode) {
    LogUtil.log("Try login " + phone);

    // Nothing happens unless the view is attached and both the phone number and the code are
    // valid, so a tap with incomplete input does nothing.
    if (isViewAttached() && ValidationUtil.isFourDigits(smsCode)
        && ValidationUtil.isMobileNumber(phone)) {
      Map<String, String> params = new HashMap<>();

      params.put("phone", phone);
      params.put(MSG_AUTH_KEY, smsCode);

      // Set before the request and cleared in both callbacks, whether or not the view is still
      // attached.
      sendInProgress = true;
      view.setSubmitProgressing(true);
      view.setLoading(true);

      ApiUrls.request(ApiUrls.loginUrl,
          params,
          new ApiCallback<LoginRepository.LoginResponse>() {
            @Override
            public void onSuccess(@Nullable LoginRepository.LoginResponse response) {
              super.onSuccess(response);

              sendInProgress = false;
              if (isViewAttached()) {
                view.setSubmitProgressing(false);
                view.clearVerifyCode();
                view.setLoading(false);
              }

              if (response != null && response.isSuccess()) {
                  // The session is updated before LoginSuccessEvent is posted, so receivers
                  // already see the logged-in state. loginInfo travels with it.
                  UserSession.getInstance().updateLoginState(
                      true,
                      response.login_token,
                      response.user_id,
                      phone,
                      loginInfo
                  );

                  // Sync local scan records
                  ScanRecordRepository.getInstance().syncLocalScanRecords();
                  // Notify other part
                  EventDispatcher.post(new LoginSuccessEvent());

                  if (isViewAttached()) {
                    view.onLoginResult(true);
                  }
                } else if (isViewAttached()) {
                  // A wrong verification code gets its own toast; any other failure, including a
                  // null response, gets the generic one.
                  view.onLoginResult(false);

                  if (response != null && response.isVerifyCodeError()) {
                    ToastUtil.showToast(R.string.login_verifycode_error);
                  } else {
                    ToastUtil.showFailToast(R.string.common_login_failed);
                  }
                }
            }

            @Override
            public void onError(@NonNull ApiErrorCodes.RequestError errorCode) {
              super.onError(errorCode);

              sendInProgress = false;
              if (isViewAttached()) {
                view.setSubmitProgressing(false);
                view.clearVerifyCode();
                view.onLoginResult(false);
              }

              // The failure toast appears even if the view was detached meanwhile.
              ToastUtil.showFailToast(R.string.common_login_failed);
            }
          },
          1
      );
    }
  }

  /**
   * Getter of login info
   *
   * @return get login info
   */
  @Nullable
  public LoginContract.LoginInfo onSendFinished() {
    // Despite the name, this only returns the stored login info.
    return loginInfo;
  }

  public void saveState(@NonNull Bundle outState) {
    // Writes the key even when loginInfo is null.
    outState.putParcelable(LOGIN_INFO_KEY, loginInfo);
  }

  public void restoreState(@Nullable Bundle savedState) {
    if (savedState != null && savedState.containsKey(LOGIN_INFO_KEY)) {
      // loginInfo changes only if the key is present. A stored null then clears it.
      loginInfo = (LoginContract.LoginInfo) savedState.get(LOGIN_INFO_KEY);
    }
  }
}
