/*
 * Shows the app icon with a send button, and when it closes it sends the star score stored under
 * GOOGLE_SCORE_STARS through HttpService.feedBack. Sending happens inside dismiss, so the send
 * button, the back key and a touch outside all report the score the same way.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.SPUtil;
import com.dorratia.ninefuncdk.R;

public class FeedBackDialog extends BaseDialog implements View.OnClickListener {
    private ImageView mIcon;
    private Button mSend;
    private Activity mContext;

    public FeedBackDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_feedback);
        initVariable();
    }

    private void initVariable() {
        mIcon = findViewById(R.id.iv_feedback_icon);
        mSend = findViewById(R.id.send);

        mIcon.setImageDrawable(AppUtils.getAppIcon());
        mSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The button only dismisses; the score is sent by the dismiss override.
        if (view.getId() == R.id.send) {
            dismiss();
        }
    }

    private void send() {
        // The score is read when send runs, not when the dialog opens, so a value stored while it
        // is open is the one reported.
        HttpService.feedBack(SPUtil.getInt("GOOGLE_SCORE_STARS"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Only a showing dialog sends the score, then resets it to 0, so the back key's cancel and
        // the dismiss after it send once, and a later rating does not repeat this one.
        if (isShowing()) {
            send();
            SPUtil.share("GOOGLE_SCORE_STARS", 0);
        }
        super.dismiss();
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }
}
