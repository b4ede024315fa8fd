/*
 * Hidden debug screen. It shows build, device and channel details, renders a sample HTML string
 * through HtmlSpanner, and lets the home-cache skip be toggled. When DeviceInfo.isSupported() is
 * false, it also reveals a mock switch, a debug float window switch and an API base URL override.
 * onCreate sets the layout first and then calls each init method, and each one looks up its own
 * views. The toggles read and write the SettingsManager singleton rather than activity fields, and
 * URL changes go through ApiUrls.refreshUrls.
 */
package com.zaldevan.carapp.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.channel.reader.ChannelReader;
import com.zaldevan.carapp.PageIdProvider;
import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.detailpage.data.DetailPageLoader;
import com.zaldevan.carapp.library.ApiUrls;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.storage.UrlHelper;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.ChannelUtil;
import com.zaldevan.carapp.util.LocationUtil;
import com.zaldevan.carapp.util.ToastUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.switchButton.SwitchButton;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * 彩蛋页面
 */
public class EggActivity extends BaseActivity {

    /**
     * Kept as a field because the click listener in initHomeCacheSwitch rewrites its text after
     * each toggle.
     */
    private TextView cacheSwitchView;
    /**
     * The base_url rows show one of these two labels, not the actual URL, picked by
     * UrlHelper.USE_TEST_SERVER.
     */
    private static final String testServerLabel = "测试服务器";
    private static final String prodServerLabel = "正式服务器";
    private TextView appInfoView;
    /**
     * Shown instead of a value that is null or empty, so a blank row is not mistaken for a missing
     * line.
     */
    private static final String emptyTextLabel = "空字符串";
    /**
     * Sample markup for HtmlSpanner. It covers a valid image, an image with empty src, an image
     * with an unknown name, font tags with and without a phone attribute, named fonts, alignment
     * tags, nested unordered and ordered lists, a link, underline and strike-through.
     */
    private static final String htmlTestBody =
            "<body><p>测试<font color=\"red\" size=\"20dp\">测试图像<img src=\"logo\"/></font>图像</p>" +
                    "<p>测试无效<font color=\"red\" size=\"20dp\">测试无效图像1<img src=\"\"/></font>图像1</p>" +
                    "<p>测试无效<font color=\"red\" size=\"20dp\">测试无效图像2<img src=\"invalid_res_name\"/></font>图像2</p>" +
                    "<p>测试拨打电话1(使用phone属性): <font color=\"red\" size=\"20dp\" phone=\"18612345678\">使用tel属性</font></p>" +
                    "<p>测试拨打电话2(无效): <font color=\"#F4D03F\" size=\"20dp\">18612345678</font></p>" +
                    "<p>测试拨打电话3(不使用phone属性): <font color=\"red\" size=\"20dp\" phone=\"\">186<font color=\"blue\" size=\"10dp\">1234</font>5678</font></p>" +
                    "<font name=\"Didot-Italic\" size=\"12\"> Using <i>a new font</i>, <b>using its full name (Didot-Italic)</b></font><br/><br/>" +
                    "\n<p><font color=\"#F4D03F\">yellow text<font size=\"12\">font 12</font></font></p><p><center>Centered</center></p><br /><left>Left</left>\n" +
                    "<br /><right>Right</right>\n\n<br /><font name=\"customfont\">This text will be written using a registered font on your parser, allowing to use it specifying a code, instead of its full name.</font>\n" +
                    "\n<p>\n     Lorem ipsum dolor sit amet, consectetur adipiscing elit. Hinc ceteri particulas arripere conati suam quisque videro voluit afferre sententiam. " +
                    "Quae sequuntur igitur? Quid ergo aliud intellegetur nisi uti ne quae pars naturae neglegatur? Unum est sine dolore esse, alterum cum voluptate. Illud dico, ea, quae dicat, praeclare inter se cohaerere. " +
                    "Quis suae urbis conservatorem Codrum, quis Erechthei filias non maxime laudat? Eadem nunc mea adversum te oratio est. Duo Reges: constructio interrete. Haec para/doca illi, nos admirabilia dicamus. " +
                    "Non modo carum sibi quemque, verum etiam vehementer carum esse?\n</p>\n" +
                    "\n<ul>\n   <li>Item</li>\n   <ul>\n      <li>very looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooong Item</li>\n" +
                    "      <ul>\n         <li>very looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooong Item</li>\n" +
                    "         <li>very looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooong Item<br />" +
                    "with a new line inside.....</li>\n      </ul>\n      <ul>\n         <li>Item</li>\n" +
                    "      </ul>\n   </ul>\n   <li>\n      <red>Item</red>\n   </li>\n   <li>Item</li>\n</ul>\n" +
                    "\nand an ordered list\n" +
                    "\n<ol>\n   <li>Item 1</li>\n   <ol>\n      <li>Item 1</li>\n      <ol>\n         <li>Item 1</li>\n" +
                    "      </ol>\n      <ol>\n         <li>Item 1 (New sub list)</li>\n      </ol>\n   </ol>\n   <li>Item 2</li>\n" +
                    "   <li>Item 3</li>\n</ol>\n" +
                    "\n<a href=\"https://github.com/example/GONMarkupParser\"><font color=\"red\">Link example ;)</font></a><u>Underline Text</u>\n<strike>Strike Through Text</strike></body>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById in the init calls below, or those lookups find no
        // views.
        setContentView(R.layout.egg_layout);
        appInfoView = (TextView) findViewById(R.id.app_info);
        // Despite its name, checkNetwork only makes the title bar's return button finish this
        // activity.
        checkNetwork();
        showAppInfo(appInfoView);
        initHomeCacheSwitch();
        initHtmlTest();
        initMockSwitch();
        initDebugFloatWindow();
        initBaseUrlSetting();
        initAppTestHtml();
    }

    private void checkNetwork() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.title_bar));
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EggActivity.this.finish();
            }
        });
    }

    private void initDebugFloatWindow() {
        // The container is made visible only on this branch, and the switch is wired only on it.
        if (!DeviceInfo.getInstance().isSupported()) {
            findViewById(R.id.debug_float_window).setVisibility(View.VISIBLE);
            SwitchButton mockSwitch = ((SwitchButton) findViewById(R.id.debug_float_window_switch));
            // The switch starts from the stored setting. The listener is attached afterwards, so
            // this initial set cannot trigger a write back through it.
            mockSwitch.setCheckedImmediately(SettingsManager.getInstance().isDebugFloatWindow());
            mockSwitch.setSlideListener(new SwitchButton.OnSlideListener() {
                @Override
                public void onSwitchOn() {
                    SettingsManager.getInstance().setDebugFloatWindow(true);
                }

                @Override
                public void onSwitchOff() {
                    SettingsManager.getInstance().setDebugFloatWindow(false);
                }
            });
        }
    }

    private void initMockSwitch() {
        if (!DeviceInfo.getInstance().isSupported()) {
            findViewById(R.id.mock).setVisibility(View.VISIBLE);
            SwitchButton mockSwitch = ((SwitchButton) findViewById(R.id.mock_switch));
            // Same pattern as the float window switch: load the stored mock flag first, then
            // attach the listener that writes changes back.
            mockSwitch.setCheckedImmediately(SettingsManager.getInstance().isMock());
            mockSwitch.setSlideListener(new SwitchButton.OnSlideListener() {
                @Override
                public void onSwitchOn() {
                    SettingsManager.getInstance().setMock(true);
                }

                @Override
                public void onSwitchOff() {
                    SettingsManager.getInstance().setMock(false);
                }
            });
        }
    }

    private void initHomeCacheSwitch() {
        cacheSwitchView = (TextView) findViewById(R.id.home_cache_switch);
        boolean skipCache = SettingsManager.getInstance().isSkipHomeCache();
        // The label reflects the stored flag at screen creation. True shows skip_home_cache.
        cacheSwitchView.setText(skipCache ? R.string.skip_home_cache : R.string.no_skip_home_cache);
        cacheSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag again on every click instead of using the value from setup, so
                // repeated clicks keep flipping the current stored state.
                boolean skipCache = SettingsManager.getInstance().isSkipHomeCache();
                SettingsManager.getInstance().setSkipHomeCache(!skipCache);
                // The label is chosen from the pre-toggle value, so it matches the new state. For
                // example, if skipCache was true, the flag becomes false and the text becomes
                // no_skip_home_cache, mirroring the initial setup.
                cacheSwitchView.setText(skipCache ? R.string.no_skip_home_cache : R.string.skip_home_cache);
                ToastUtil.showToast(R.string.change_skip_home_cache_hint);
            }
        });
    }

    private void initHtmlTest() {
        TextView htmlTest = (TextView) findViewById(R.id.html_test);
        HtmlSpanner parser = new HtmlSpanner();
        // fromHtml turns the markup into spanned text, including the link span from the anchor
        // tag.
        htmlTest.setText(parser.fromHtml(htmlTestBody));
        // Without LinkMovementMethod, the link span in the sample would not respond to taps.
        htmlTest.setMovementMethod(LinkMovementMethod.getInstance());
        // The view's own state is left out of instance saving, since onCreate rebuilds the spanned
        // text anyway.
        htmlTest.setSaveEnabled(false);
    }

    /**
     * Builds one line per item as "label:    value" and sets the whole block at once. Values that
     * can be empty fall back to emptyTextLabel.
     */
    private void showAppInfo(TextView appInfo) {
        StringBuilder builder = new StringBuilder();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        builder.append("isPublish?    " + deviceInfo.isSupported()).append("\n");
        builder.append("packageId:    " + CarApp.getInstance().getPackageName()).append("\n");
        // getChannel is called twice, once for the emptiness test and once for the value.
        builder.append("channel:    " + (TextUtils.isEmpty(ChannelReader.getChannel(CarApp.getInstance()))
                ? emptyTextLabel : ChannelReader.getChannel(CarApp.getInstance()))
        ).append("\n");
        builder.append("fr:    " + (TextUtils.isEmpty(ChannelUtil.getMediumChannel())
                ? emptyTextLabel : ChannelUtil.getMediumChannel())
        ).append("\n");
        String rukouChannel = ChannelUtil.getRukouChannel();
        builder.append("rukou:    " + (TextUtils.isEmpty(rukouChannel) ? emptyTextLabel : rukouChannel)).append("\n");
        String tgAidChannel = ChannelUtil.getTgAidChannel();
        builder.append("tg_aid:    " + (TextUtils.isEmpty(tgAidChannel) ? emptyTextLabel : tgAidChannel)).append("\n");
        // All three URL rows use the same flag, so they always show the same label.
        builder.append("base_url:    " + (UrlHelper.USE_TEST_SERVER ? testServerLabel : prodServerLabel)).append("\n");
        builder.append("m_base_url:    " + (UrlHelper.USE_TEST_SERVER ? testServerLabel : prodServerLabel)).append("\n");
        builder.append("share_url:    " + (UrlHelper.USE_TEST_SERVER ? testServerLabel : prodServerLabel)).append("\n");
        // getCityOrDefault is likewise called twice, and an empty result becomes emptyTextLabel.
        builder.append("city:    " + (TextUtils.isEmpty(LocationUtil.getCityOrDefault())
                ? emptyTextLabel : LocationUtil.getCityOrDefault())
        ).append("\n");
        builder.append("model:    " + deviceInfo.getModel()).append("\n");
        builder.append("android version:    " + deviceInfo.getOsVersion()).append("\n");
        builder.append("build tag:    " + PageIdProvider.getPageId()).append("\n");
        builder.append("UUID:    " + deviceInfo.getUuid()).append("\n");
        // maxAge is printed as its raw value, with no unit conversion.
        builder.append("Detail page data lifetime:    " + DetailPageLoader.maxAge).append("\n");
        appInfo.setText(builder.toString());
    }

    private void initBaseUrlSetting() {
        // Only on this branch is the override panel shown and wired; on the other branch its
        // buttons get no listeners here.
        if (!DeviceInfo.getInstance().isSupported()) {
            findViewById(R.id.api_base_url_setting_container).setVisibility(View.VISIBLE);
            final EditText baseUrlInput = (EditText) findViewById(R.id.base_url_input);
            final View baseUrlGenerate = findViewById(R.id.base_url_generate);
            baseUrlInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Generate is enabled only when the trimmed input is non-empty. For example, "
                    // " leaves it disabled, while " a " enables it.
                    baseUrlGenerate.setEnabled(s.toString().trim().length() > 0);
                }
            });
            baseUrlGenerate.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Passes the trimmed text, then disables Generate until the next edit fires
                    // afterTextChanged and enables it again.
                    ApiUrls.refreshUrls(baseUrlInput.getText().toString().trim());
                    baseUrlGenerate.setEnabled(false);
                }
            });
            // Restore calls the no-argument overload of refreshUrls.
            findViewById(R.id.base_url_restore).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    ApiUrls.refreshUrls();
                    // Re-evaluates Generate from the current input, because an earlier Generate
                    // click may have left it disabled with text still present.
                    baseUrlGenerate.setEnabled(baseUrlInput.getText().toString().trim().length() > 0);
                }
            });
        }
    }

    private void initAppTestHtml() {
        findViewById(R.id.app_test_html).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Router.getInstance().routeUri(new CustomURI("rrc://webview")
                                .addQueryParam("url", ApiUrls.fileUrlPage),
                        RoutingPolicy.OpenMode.INNER
                );
            }
        });
    }

}
