/*
 * Asks the user to confirm unbinding a login provider. Cancel, back and outside touch only close
 * the dialog. Confirm closes it and reports UN_BIND_CONFIRM with the constructor's providerId
 * through apiCallBack.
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

/**
 * 解绑提示
 *
 */

public class UnBindTipDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private Button mConfirm;
    private Button mCancel;
    /**
     * Called only on confirm and without a null check, so it must be non-null whenever confirm can
     * be tapped.
     */
    private ApiCallBack<String> apiCallBack;
    /**
     * Returned unchanged in the confirm callback, which tells the caller which provider was
     * confirmed.
     */
    private String providerId;

    public UnBindTipDialog(Activity context, ApiCallBack<String> apiCallBack, String providerId) {
        super(context, R.style.fun_LoginDialog_red);
        this.mContext = context;
        this.apiCallBack = apiCallBack;
        this.providerId = providerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_un_bind_layout);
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
        } else if (id == R.id.fun_btn_confirm) {
            // Dismisses before the callback, so the tip is already closing when the caller acts.
            dismiss();
            apiCallBack.onFinished(Constants.StatusCode.UN_BIND_CONFIRM, providerId);
        }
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

    @Override
    public void onTouchOutside() {
        dismiss();
    }
}
