package com.zaldevan.carapp.data.user;

import android.support.annotation.Nullable;

/**
 * 用户操作（登录、登出等）的返回结果
 *
 */
public class UserOperationResult {
    /**
     * 操作是否成功
     */
    private boolean success = false;

    /**
     * 操作结果的相关信息
     * e.g. "登录成功"
     */
    @Nullable
    private String message;

    /**
     * 该类初始化方法
     * @param success   操作是否成功
     * @param message   操作结果的相关信息
     */
    public UserOperationResult(boolean success, String message) {
        // The message may be null even though the parameter has no annotation; getMessage is
        // marked @Nullable to match.
        this.success = success;
        this.message = message;
    }

    /**
     * 判断操作是否成功
     * @return 操作是否成功
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * 返回操作结果的相关信息
     * @return 操作结果的相关信息
     */
    @Nullable
    public String getMessage() {
        return this.message;
    }
}
