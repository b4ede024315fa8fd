/*
 * RSA encryption and decryption with one fixed X.509-encoded public key. Both directions split the
 * input into fixed-size chunks and run each chunk through its own `doFinal`, then join the outputs
 * in order. The result is exchanged as Base64 text.
 */
package com.zaldevan.carapp.crypto;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RsaCrypto {

    /**
     * 117 is 128 minus the 11 bytes PKCS#1 v1.5 padding adds. This lets each plain chunk fit one
     * 128-byte cipher block.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * Decoded once when the class loads, and parsed into a key again on every `getCipher` call.
     */
    private static final byte[] PUBLIC_KEY = Base64.decode(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9ltA72pI2Iaf7d2dwHniCnne5qBM/W9bLwxyhzgnpKOFZu9"
                    + "PnIdOlRBaKnMQH9turfr0f3b1XMW/P+X8JIQHs3CIlKzdQleb+dfWJwUj9bae3ermB+nVZLSO3GKVT+MRMUUGS"
                    + "+wTvh+XBen1kvh8z86DcKCdkh/TJE0TA9LdXKwIDAQAB", Base64.DEFAULT);

    /**
     * An empty string gives an empty byte array, so no chunk is encrypted and the result is an
     * empty string.
     */
    public static String encrypt(@NonNull String data) throws Exception {
        return Base64.encodeToString(crypt(data.getBytes("UTF-8"), Cipher.ENCRYPT_MODE),
                Base64.NO_WRAP);
    }

    public static String decrypt(@NonNull String data) throws Exception {
        // `Base64.DEFAULT` also accepts input that contains line breaks.
        byte[] resultBytes = crypt(Base64.decode(data, Base64.DEFAULT), Cipher.DECRYPT_MODE);
        return new String(resultBytes, "UTF-8");
    }

    /**
     * mode 只能为加密或解密
     */
    private static byte[] crypt(@NonNull byte[] data, int mode) throws Exception {
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            throw new Exception("非法mode：" + mode);
        }
        List<byte[]> resultDatas = new ArrayList<>();
        int writePos = 0;
        int block = 0;
        // One `Cipher` serves every chunk. Each `doFinal` resets it, so chunks are processed
        // independently.
        Cipher cipher = getCipher(mode);

        if (mode == Cipher.ENCRYPT_MODE) {
            block = MAX_ENCRYPT_BLOCK;
        } else if (mode == Cipher.DECRYPT_MODE) {
            block = MAX_DECRYPT_BLOCK;
        }

        byte[] encryptedBlock = new byte[block];
        // Example: 300 input bytes when encrypting. `readPos` takes the values 0, 117 and 234. At
        // 234 only 66 bytes remain, so the last chunk is 66 bytes, giving three results.
        for (int readPos = 0; readPos < data.length; readPos += block) {
            // A fresh, shorter buffer is needed because `doFinal` processes the whole array. A
            // reused 117-byte buffer would still hold bytes from the previous chunk.
            if (block > data.length - readPos) {
                block = data.length - readPos;
                encryptedBlock = new byte[block];
            }
            System.arraycopy(data, readPos, encryptedBlock, 0, block);
            byte[] resultData = cipher.doFinal(encryptedBlock);
            resultDatas.add(resultData);
            writePos += resultData.length;
        }

        // Sized to the total of all chunk outputs, gathered in `writePos` during the first loop.
        byte[] result = new byte[writePos];

        writePos = 0;
        // Copies the chunk results back to back, in reading order.
        for (int i = 0; i < resultDatas.size(); i++) {
            byte[] encryptedData = resultDatas.get(i);
            System.arraycopy(encryptedData, 0, result, writePos, encryptedData.length);
            writePos += encryptedData.length;
        }
        return result;
    }

    private static Cipher getCipher(int mode) throws Exception {
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            throw new Exception("非法mode：" + mode);
        }
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(PUBLIC_KEY);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // The public key is used for both modes.
        cipher.init(mode, publicKey);
        return cipher;
    }
}
