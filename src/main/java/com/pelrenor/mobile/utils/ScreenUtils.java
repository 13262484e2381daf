/*
 * Reads screen and window sizes in pixels from display metrics and converts dp values to pixels.
 */
package com.pelrenor.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.pelrenor.mobile.base.FunSDK;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the activity's visible area, without the system bars.
     */
    public static int getScreenContentHeight(Activity activity) {
        Rect rect = new Rect();
        // The visible frame leaves out the status bar and any covered area such as the soft
        // keyboard, so the result shrinks while the keyboard is open.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Resolution of the screen as "width*height" in pixels, e.g. "1080*1920".
     */
    public static String getScreenResolution() {
        // Uses the SDK's application, so FunSDK must already hold it.
        DisplayMetrics metrics = FunSDK.getInstance().getApplication().getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
