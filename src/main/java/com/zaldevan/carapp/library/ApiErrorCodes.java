package com.zaldevan.carapp.library;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;

/**
 * 接口请求的错误信息.
 */
public class ApiErrorCodes {

    /**
     * 请求错误.
     * <p>
     * 网络或服务器出错时带着 Volley 的错误, 用户取消验证码等本地结束的请求不带.
     * </p>
     */
    public static class RequestError extends Exception {

        @Nullable
        private final VolleyError exception;

        public RequestError() {
            this(null);
        }

        public RequestError(@Nullable VolleyError exception) {
            super(exception);
            this.exception = exception;
        }

        /**
         * @return 引起此错误的 Volley 错误, 其 networkResponse 带着服务器返回的状态码和数据; 没有时为 null.
         */
        @Nullable
        public VolleyError getException() {
            return exception;
        }
    }
}
