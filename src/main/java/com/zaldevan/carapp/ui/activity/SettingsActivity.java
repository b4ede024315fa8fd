/*
 * onCreate creates the update dialog helper, then fills the switches, version area and logout
 * entry, and registers last for events. The switches write their values to SettingsManager only on
 * user slides. A VersionEvent goes to showNewVersion, the same method used for the version already
 * known at start. onDestroy unregisters from events and detaches the helper before the base
 * teardown.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.update.UpdateManager;
import com.zaldevan.carapp.business.update.dialog.UpdateDialogHelper;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.event.VersionEvent;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.pagetype.PageNames;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.util.DialogUtil;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.VersionUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.switchButton.SwitchButton;

/**
 * 设置页: 消息推送、自动下拉快速选车、小图模式开关, 检查更新(显示已发现的新版本), 退出登录.
 * 开关的值由 SettingsManager 保存.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Receives update-check results for this page; it is detached in onDestroy.
     */
    private UpdateDialogHelper updateListener;
    private TextView newVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Created before initUpdate, whose click handler passes it to checkUpdate.
        updateListener = new UpdateDialogHelper(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.settings_title);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initSwitches();
        initUpdate();
        initLogout();
        // Registered last, once newVersionView is set, since onEventMainThread writes to it.
        EventDispatcher.register(this);
    }

    private void initSwitches() {
        // Each switch starts from the stored setting before its listener is attached, so this
        // initial sync does not write the setting back.
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.setting_push_switch);
        pushSwitch.setCheckedImmediately(SettingsManager.getInstance().isPush());
        pushSwitch.setSlideListener(new SwitchButton.OnSlideListener() {
            @Override
            public void onSwitchOn() {
                // The value is stored directly here; only the small-image switch has to go through
                // a toggle.
                SettingsManager.getInstance().setPush(true);
            }

            @Override
            public void onSwitchOff() {
                SettingsManager.getInstance().setPush(false);
            }
        });

        SwitchButton pullDownSwitch = (SwitchButton) findViewById(R.id.setting_auto_pull_down_switch);
        pullDownSwitch.setCheckedImmediately(SettingsManager.getInstance().isAutoPullDown());
        pullDownSwitch.setSlideListener(new SwitchButton.OnSlideListener() {
            @Override
            public void onSwitchOn() {
                SettingsManager.getInstance().setAutoPullDown(true);
            }

            @Override
            public void onSwitchOff() {
                SettingsManager.getInstance().setAutoPullDown(false);
            }
        });

        // The manager only offers a toggle, so it is flipped only when the switch disagrees with
        // what is shown now.
        SwitchButton smallImageSwitch = (SwitchButton) findViewById(R.id.setting_small_image_switch);
        smallImageSwitch.setCheckedImmediately(SettingsManager.getInstance().isSmallImagePattern());
        smallImageSwitch.setSlideListener(new SwitchButton.OnSlideListener() {
            @Override
            public void onSwitchOn() {
                // With the check, two onSwitchOn calls in a row toggle the mode once instead of
                // flipping it back.
                if (!SettingsManager.getInstance().isSmallImagePattern()) {
                    SettingsManager.getInstance().toggleImagePattern();
                }
            }

            @Override
            public void onSwitchOff() {
                if (SettingsManager.getInstance().isSmallImagePattern()) {
                    SettingsManager.getInstance().toggleImagePattern();
                }
            }
        });
    }

    private void initUpdate() {
        TextView versionView = (TextView) findViewById(R.id.setting_version);
        // The installed version name is filled into the settings_current_version string.
        versionView.setText(getString(R.string.settings_current_version, VersionUtil.getVersionName()));
        newVersionView = (TextView) findViewById(R.id.setting_new_version);
        // Shows a newer version that was already known when the page opened; versions found later
        // arrive through onEventMainThread.
        showNewVersion(UpdateManager.getInstance().getLatestVersion());
        findViewById(R.id.setting_check_update).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // false: the check ignores the interval after a declined update, and tells the
                // user when the installed version is the latest.
                UpdateManager.getInstance().checkUpdate(updateListener, false);
            }
        });
    }

    /**
     * An empty version means no newer version is known, and hides the hint.
     */
    private void showNewVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            newVersionView.setVisibility(View.GONE);
        } else {
            newVersionView.setText(getString(R.string.settings_new_version, version));
            newVersionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives VersionEvent once registered in onCreate and reuses showNewVersion, so an empty
     * version hides the hint again.
     */
    public void onEventMainThread(VersionEvent event) {
        showNewVersion(event.version);
    }

    private void initLogout() {
        final View logoutView = findViewById(R.id.setting_logout);
        // Visibility is set only here and after logout, so logging in while this page is open does
        // not show the entry.
        logoutView.setVisibility(UserSession.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        logoutView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                DialogUtil.showConfirmDialog(SettingsActivity.this, new DialogUtil.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Logout happens only on confirm, after which the entry is hidden.
                        UserSession.getInstance().logout();
                        logoutView.setVisibility(View.GONE);
                    }
                }, getString(R.string.settings_logout_confirm));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops VersionEvent from reaching the views of a page being
        // destroyed.
        EventDispatcher.unregister(this);
        // Detaches the update helper that was handed to checkUpdate.
        updateListener.detach();
        super.onDestroy();
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{PageNames.SETTING_TITLE, PageNames.SETTING_KEY};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SETTING;
    }
}
