/*
 * Shows short messages through one shared Toast, so a new message replaces the text of the current
 * one instead of queueing another.
 */
package com.pelrenor.mobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 弹窗相关
 */

public class ToastUtils {

    private static Toast toast;

    /**
     * 复用同一个Toast显示文本，空文本不显示
     * @param context 上下文
     * @param text 要显示的文本
     */
    public static void toastShow(Context context, String text) {

        if (TextUtils.isEmpty(text)) return;

        if (toast == null) {
            // The application context keeps the cached Toast from holding an Activity; the
            // duration set here stays for all later calls, since setText only changes the text.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * 复用同一个Toast显示字符串资源
     * @param context 上下文
     * @param resId 字符串资源id
     */
    public static void toastShow(Context context, int resId) {

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), context.getString(resId), Toast.LENGTH_LONG);
        } else {
            toast.setText(context.getString(resId));
        }
        toast.show();
    }

}
