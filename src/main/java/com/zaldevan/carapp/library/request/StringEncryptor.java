package com.zaldevan.carapp.library.request;

import android.support.annotation.NonNull;

/**
 * 把请求参数串加密成可以放进 header 和 url 参数的字符串.
 */
public interface StringEncryptor {

    @NonNull
    String encrypt(@NonNull String text);
}
