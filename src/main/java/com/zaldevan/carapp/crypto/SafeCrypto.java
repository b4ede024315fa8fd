/*
 * Wraps the AES helpers so callers get no checked exceptions. On any failure the stack trace is
 * printed and the input string comes back unchanged.
 */
package com.zaldevan.carapp.crypto;

public class SafeCrypto {
    
    /**
     * The caller cannot tell a failed decryption from text that was returned as is.
     */
    public static String decryptSafe(String data, String key) {
        try {
            data = AesCrypto.decrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String encryptSafe(String data, String key) {
        try {
            data = AesCrypto.encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
