/*
 * Abstract contract for a coder. Subclasses must supply encode and decode methods, for strings and
 * for byte arrays, each taking a password. The signature and DSA verification methods are
 * optional, and unless overridden they return null and false, so callers cannot tell them apart
 * from a failed check.
 */
package com.belbevik.phonetoken.utils;

public abstract class AbstractCoder {
    /**
     * 简单加密
     */
    public abstract String simpleEnCode(String src, String password);

    /**
     * 简单解密
     */
    public abstract String simpleDeCode(String dest, String password);

    /**
     * 加密
     */
    public abstract byte[] enCode(byte[] src, byte[] password);

    /**
     * 解密
     */
    public abstract byte[] deCode(byte[] src, byte[] password);

    /**
     * 获取数字签名
     */
    public String digestSignature(String src, String password) {
        return null;
    }

    /**
     * 获取数字签名
     */
    public byte[] digestSignature(byte[] src, byte[] password) {
        return null;
    }

    /**
     * 身份验证
     */
    public boolean verifyWithDSA(byte[] src, String digest, byte[] publicKey) {
        return false;
    }

}
