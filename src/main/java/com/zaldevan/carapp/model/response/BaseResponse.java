/*
 * Common envelope for server responses: a status code and error message, where isSuccess is true
 * only for status 0 (NORMAL). save is an empty hook for subclasses to override. forced_message has
 * no setter here, only a getter.
 */
package com.zaldevan.carapp.model.response;

import com.zaldevan.carapp.annoation.NoProguard;

@NoProguard
public class BaseResponse {
    // 正常
    public static final int NORMAL = 0;
    // 需要获取验证码
    public static final int GETVERIFYCODE = 400;
    // 验证失败
    public static final int VERIFYFAIL = 401;

    public int status;
    public String errmsg;
    private String forced_message;

    public void save() {

    }

    public String getForced_message() {
        return forced_message;
    }

    public boolean isSuccess() {
        return status == NORMAL;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BaseResponse: ");
        sb.append(status);
        sb.append(" ");
        sb.append(errmsg);
        // Gives "BaseResponse: <status> <errmsg>", for example "BaseResponse: 401 null" when
        // errmsg is absent.
        return sb.toString();
    }
}
