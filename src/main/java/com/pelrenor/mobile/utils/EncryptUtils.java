package com.pelrenor.mobile.utils;

/**
 * 加密工具
 */
public class EncryptUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 upper-case hex digits.
     */
    public static String md5(String data) {
        // Same digest as MD5Util.getMD5String; only the case of the hex letters differs.
        return MD5Util.getMD5String(data).toUpperCase();
    }
}
