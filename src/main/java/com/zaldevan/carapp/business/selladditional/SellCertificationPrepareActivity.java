/*
 * Shows the documents a seller should prepare, the sell hotline, and the booked appointment time
 * and inspection address taken from the Intent. The page can be saved as an image to the album.
 * The first time the page resumes without a signed-in user, it opens a login dialog pre-filled
 * with the passed phone number.
 */
package com.zaldevan.carapp.business.selladditional;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginDialog;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.ScreenshotUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

/**
 * 卖车证件准备页面
 */
public class SellCertificationPrepareActivity extends BaseActivity {
    public static final String EXTRA_APPOINT_TIME = "appoint_time";
    public static final String EXTRA_INSPECT_ADDRESS = "inspect_address";

    @Nullable
    private String mobileNumber;
    private boolean loginRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_certificate_prepared);
        final String phone;

        String footerFormat = getString(R.string.certificate_prepare_footer_tel_format);
        TextView telView = (TextView) findViewById(R.id.sell_car_tel);
        // The hotline shown in the footer is the same number dialed when the footer is tapped.
        phone = PhoneNumberConfig.getInstance().getSellPhone();
        telView.setText(String.format(footerFormat, phone));
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.callPhone(SellCertificationPrepareActivity.this, phone);
            }
        });

        final View containerView = findViewById(R.id.certificate_prepared_container);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtils.logEvent("sell_certification_save");
                // Saves the certificate container view, not the whole screen, as an image in the
                // album.
                ScreenshotUtils.saveViewToAlbum(SellCertificationPrepareActivity.this, containerView);
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The phone number is read with the key that SellAdditionalInfoActivity defines, and it is
        // only used to pre-fill the login dialog.
        if (intent != null && intent.hasExtra(SellAdditionalInfoActivity.EXTRA_MOBILE_NUMBER)) {
            mobileNumber = getIntent().getStringExtra(SellAdditionalInfoActivity.EXTRA_MOBILE_NUMBER);
        }
        // The time and address are filled in only when both extras are present. If either is
        // missing, both views keep their layout text.
        if (intent != null
                && intent.hasExtra(SellCertificationPrepareActivity.EXTRA_APPOINT_TIME)
                && intent.hasExtra(SellCertificationPrepareActivity.EXTRA_INSPECT_ADDRESS)) {
            ((TextView) findViewById(R.id.appoint_time)).setText(intent.getStringExtra(EXTRA_APPOINT_TIME));
            ((TextView) findViewById(R.id.inspect_address)).setText(intent.getStringExtra(EXTRA_INSPECT_ADDRESS));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the foreground. The flag limits the login dialog to one
        // showing per activity instance, even if the user cancels it. A successful login shows the
        // appointment-success toast, and cancelling does nothing.
        if (!loginRequested && !UserSession.getInstance().isLogin()) {
            loginRequested = true;
            DialogUtil.showLoginDialog(this, mobileNumber, "direct_inspect",
                    new LoginDialog.LoginDialogListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                ToastUtil.showToast(R.string.common_appoint_success);
                            }
                        }
                    });
        }
    }

    @Override
    protected String[] getExtraPageNames() {
        // Returns two names for this page, one in Chinese and one in English.
        return new String[]{"卖车证件准备页", "sell_cert_prepare_page"};
    }
}
