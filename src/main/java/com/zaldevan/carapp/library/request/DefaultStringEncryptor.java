/*
 * Signs a parameter string with HMAC-SHA256, keyed by the secret token AuthenticateManager holds,
 * and returns the digest as lowercase hex, or an empty string while there is no token yet.
 */
package com.zaldevan.carapp.library.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.auth.network.AuthenticateManager;

import java.security.GeneralSecurityException;
import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用服务器下发的 secret token 对参数串做 HmacSHA256, 结果为小写十六进制.
 * <p>
 * 还没有 token 时结果为空串: 这样的请求会被 AuthenticateManager 挂起, 拿到 token 后以新的签名重发.
 * </p>
 */
public class DefaultStringEncryptor implements StringEncryptor {

    private static final String ALGORITHM = "HmacSHA256";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @NonNull
    @Override
    public String encrypt(@NonNull String text) {
        // The token is read again on each call, so a token that arrives later is used from the
        // next encrypt on.
        String secretToken = AuthenticateManager.getInstance().getSecretToken();
        if (TextUtils.isEmpty(secretToken)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secretToken.getBytes(UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(text.getBytes(UTF_8));
            // Each byte becomes two hex digits, high nibble first; masking with 0xf drops the sign
            // of negative bytes, so a byte of -1 gives "ff".
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is always available on Android
            throw new IllegalStateException(e);
        }
    }
}
