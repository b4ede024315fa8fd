/*
 * LoginView whose only change is the title area: onPostBind fills the title container with the
 * novice layout and renders an HTML tip string in it.
 */
package com.zaldevan.carapp.business.login;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.util.DisplayUtils;

/**
 * 新手引导的登录View,只修改了title的显示
 */

public class NoviceLoginView extends LoginView {
  public NoviceLoginView(
      @NonNull Activity activity,
      @Nullable String fromHash,
      @NonNull LoginDialog loginDialog) {
    super(activity, fromHash, loginDialog);
  }

  /**
   * Does not set LoginView's private titleView and subTitleView, so they stay null and
   * updateTitles leaves this novice title untouched.
   */
  @Override
  public void onPostBind(@NonNull View view) {
    ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.info_submit_title_container);

    viewGroup.removeAllViews();
    LayoutInflater.from(activity).inflate(R.layout.login_title_novice, viewGroup);
    viewGroup.setVisibility(View.VISIBLE);

    TextView titleView = (TextView) viewGroup.findViewById(R.id.login_title_novice_tip);

    // Html.fromHtml turns the string's markup into styled text for the TextView.
    titleView.setText(Html.fromHtml(DisplayUtils.getString(R.string.login_title_novice_tip)));
  }
}
