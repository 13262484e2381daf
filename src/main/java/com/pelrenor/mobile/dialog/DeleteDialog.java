/*
 * Asks the user to confirm deleting the account. Confirming shows a progress dialog and passes
 * this object to FirebaseUserManage.delete, and declining posts DELETE_CANCEL through
 * UiMessageUtils. The dialog is itself the ApiCallBack for that delete and the HttpCallBack for
 * the private-key request that follows a successful one. Since the dialog is already dismissed
 * when these callbacks arrive, they work through the Activity kept in activity.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.PrivateKeyResult;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.oversea.FirebaseUserManage;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

public class DeleteDialog extends BaseDialog implements View.OnClickListener, ApiCallBack<String>, HttpCallBack {

    private Button mGood, mThank;
    private Activity activity;

    public DeleteDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_delete_account_tip);
        initVariable();
    }

    private void initVariable() {
        mGood = findViewById(R.id.fun_good);
        mThank = findViewById(R.id.fun_thank);
        mGood.setOnClickListener(this);
        mThank.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fun_good) {
            // Dismissing before delete leaves the progress dialog from DialogHelper as the only
            // thing on screen while the request runs.
            dismiss();
            delete();
        } else if (id == R.id.fun_thank) {
            dismiss();
            UiMessageUtils.getInstance().send(FunCode.DELETE_CANCEL);
        }
    }

    private void delete() {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        FirebaseUserManage.getInstance().delete(this);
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

    /**
     * Only a non-null result writes the private key, guest token and guest device id into
     * BaseInfo. onFailure passes null, so a failed request keeps the earlier values.
     */
    private void privateKeyResult(PrivateKeyResult result) {
        if (result != null) {
            BaseInfo.getInstance().setPrivateKey(result.getPri_k2());
            BaseInfo.getInstance().setGuest_jwt_token(result.getGuest_jwt_token());
            BaseInfo.getInstance().setGuest_device_id(result.getGuest_device_id());
        }
    }

    @Override
    public void onResponse(int type, Object result) {
        // Any type other than Constants.PRIVATE_KEY is ignored.
        if (type == Constants.PRIVATE_KEY) {
            privateKeyResult((PrivateKeyResult) result);
        }
    }

    @Override
    public void onFailure(int type, String result) {
        if (type == Constants.PRIVATE_KEY) {
            privateKeyResult(null);
        }
    }

    @Override
    public void onFinished(int status, String msg) {
        // Only the two delete status codes are handled; any other status changes nothing, progress
        // dialog included.
        if (status == Constants.StatusCode.ACCOUNT_DELETE_SUCCESS) {
            //删除成功
            DialogHelper.hideProgressDialog();
            ToastUtils.toastShow(activity, activity.getString(R.string.fun_delete_success));
            //清空salt
            SPUtil.share("SALT", "");
            LogUtil.i("salt : " + SPUtil.getString("SALT"));
            // The request reports back to onResponse or onFailure on this object. DELETE_SUCCESS
            // is posted right after, without waiting for that answer.
            HttpService.getPrivateKey(this);
            UiMessageUtils.getInstance().send(FunCode.DELETE_SUCCESS);
        } else if (status == Constants.StatusCode.ACCOUNT_DELETE_FAIL) {
            DialogHelper.hideProgressDialog();
            ToastUtils.toastShow(activity, msg);
            UiMessageUtils.getInstance().send(FunCode.DELETE_FAIL);
        }
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }
}
