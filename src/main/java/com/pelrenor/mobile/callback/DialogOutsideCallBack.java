/*
 * Lets a dialog's owner react when the user touches outside it.
 */
package com.pelrenor.mobile.callback;

/**
 * 弹框外监听回调
 */
public interface DialogOutsideCallBack {
    void onTouchOutside();
}
