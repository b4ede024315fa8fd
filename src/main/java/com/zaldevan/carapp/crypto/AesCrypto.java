/*
 * Symmetric AES encryption keyed by a password string: `encrypt`, `encryptToBytes` and `decrypt`
 * each turn the string into a 128-bit AES key through `generateKey`, then pass the bytes through
 * `crypt`. The key is never stored; it is derived again from the same string on every call.
 * Decryption therefore works only with the same key string used for encryption.
 */
package com.zaldevan.carapp.crypto;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Text is encoded as UTF-8, but the key string uses the platform default charset. The cipher
     * output is Base64 with `NO_WRAP`, so the result has no line breaks.
     */
    public static String encrypt(String data, String key) throws Exception {
        byte[] rawkey = generateKey(key.getBytes());
        return Base64.encodeToString(encryptRaw(data.getBytes("UTF-8"), rawkey), Base64.NO_WRAP);
    }

    /**
     * Same steps as `encrypt`, but returns the raw cipher bytes without Base64.
     */
    public static byte[] encryptToBytes(String data, String key) throws Exception {
        byte[] rawkey = generateKey(key.getBytes());
        return encryptRaw(data.getBytes("UTF-8"), rawkey);
    }

    public static String decrypt(String s, String key) throws Exception {
        // A null or empty input is returned unchanged. Any other input must be Base64 produced by
        // `encrypt` with the same key.
        if (!TextUtils.isEmpty(s)) {
            byte[] rawkey = generateKey(key.getBytes());
            byte[] result = decryptRaw(Base64.decode(s, Base64.NO_WRAP), rawkey);
            s = new String(result, "UTF-8");
        }
        return s;
    }

    private static byte[] encryptRaw(byte[] clear, byte[] key) throws Exception {
        return crypt(clear, key, Cipher.ENCRYPT_MODE);
    }

    private static byte[] decryptRaw(byte[] encrypted, byte[] key) throws Exception {
        return crypt(encrypted, key, Cipher.DECRYPT_MODE);
    }

    private static byte[] crypt(byte[] clear, byte[] key, int mode) throws Exception {
        // A new `Cipher` is made on each call. ECB mode takes no IV, so the same text and key
        // always give the same output.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        cipher.init(mode, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] generateKey(byte[] entryBytes) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        // Picks the SHA1PRNG source by API level. Above 23 it uses the locally defined
        // `CryptoProvider`, from 17 to 23 it uses the provider named "Crypto", and below 17 it
        // uses the default lookup.
        if (Build.VERSION.SDK_INT > 23) {
            sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // The seed is set before `init`. The key depends on the seed, which is what lets `encrypt`
        // and `decrypt` reach the same key from the same string.
        sr.setSeed(entryBytes);
        keyGen.init(128, sr);
        return keyGen.generateKey().getEncoded();
    }

    /**
     * Registers SHA1PRNG under the provider name "Crypto" so `generateKey` can request it directly
     * on newer API levels.
     */
    public static class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
