/*
 * SMS login view for the dialog, built on BaseSmsVerifyView. It inflates the dialog layout and
 * swaps the title container for the common title layout. It wires the close, terms, send-SMS and
 * submit buttons to stats events and presenter calls. Results go to a LoginViewListener, and after
 * a successful login the stored redirect URI is routed. The second send button and its divider
 * appear only once onCodeSent has run twice. The two subclasses reuse this flow with other layouts
 * and titles.
 */
package com.zaldevan.carapp.business.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.smsverify.BaseSmsVerifyView;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Login view for LoginDialog
 */
public class LoginView extends BaseSmsVerifyView<LoginPresenter> {

  private TextView titleView;
  private TextView subTitleView;
  private View sendSmsButton2;
  private View smsDivider;

  @Nullable
  private LoginViewListener listener;

  /**
   * Counts onCodeSent calls, starting at zero; SmsLoginView uses the same counter for its own send
   * button.
   */
  public AtomicInteger readyCount = new AtomicInteger(0);
  @Nullable
  private LoginDialog dialog;

  /**
   * Listener of login view events
   */
  public interface LoginViewListener {
    /**
     * Callback on cancel
     */
    void onCancel();

    /**
     * Callback on login result
     *
     * @param result result of login
     */
    void onResult(boolean result);
  }

  public LoginView(@NonNull Activity activity, @Nullable String fromHash,
                   @Nullable LoginDialog dialog) {
    super(activity, fromHash);

    this.dialog = dialog;
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.info_submit_login_dialog, container, false);
  }

  @Override
  protected void onPreBind(View parent) {
    // Closing only logs and notifies the listener; the dialog dismisses itself through its
    // onCancel.
    parent.findViewById(R.id.info_submit_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticUtils.logEventWithParams("dialog_login_close", getStatsParams());
        release();
      }
    });

    parent.findViewById(R.id.info_submit_service_terms).setOnClickListener(
        new NoDoubleClickListener() {
          @Override
          protected void onSingleClick(View view) {
            StatisticUtils.logEvent("login_service_item");
            Router.getInstance().routeUri(
                new CustomURI("rrc://webview")
                    .addQueryParam("url", "http://m.carsite.example/privacy?"),
                RoutingPolicy.OpenMode.INNER
            );
          }
        });
  }

  @Override
  public void onPostBind(@NonNull View view) {
    ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.info_submit_title_container);

    // Clearing first keeps a second bind from stacking another title layout into the container.
    viewGroup.removeAllViews();
    LayoutInflater.from(activity).inflate(R.layout.login_title_common, viewGroup);
    viewGroup.setVisibility(View.VISIBLE);
    titleView = (TextView) viewGroup.findViewById(R.id.info_submit_title);
    subTitleView = (TextView) viewGroup.findViewById(R.id.info_submit_sub_title);
  }

  @Override
  protected void onViewsBound(View parent) {
    sendSmsButton2 = parent.findViewById(R.id.info_send_phone_sms);
    smsDivider = parent.findViewById(R.id.info_sms_verify_divider);

    sendSmsButton2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StatisticUtils.logEventWithParams("dialog_login_send_phone_sms", getStatsParams());

        // Only a non-empty, valid mobile number reaches the presenter. The button then stays
        // disabled until onCodeSent enables it again from its second call on.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText()) &&
            ValidationUtil.isMobileNumber(phoneInput.getText().toString())) {
          presenter.verifyPhone(phoneInput.getText().toString());
          sendSmsButton2.setEnabled(false);
        }
      }
    });
  }

  @Override
  public void bindViews(View parent) {
    super.bindViews(parent);

    // setOnClickListener replaces any click listener the base class may have set on submitButton.
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticUtils.logEventWithParams("dialog_login_submit", getStatsParams());
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(submitButton.getWindowToken(), 0, null);

        // submitVerifyCode validates the input itself, so a click with bad input only logs the event
        // and hides the keyboard.
        presenter.submitVerifyCode(phoneInput.getText().toString(), verifyCodeInput.getText()
            .toString());
      }
    });
  }

  /**
   * Does not dismiss anything itself; closing is left to the listener, which for LoginDialog
   * dismisses the dialog.
   */
  @Override
  protected void release() {
    if (listener != null) {
      listener.onCancel();
    }
  }

  public void updateTitles(@Nullable String description) {
    if (titleView != null) {
      // An empty phone input gives the login-now title; a filled one gives the key-notice title.
      // If phoneInput is null, the key-notice title is used.
      titleView.setText(
          DisplayUtils.getString((phoneInput != null && TextUtils.isEmpty(phoneInput.getText())) ?
              R.string.login_login_now : R.string.login_key_notice)
      );
    }

    if (subTitleView != null) {
      subTitleView.setText(description);
      // A null or empty description hides the subtitle rather than showing a blank line.
      subTitleView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * The presenter's loading calls have no effect in this view.
   */
  @Override
  public void setLoading(boolean loading) {
    // Do nothing
  }

  public void setListener(LoginViewListener listener) {
    this.listener = listener;
  }

  @Override
  public void onLoginResult(boolean result) {
    // With no listener set, nothing happens, not even the redirect.
    if (listener != null) {
      listener.onResult(result);

      if (result) {
        LoginContract.LoginInfo loginInfo = presenter.onSendFinished();

        // Routing runs after listener.onResult, which in LoginDialog has already dismissed the
        // dialog. An empty redirect URI, the default for a missing one, skips routing.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.redirectUri)) {
          Router.getInstance().routeString(loginInfo.redirectUri, RoutingPolicy.OpenMode.INNER);
        }
      }
    }
  }

  @Override
  public void onCodeSent() {
    int readySend = readyCount.incrementAndGet();

    // Example: the first call raises the count to 1 and changes nothing; the second raises it to 2
    // and shows and enables the button.
    if (readySend >= 2) {
      sendSmsButton2.setVisibility(View.VISIBLE);
      sendSmsButton2.setEnabled(true);

      smsDivider.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showDialog() {
    // The dialog may be null, and then show and hide requests are ignored.
    if (dialog != null) {
      dialog.show();
    }
  }

  @Override
  public void hideDialog() {
    if (dialog != null) {
      dialog.hide();
    }
  }
}
