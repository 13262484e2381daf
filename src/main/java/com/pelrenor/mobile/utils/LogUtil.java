/*
 * Writes log lines at debug, info, warning and error level under one fixed tag.
 */
package com.pelrenor.mobile.utils;

import android.util.Log;

/**
 * 日志输出，统一使用 FUN_100 标签
 */
public class LogUtil {

    private static final String TAG = "FUN_100";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, String detail) {
        // Joins the two parts with one space, and a null part appears as "null".
        Log.w(TAG, msg + " " + detail);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
