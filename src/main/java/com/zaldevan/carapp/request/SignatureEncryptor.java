/*
 * Adds an encrypted copy of a request's form-encoded parameters under the key "secret". For a post
 * it goes into the request headers; while a URL is built it goes into a separate parameter map.
 * Both paths run only for requests that AuthenticateManager says require auth, and both encode
 * with ParamsEncoder.encodeParams in the request's charset before passing the text to
 * DefaultStringEncryptor.
 */
package com.zaldevan.carapp.request;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.auth.network.AuthenticateManager;
import com.zaldevan.carapp.library.request.DefaultStringEncryptor;
import com.zaldevan.carapp.library.request.StringEncryptor;
import com.zaldevan.carapp.model.response.BaseResponse;
import com.zaldevan.carapp.framework.request.core.HermesRequest;
import com.zaldevan.carapp.util.CollectionUtils;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

public class SignatureEncryptor {
    private static final String SECRET_KEY = "secret";

    @NonNull
    private final StringEncryptor encryptor = new DefaultStringEncryptor();

    public <T extends BaseResponse> void signPost(@NonNull HermesRequest<T> request) {
        AuthenticateManager authenticateManager = AuthenticateManager.getInstance();
        if (authenticateManager.requiresAuth(request)) {
            Map<String, String> headers = request.getHeaders();
            // Encodes the whole parameter map, trailing & included, so the token changes with any
            // parameter and with the map's iteration order.
            final String authToken = encryptor.encrypt(new String(ParamsEncoder.encodeParams(request.getParams(),
                    request.getCharset())));
            LogUtil.logValue(RequestSender.TAG, "Encrypt post params: " + authToken + ", " + request.toString());
            // An existing secret entry in the headers is replaced.
            headers.put(SECRET_KEY, authToken);
        }
    }

    public <T extends BaseResponse> void signUrl(
            @NonNull HermesRequest<T> request, @NonNull Map<String, String> oauthParams) {
        AuthenticateManager authenticateManager = AuthenticateManager.getInstance();
        if (authenticateManager.requiresAuth(request)) {
            Map<String, String> params = request.getParams();
            int method = request.getMethod();
            // For methods other than 0 and 3, or for an empty parameter map, oauthParams is left
            // unchanged.
            if ((method == 0 || method == 3)
                    && !CollectionUtils.isEmpty(params)) {
                // 生成 url 时对方法 0 和 3 的参数签名
                final String authToken = encryptor.encrypt(new String(ParamsEncoder.encodeParams(params,
                        request.getCharset())));
                LogUtil.logValue(RequestSender.TAG, "Encrypt during url generation: " + authToken + ", " + request
                        .toString());
                oauthParams.put(SECRET_KEY, authToken);
            }
        }
    }
}
