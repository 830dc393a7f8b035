package com.belbevik.phonetoken.utils;

public class Utils {

    /**
     * Two hex digits per byte, lowercase unless upperCase is set.
     */
    public static String getHexString(byte[] bytes, boolean upperCase) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
