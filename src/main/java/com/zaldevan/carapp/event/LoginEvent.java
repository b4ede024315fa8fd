package com.zaldevan.carapp.event;

import com.zaldevan.carapp.business.login.LoginContract;

/**
 * 登录状态变化事件: isLogin is the new state, loginInfo tells where the login started (null when
 * the change did not come from a login dialog, e.g. a logout).
 */
public class LoginEvent {
    public boolean isLogin;
    public LoginContract.LoginInfo loginInfo;

    public LoginEvent(boolean isLogin, LoginContract.LoginInfo loginInfo) {
        this.isLogin = isLogin;
        this.loginInfo = loginInfo;
    }
}
