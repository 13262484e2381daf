package com.pelrenor.mobile.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载框，可在任意线程显示与隐藏
 */
public class DialogHelper {

    /**
     * Only one dialog exists at a time. It is read and written only inside runOnMainThread, so
     * always on the main thread.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Shows the progress dialog over the activity with the message; if it is already showing
     * there, only the message changes.
     */
    public static void showProgressDialog(final Activity activity, final String message) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog made for another activity cannot show over this one, so it is closed
                // and a new one is made for this activity.
                if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != activity) {
                    dismiss();
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setOwnerActivity(activity);
                    // Back and outside touches do not close it; only hideProgressDialog or a
                    // switch to another activity does.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
                mProgressDialog.setMessage(message);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    public static void hideProgressDialog() {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * A dialog whose activity is already destroyed went with its window, so it is only dropped.
     */
    private static void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && !mProgressDialog.getOwnerActivity().isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }
}
