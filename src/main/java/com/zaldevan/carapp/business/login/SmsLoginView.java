/*
 * Full-screen login view that LoginDialog uses when fullHeight is set and the source is not
 * novice. It uses the full login layout, with a title bar whose back button cancels. The subtitle
 * comes from the presenter's login info, and the terms link opens WebviewActivity directly. Its
 * send-SMS button stays enabled after a tap, and the dialog show and hide hooks do nothing.
 */
package com.zaldevan.carapp.business.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.ui.activity.WebviewActivity;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.TitleBar;

/**
 * 全屏登录使用的LoginView
 */
public class SmsLoginView extends LoginView {
  private View sendSmsButton3;

  public SmsLoginView(@NonNull Activity activity, @Nullable String fromHash, @Nullable
  LoginDialog loginDialog) {
    super(activity, fromHash, loginDialog);
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.login, container, false);
  }


  @Override
  protected void onPreBind(View parent) {
    final TitleBar infoTitleBar = (TitleBar) parent.findViewById(R.id.title_bar);

    infoTitleBar.setReturnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticUtils.logEventWithParams("dialog_login_close", getStatsParams());
        release();
      }
    });
  }

  @Override
  public void onPostBind(@NonNull View view) {
    // Relies on the presenter being attached already; LoginDialog attaches it in its constructor,
    // before onCreate binds views.
    LoginContract.LoginInfo loginInfo = presenter.onSendFinished();

    // An empty description keeps the layout's own subtitle text. Because this overrides
    // onPostBind, the title fields that updateTitles uses stay null, so LoginDialog's updateTitles
    // call changes nothing here.
    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.description)) {
      TextView titleTextView = (TextView) view.findViewById(R.id.info_submit_sub_title);

      titleTextView.setText(loginInfo.description);
    }
  }

  @Override
  protected void onViewsBound(View parent) {
    sendSmsButton3 = parent.findViewById(R.id.info_send_phone_sms);

    // Unlike LoginView, the button is not disabled after a send.
    sendSmsButton3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StatisticUtils.logEventWithParams("dialog_login_send_phone_sms", getStatsParams());

        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText()) &&
            ValidationUtil.isMobileNumber(phoneInput.getText().toString())) {
          presenter.verifyPhone(phoneInput.getText().toString());
        }
      }
    });
  }

  @Override
  public void bindViews(View parent) {
    super.bindViews(parent);

    TextView loginServiceTermTextView = (TextView) parent.findViewById(R.id.login_service_term_tv);

    loginServiceTermTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticUtils.logEvent("login_service_item");
        // A finishing activity starts no web page, so the tap then only logs the event.
        if (!activity.isFinishing()) {
          Intent intent = new Intent(activity, WebviewActivity.class);
          intent.putExtra("url", "http://m.carsite.example/privacy?");
          intent.putExtra("webview_tel", PhoneNumberConfig.getInstance().getBuyPhone());
          activity.startActivity(intent);
        }
      }
    });

    // LinkMovementMethod lets links inside the term text react to taps.
    loginServiceTermTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onCodeSent() {
    int readySend = readyCount.incrementAndGet();

    // From the second code-sent call on, the button is shown and focus moves to the code input; no
    // divider is involved here.
    if (readySend >= 2) {
      sendSmsButton3.setVisibility(View.VISIBLE);
      requestCodeFocus();
    }
  }

  /**
   * The presenter's show and hide requests are ignored in the full-screen variant.
   */
  @Override
  public void showDialog() {
    // None.
  }

  @Override
  public void hideDialog() {
    // None.
  }
}
