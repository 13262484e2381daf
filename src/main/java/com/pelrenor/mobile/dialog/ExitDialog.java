/*
 * Confirms leaving. The sure button posts FunCode.EXIT_SUCCESS through UiMessageUtils and then
 * closes, while cancel and a touch outside only close the dialog and post nothing.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

/**
 * 退出弹窗
 */
public class ExitDialog extends BaseDialog implements View.OnClickListener {
    private Button mBtnExitCancel;
    private Button mBtnExitSure;

    public ExitDialog(Activity context) {
        super(context,R.style.fun_LoginDialog_red);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are not configured here; the onTouchOutside override below dismisses
        // without posting a message.
        setContentView(R.layout.fun_exit_layout);
        initView();
    }

    protected void initView() {
        mBtnExitSure = findViewById(R.id.fun_exit_sure);
        mBtnExitCancel = findViewById(R.id.fun_exit_cancel);

        mBtnExitSure.setOnClickListener(this);
        mBtnExitCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The message is posted before dismiss, so it goes out on this tap whatever happens when
        // the dialog closes.
        if(view.getId() == R.id.fun_exit_sure){
            UiMessageUtils.getInstance().send(FunCode.EXIT_SUCCESS);
            dismiss();
        }else if(view.getId() == R.id.fun_exit_cancel){
            dismiss();
        }
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }
}
