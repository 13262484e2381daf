/*
 * Lets a dialog subclass decide what happens when the user touches outside it, instead of the
 * platform cancelling the dialog. onTouchEvent catches the outside touch and calls the
 * onTouchOutside callback, and isOutOfBounds measures the touch against the window's decor view.
 */
package com.pelrenor.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelrenor.mobile.callback.DialogOutsideCallBack;

/**
 * SDK 弹窗基类：点击弹窗外区域时交给 onTouchOutside 处理
 */
public abstract class BaseDialog extends Dialog implements DialogOutsideCallBack {

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * A touch that ends outside the dialog goes to onTouchOutside instead of the platform's
     * cancel-on-touch-outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE covers touches on other windows, and an ACTION_UP out of bounds covers
        // the dimmed area. Returning true before calling super keeps Dialog's own
        // cancel-on-outside-touch from running too.
        if (isShowing() && (event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_UP && isOutOfBounds(event)))) {
            onTouchOutside();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The slop widens the edges. With a slop of 16 and a width of 800, x = 810 still counts as
     * inside, while x = 817 or x = -17 counts as outside.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
