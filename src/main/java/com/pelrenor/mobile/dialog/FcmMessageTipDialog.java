/*
 * Shows the fields of a Firebase Cloud Messaging notification as text in a full-screen, centered
 * dialog with a single button. The constructor sets the layout and window flags and stores the
 * notification before onCreate runs. onCreate then finds the views and fills in the text, so the
 * notification must be non-null by the time the dialog is first shown.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.dorratia.ninefuncdk.R;

public class FcmMessageTipDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView mTvMsg;
    private Button mCopyBtn;
    private RemoteMessage.Notification notification;

    public FcmMessageTipDialog(Activity context, RemoteMessage.Notification notification){
        super(context, R.style.login_success_tip_dialog_style);

        // The content view is set in the constructor rather than in onCreate, so the layout is in
        // place before initVariable's findViewById calls.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_fcm_message_tip);
        Window window = getWindow();
        if(window!=null){
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Point realSize = new Point();
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            window.getWindowManager().getDefaultDisplay().getSize(realSize);

            window.setAttributes(window.getAttributes());
            // Centering and full-screen flags are applied only when a window exists; otherwise the
            // dialog keeps the theme's layout.
            window.setGravity(Gravity.CENTER);
        }
        this.mContext = context;
        this.notification = notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initListener();
    }

    private void initListener() {
        mCopyBtn.setOnClickListener(this);
    }

    private void initVariable() {
        mTvMsg = findViewById(R.id.tv);
        mCopyBtn = findViewById(R.id.fun_btn_copy);
        // Each field is concatenated as returned, so a missing value appears as the text "null".
        // Every field after the title starts on its own line.
        String message = "title : " + notification.getTitle() + "\n" +
                " message : " + notification.getBody() + "\n" +
                " tag : " + notification.getTag() + "\n" +
                " imageUrl : " + notification.getImageUrl() + "\n" +
                " icon : " + notification.getIcon() + "\n" +
                " clickAction : " + notification.getClickAction();
        mTvMsg.setText(message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping fun_btn_copy dismisses the dialog; outside touches do not.
        if (id == R.id.fun_btn_copy) {
            dismiss();
        }
    }
}
