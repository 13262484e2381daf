/*
 * Makes random codes of letters and digits and checks the syntax of email addresses.
 */
package com.pelrenor.mobile.utils;

import android.util.Patterns;

import java.security.SecureRandom;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Holds 62 characters: lower case, then upper case, then digits. Taking nextInt over its
     * length picks each one with equal chance.
     */
    private static final String CODE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 16 random letters and digits, used as the local salt.
     */
    public static String getRandomCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 邮箱格式是否正确
     */
    public static boolean isEmailLegal(String email) {
        // Null is turned away before matching, because the matcher would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
