/*
 * Authority-level node for 'login' that shows a dialog-style login Activity when the request comes
 * from inside the app. It builds LoginInfo from the URI and may replace its description with a
 * fixed title chosen by the redirect URI's first path segment. It then starts the Activity from
 * the application object and calls Router.routeNext.
 */
package com.zaldevan.carapp.route.policy.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.login.LoginContract;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.RouteRequest;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.AuthorityRoutingPolicy;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.LoginDialogActivity;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;

/**
 * Description: 路由到登陆页面, 可控制登陆页面内的显示信息, 注意登陆是在dialog里面的
 */
public class LoginRoutingPolicy extends AuthorityRoutingPolicy {

    public LoginRoutingPolicy() {
        this("");
    }

    private LoginRoutingPolicy(String authority) {
        super(authority);
    }

    @Override
    public boolean route(CustomURI uri, RouteRequest request) {
        LogUtil.logValue("UsedCarLog_route", "Route to login Activity: " + request.toString());

        // Requests from any other source, such as PUSH, open nothing but still return true, so
        // routing stops here either way.
        if (request.getSource() == RoutingPolicy.OpenMode.INNER) {
            LoginContract.LoginInfo loginInfo = new LoginContract.LoginInfo(uri);

            // 如果url path中有,先看特殊网页的标题
            final String loginTitle = getLoginTitle(loginInfo.getRedirectUri());

            // The description is replaced only when a title was found; otherwise LoginInfo's own
            // description is left untouched.
            if (!TextUtils.isEmpty(loginTitle)) {
                loginInfo.setDescription(loginTitle);
            }

            final Intent startIntent = new Intent();
            // The application object serves as the context here, not an Activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK, set below, to start an Activity from a non-Activity
            // context.
            startIntent.setClass(CarApp.getInstance(),
                    LoginDialogActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // LoginInfo goes into the Intent as an extra object, so its type must be one putExtra
            // accepts, such as Parcelable or Serializable.
            startIntent.putExtra("login_info", loginInfo);

            CarApp.getInstance().startActivity(startIntent);
            LogUtil.logValue("UsedCarLog_route",
                    "Show login activity, the redirectUri is " + loginInfo.redirectUri);

            // routeNext is called as soon as the Activity has been requested, not after the user
            // has logged in.
            Router.getInstance().routeNext();
        }
        return true;
    }

    /**
     * 获取登陆页面的标题描述
     *
     * @param uri 目的地uri
     * @return 返回登陆页面需要的描述, 在不特定的情况下为null
     */
    @Nullable
    private String getLoginTitle(@Nullable CustomURI uri) {
        // Null means no special title. It is returned for a null URI, an empty first segment, or
        // any segment other than '/comparisons'.
        String title = null;
        if (uri != null) {
            String path = uri.getPathSegment(0);
            LogUtil.logValue("UsedCarLog_route", "Try to Get login title: " + path);
            if (!TextUtils.isEmpty(path)) {
                switch (path) {
                    // The case label includes the leading slash, so the first segment must be
                    // exactly '/comparisons'.
                    case "/comparisons":
                        title = DisplayUtils.getString(R.string.compare_login_title);
                        LogUtil.logValue("UsedCarLog_route",
                                "Get login title: " + path + "->" + title);
                        break;
                }
            }
        }
        return title;
    }

    @Override
    public String[] getPaths() {
        return new String[]{"login"};
    }
}
