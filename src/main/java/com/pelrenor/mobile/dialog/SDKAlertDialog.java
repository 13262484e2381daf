/*
 * Builds and shows a two-button alert with a custom layout and returns the dialog. An empty title,
 * content or confirm text keeps the layout's default. Empty cancel text hides the cancel button
 * and its divider. Each button click is forwarded to its listener with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE; the buttons themselves never close the dialog, so closing is left to the
 * listeners.
 */
package com.pelrenor.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrenor.mobile.utils.ScreenUtils;
import com.dorratia.ninefuncdk.R;

/**
 * 自定义对话框
 *
 */
public class SDKAlertDialog {

    /**
     * Each listener is called without a null check, so every visible button needs a non-null
     * listener.
     */
    public synchronized static AlertDialog showDialog(Context context, String title, String content, String cancle, String sure,
                                                      boolean canceledOnTouchOutside, final DialogInterface.OnClickListener cancleListener, final DialogInterface.OnClickListener sureListener) {
        final AlertDialog dialogFinal = new AlertDialog.Builder(context).create();
        dialogFinal.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The back key cannot cancel the alert.
        dialogFinal.setCancelable(false);
        View view = View.inflate(context, R.layout.fun_alert_dialog, null);
        TextView mTitle = view.findViewById(R.id.tv_alert_title);
        TextView mContent = view.findViewById(R.id.tv_alert_content);
        Button btn_cancle = view.findViewById(R.id.btn_alert_cancel);
        Button btn_ok = view.findViewById(R.id.btn_alert_ok);
        View v_line = view.findViewById(R.id.v_alert_line);
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
        }
        if (TextUtils.isEmpty(cancle)) {
            btn_cancle.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else {
            btn_cancle.setText(cancle);
        }
        if (!TextUtils.isEmpty(sure)) {
            btn_ok.setText(sure);
        }
        btn_cancle.setOnClickListener(new View.OnClickListener() { // 取消
            public void onClick(View v) {
                cancleListener.onClick(dialogFinal, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() { // 确认
            public void onClick(View v) {
                sureListener.onClick(dialogFinal, DialogInterface.BUTTON_POSITIVE);

            }
        });
        dialogFinal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Size and content are applied after show(): AlertDialog installs its own content when
        // first shown, and setContentView then replaces it with the custom view.
        dialogFinal.show();
        WindowManager.LayoutParams layoutParams = dialogFinal.getWindow().getAttributes();
        // The width is 290 dp converted to pixels, and the height follows the content.
        layoutParams.width = ScreenUtils.dip2px(context, 290);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogFinal.getWindow().setLayout(layoutParams.width, layoutParams.height);
        dialogFinal.setContentView(view);
        return dialogFinal;
    }

}
