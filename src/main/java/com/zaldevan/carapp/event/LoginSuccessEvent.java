package com.zaldevan.carapp.event;

/**
 * 登录成功事件, posted after the session has been updated.
 */
public class LoginSuccessEvent {
}
