/*
 * Builds the login dialog around one of three LoginView variants, picked from the login source and
 * the fullHeight flag, and pairs it with a LoginPresenter. The view's results are turned into
 * LoginDialogListener calls. The constructor chooses the view, creates the presenter and attaches
 * it. onCreate then inflates and binds the view, fills in the phone and titles, and sizes the
 * window. show() logs a stats event and, if the phone is valid, either sends an SMS or focuses the
 * code input. Detaching from the window detaches the presenter again.
 */
package com.zaldevan.carapp.business.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录对话框Dialog的实现，依赖LoginView
 */
public class LoginDialog extends Dialog {

  @Nullable
  private final String description;
  @Nullable
  private final String hint;
  @Nullable
  private final String fromHash;

  /**
   * Not final because the novice source forces it to false, so the novice view always wraps its
   * content.
   */
  private boolean fullHeight;

  public interface LoginDialogListener {
    void onResult(boolean result);

    void onCancel();
  }

  @NonNull
  private final LoginView loginView;

  @NonNull
  private final LoginPresenter presenter;

  /**
   * Stays true until the first show() with a valid phone sends an SMS. Later shows only focus the
   * code input, so reopening the dialog does not request another code.
   */
  private boolean firstShow = true;

  public LoginDialog(
      Activity activity,
      int themeId,
      boolean fullHeight,
      @Nullable String hint,
      @Nullable final LoginDialogListener listener,
      @Nullable String fromHash,
      @Nullable LoginContract.LoginInfo loginInfo) {
    super(activity, themeId);

    this.fullHeight = fullHeight;

    setCanceledOnTouchOutside(false);

    this.fromHash = fromHash;

    // The novice source wins over fullHeight; only non-novice logins can get the full-screen
    // SmsLoginView.
    if (loginInfo != null
        && loginInfo.source == LoginContract.LoginInfo.LoginSource.NOVICE_GUIDE_CONTROL_GROUP) {
      this.loginView = new NoviceLoginView(activity, fromHash, this);
      this.fullHeight = false;
    } else if (this.fullHeight) {
      this.loginView = new SmsLoginView(activity, fromHash, this);
      StatisticUtils.logPageView(new String[]{"\u767b\u5f55\u9875", "login"});
    } else {
      this.loginView = new LoginView(activity, fromHash, this);
    }

    // Initialize presenter with login info and loginView
    presenter = new LoginPresenter(loginInfo == null ?
        new LoginContract.LoginInfo("", "", fromHash) : loginInfo);
    // Attaching here, before onCreate binds any views, lets the views read the presenter's login
    // info while binding.
    loginView.attachPresenter(presenter);
    loginView.setListener(new LoginView.LoginViewListener() {
      @Override
      public void onResult(boolean result) {
        // On failure the dialog stays open so the user can retry; the presenter has already shown
        // the failure toast.
        if (result) {
          dismiss();
          // NOTICE: onResult is invoked before onCancel
          if (listener != null) {
            listener.onResult(true);
            listener.onCancel();
          }

          // A success toast is shown only when no listener is given; callers that pass a listener
          // handle the success themselves.
          if (listener == null) {
            ToastUtil.showSuccessToast(R.string.common_login_success);
          }
        } else {
          if (listener != null) {
            listener.onResult(false);
          }
        }
      }

      @Override
      public void onCancel() {
        dismiss();

        if (listener != null) {
          listener.onCancel();
        }
      }
    });

    this.hint = hint;
    // A null login info gives an empty description, and updateTitles then hides the subtitle.
    this.description = loginInfo == null ? "" : loginInfo.description;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LogUtil.log("Create and show sms verify login dialog");
    // Dialog.show() runs onCreate on its first call, so this inflation and binding happen before
    // show() checks the phone.
    View parent = loginView.createView(LayoutInflater.from(getContext()), null);

    setContentView(parent);
    // 绑定视图
    loginView.bindViews(parent);
    // With a valid phone hint, the check in show() passes, so the first show sends an SMS without
    // any tap.
    loginView.setPhone(hint);
    loginView.updateTitles(description);

    final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

    if (fullHeight) {
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    } else {
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.gravity = Gravity.TOP;
    // Keeps the keyboard open so the phone or code can be typed at once.
    layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

    getWindow().setAttributes(layoutParams);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After this the presenter reports no attached view, so a late API callback does not touch the
    // removed views.
    loginView.detachPresenter();
  }

  @Override
  public void show() {
    super.show();

    Map<String, String> statsParams = new HashMap<String, String>();

    if (!TextUtils.isEmpty(fromHash)) {
      statsParams.put("fh", fromHash);
    }

    StatisticUtils.logEventWithParams("dialog_login_show", statsParams);

    // An invalid or empty phone leaves the user to type it and tap send.
    if (loginView.isPhoneValid()) {
      if (firstShow) {
        loginView.sendSms();
        firstShow = false;
      } else {
        loginView.requestCodeFocus();
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // release() calls the listener's onCancel, which dismisses the dialog and passes the cancel to
    // the outer listener.
    loginView.release();
  }
}
