/*
 * Asks whether to bind an email and reports the answer through the ApiCallBack given at
 * construction, which may be null. Both buttons dismiss first and then call the callback with an
 * empty message. Cancel reports SUCCESS, while confirm reports FAIL and then opens FloatMenuDialog
 * with 2.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.dorratia.ninefuncdk.R;

public class BindingEmailTipDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private Button mConfirm, mCancel;
    private ApiCallBack<String> apiCallBack;

    public BindingEmailTipDialog(Activity context, ApiCallBack<String> apiCallBack) {
        super(context, R.style.fun_LoginDialog_red);
        this.mContext = context;
        this.apiCallBack = apiCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_bind_email_tip_layout);
        initVariable();
    }

    private void initVariable() {
        mConfirm = findViewById(R.id.fun_btn_confirm);
        mCancel = findViewById(R.id.fun_btn_cancel);
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fun_btn_cancel) {
            dismiss();
            if (apiCallBack != null) {
                apiCallBack.onFinished(Constants.StatusCode.SUCCESS, "");
            }
        } else if (id == R.id.fun_btn_confirm) {
            dismiss();
            if (apiCallBack != null) {
                apiCallBack.onFinished(Constants.StatusCode.FAIL, "");
            }
            // FloatMenuDialog opens only after the callback has run, using the Activity kept in
            // mContext.
            new FloatMenuDialog(mContext, 2).show();
        }
    }

    /**
     * BaseDialog's outside-touch hook closes the dialog without calling apiCallBack, so in that
     * case the caller gets no answer. The back key below behaves the same way.
     */
    @Override
    public void onTouchOutside() {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
