/*
 * Stores and reads single int, long, String and boolean values by key in one private
 * SharedPreferences file, looked up through the FunSDK application on every call so no Context is
 * passed in. Each writer saves one value synchronously, and each reader returns a fixed default
 * when the key is absent.
 */
package com.pelrenor.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrenor.mobile.base.FunSDK;

/**
 * sp相关操作
 */
public class SPUtil {

    /**
     * Name of the preferences file every method opens; all keys share this one namespace, so
     * writing the same key with a second type replaces the earlier value.
     */
    private static final String FFFSDK_XML = "fffsdk.xml";

    public static void share(String key, int val) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, val);
        // commit() writes to disk before returning and blocks the calling thread; its boolean
        // result is discarded, so a failed write goes unnoticed.
        editor.commit();
    }

    public static void share(String key, long val) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public static void share(String key, String val) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getString(String key) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static int getInt(String key) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        // Reading a key that was stored under another type, such as a String, throws
        // ClassCastException instead of returning 0.
        return sp.getInt(key, 0);
    }

    public static long getLong(String key) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    public static void share(String key, boolean val) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static Boolean getBoolean(String key) {
        SharedPreferences sp = FunSDK.getInstance().getApplication().getSharedPreferences(FFFSDK_XML, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

}
