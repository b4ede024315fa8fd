/*
 * Renders the login header of the mine page in two states, swapping between a phone-number entry
 * form and a logged-in panel with the phone number and a coupon count. Both the keyboard GO action
 * and the login button go through submitLogin, which validates the number before asking the
 * presenter to log in. Taps on setting, feedback and coupons also go straight to the presenter.
 * bindData receives a ListingDraft whose getSelected, getBrand and getMaxYear values are used as
 * the login flag, the phone number and the coupon count, and isLoginState remembers the last bound
 * state.
 */
package com.zaldevan.carapp.business.mine;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.common.PresenterViewHolder;
import com.zaldevan.carapp.business.listing.ListingDraft;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.util.ValidationUtil;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 登录Holder.
 */
public class MineLoginHolder extends PresenterViewHolder {

    private final View unLoginView;

    private final View loginView;

    private final TextView couponsText;

    private final TextView phoneNumberText;

    private final EditText phoneInput;

    /**
     * Resolved once per holder from the application singleton, and formatted in bindLoginState
     * with the coupon count as its only argument.
     */
    private final String couponPattern = CarApp.getInstance().getString(R.string.mine_coupon_patten);

    /**
     * Starts false, so a first bind in the logged-out state does not clear the input, while a
     * first bind as logged in does.
     */
    private boolean isLoginState;

    public MineLoginHolder(View itemView, @NonNull MineContract.Presenter presenter) {
        super(itemView, presenter);

        Resources resources = itemView.getResources();
        // Overriding getIntrinsicHeight to return 0 stops the bitmap from setting the view's
        // minimum height, so the header is sized by its content and the image is stretched to fit
        // it.
        itemView.setBackgroundDrawable(
                new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.mine_personal_bg)) {
                    @Override
                    public int getIntrinsicHeight() {
                        return 0;
                    }
                });
        unLoginView = itemView.findViewById(R.id.un_login);
        loginView = itemView.findViewById(R.id.mine_login);
        couponsText = (TextView) itemView.findViewById(R.id.mine_coupons);
        phoneNumberText = (TextView) itemView.findViewById(R.id.phone_number);

        phoneInput = (EditText) itemView.findViewById(R.id.personal_phone_input);
        phoneInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only IME_ACTION_GO is consumed by returning true; any other editor
                        // action returns false and keeps the default keyboard handling.
                        boolean result = false;
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            submitLogin();
                            result = true;
                        }
                        return result;
                    }
                });
        itemView.findViewById(R.id.login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitLogin();
            }
        });
        itemView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("mine_setting");
                ((MineContract.Presenter) MineLoginHolder.this.presenter).openSetting();
            }
        });
        itemView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtils.logEvent("mine_setting_feedback");
                ((MineContract.Presenter) MineLoginHolder.this.presenter).openFeedback();
            }
        });

        couponsText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StatisticUtils.logEvent("mine_coupon");
                ((MineContract.Presenter) MineLoginHolder.this.presenter).openRoute("rrc://user/coupons");
            }
        });
    }

    /**
     * The click is logged first, so the event is counted even when validation fails. An empty
     * input, or one that ValidationUtil.isMobileNumber rejects, shows a toast instead of calling
     * login.
     */
    private void submitLogin() {
        StatisticUtils.logEvent("mine_login_click");
        Editable phone = phoneInput.getText();
        if (!TextUtils.isEmpty(phone) && ValidationUtil.isMobileNumber(phone.toString())) {
            ((MineContract.Presenter) presenter).login(phone.toString());
        } else {
            ToastUtil.showToast(DisplayUtils.getString(R.string.login_check_phone_number_error_notice));
        }
    }

    @Override
    public void bindData(Object data) {
        bindUser((ListingDraft) data);
    }

    public void bindUser(@Nullable ListingDraft draft) {
        // A null draft changes nothing, so the views keep whatever state the previous bind set.
        if (draft != null) {
            bindLoginState(draft.getSelected(), draft.getBrand(), draft.getMaxYear());
        }
    }

    private void bindLoginState(
            boolean isLoggedIn,
            @Nullable String phoneNumber,
            int couponCount) {
        // The input is cleared only on a transition, for example from logged out to logged in, so
        // rebinding in the same state keeps a partly typed number.
        if (isLoginState != isLoggedIn) {
            isLoginState = isLoggedIn;
            phoneInput.setText(null);
        }
        if (isLoggedIn) {
            unLoginView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            phoneNumberText.setText(phoneNumber);
            // Only the logged-in branch writes the phone and coupon text; the logged-out branch
            // just swaps visibility.
            couponsText.setText(String.format(couponPattern, couponCount));
        } else {
            unLoginView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }
    }
}
