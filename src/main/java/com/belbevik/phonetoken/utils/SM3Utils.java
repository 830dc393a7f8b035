package com.belbevik.phonetoken.utils;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3 摘要工具类
 */
public class SM3Utils {

    public SM3Utils() {
    }

    /**
     * SM3 加密
     *
     * @param srcData 加密数据
     */
    public static String encrypt(byte[] srcData) {
        // Lowercase hex of the 32-byte SM3 digest, which is 64 characters.
        return Utils.getHexString(encryptInner(srcData), false);
    }

    /**
     * SM3 加密
     *
     * @param srcData   加密数据
     * @param upperCase 大小写转换
     */
    public static String encrypt(byte[] srcData, boolean upperCase) {
        return Utils.getHexString(encryptInner(srcData), upperCase);
    }

    /**
     * SM3 加密
     *
     * @param srcData 加密数据
     */
    private static byte[] encryptInner(byte[] srcData) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(srcData, 0, srcData.length);
        // SM3 output is always 256 bits, so the buffer is 32 bytes.
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

}
