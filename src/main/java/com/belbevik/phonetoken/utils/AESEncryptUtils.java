/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 without line breaks. Both directions build the key through getSecretKey, which pads
 * the key string with "0" up to 32 characters, so encrypt and decrypt must be given the same key
 * string. Failures are logged and give a null result rather than an exception.
 */
package com.belbevik.phonetoken.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES算法 工具类
 */
public class AESEncryptUtils {
    private final static String KEY_ALGORITHM = "AES";
    private final static String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String TAG = "11111111";
    private static final String DEFAULT_VALUE = "0";


    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    /**
     * Target key length in characters; a 32-byte key selects AES-256.
     */
    public static final int SECRET_KEY_LENGTH = 32;


    public static String encrypt(String rawData, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(key));
            byte[] srcBytes = rawData.getBytes(CHARSET_UTF8);
            byte[] decodeByte = cipher.doFinal(srcBytes);
            String data = base64Encode(decodeByte);
            return data;
        } catch (Exception e) {
            handleException(e);
        }
        // Reached only after handleException, so callers must handle null.
        return null;
    }

    public static String decrypt(String encryptData, String key) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below also turns
            // into null.
            byte[] srcBytes = base64Decode(encryptData);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(key));
            byte[] decodeByte = cipher.doFinal(srcBytes);
            String data = new String(decodeByte, CHARSET_UTF8);
            return data;
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    public static SecretKeySpec getSecretKey(String key) {
        // Example: key "abc" becomes "abc" followed by 29 "0" characters, 32 bytes in UTF-8. Keys
        // of 32 characters or more are used unchanged, and non-ASCII characters take several bytes
        // each. Any key that is not 16, 24 or 32 bytes makes cipher init throw, so the call
        // returns null.
        key = toMakeKey(key, SECRET_KEY_LENGTH, DEFAULT_VALUE);
        return new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
    }

    /**
     * 通过补位的方式生成指定位数的值
     *
     * @param secreKey 原始值
     * @param strLen   指定值长度
     * @param value    补位的值
     * @return 返回指定值长度的字符串
     */

    private static String toMakeKey(String secreKey, int strLen, String value) {
        int lenght = secreKey.length();
        if (lenght < strLen) {
            int num = strLen - lenght;
            StringBuilder secreKeyBuilder = new StringBuilder();
            secreKeyBuilder.append(secreKey);
            for (int i = 0; i < num; i++) {
                secreKeyBuilder.append(value);
            }
            secreKey = secreKeyBuilder.toString();
        }

        return secreKey;
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    private static void handleException(Exception e) {
        e.printStackTrace();
        Log.e(TAG, TAG + e);
    }
}
