/*
 * Signs in, auto-signs in after registration, registers and signs out password accounts through
 * the HTTP service, reporting each outcome to the caller's ApiCallBack. A successful login runs
 * auth, which marks the registration type as "6" and hands a signature built from the login reply
 * to LoginControl. It then stores the account and password in shared preferences under FUN_ACCOUNT
 * and FUN_PWD, and logout blanks those same two keys. Each public method shows a progress dialog
 * first, but only register hides it here.
 */
package com.pelrenor.mobile.oversea.login;

import android.app.Activity;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.LoginReturn;
import com.pelrenor.mobile.bean.RegisterModel;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

public class AccountLogin {
    private static AccountLogin mInstance;

    private AccountLogin() {
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static AccountLogin getInstance() {
        if (mInstance == null) {
            mInstance = new AccountLogin();
        }

        return mInstance;
    }

    public void loginAccount(Activity activity,final String account,final String pwd, final ApiCallBack<String> apiCallBack) {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.login(account, pwd, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                // The HTTP layer hands back the login reply as a LoginReturn, so it is cast
                // directly.
                LoginReturn loginReturn = (LoginReturn) data;
                if (loginReturn.getRet() == 1) {
                    // Only this path stores the login reply as the session object;
                    // Reg2LoginAccount skips this step.
                    BaseInfo.getInstance().setSessionObj(loginReturn);
                    //认证
                    auth(loginReturn.getOpenid(),loginReturn.getEmail(),loginReturn.getTrue_name(),loginReturn.getSessionid());
                    //保存账号密码
                    SPUtil.share("FUN_ACCOUNT",account);
                    // The password is saved as given, so a later sign-in can reuse both stored
                    // values.
                    SPUtil.share("FUN_PWD",pwd);
                    // Success carries an empty message.
                    apiCallBack.onFinished(Constants.StatusCode.SUCCESS, "");
                } else {
                    // 112
                    if (loginReturn.getMsg() != null) {
                        // A failed ret passes the server's message through, or an empty string
                        // when the server sent none.
                        apiCallBack.onFinished(Constants.StatusCode.FAIL,loginReturn.getMsg());
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.FAIL, "");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                apiCallBack.onFinished(Constants.StatusCode.FAIL, message);
            }
        });
    }

    /**
     * 注册后自动登录
     * */
    public void Reg2LoginAccount(Activity activity,final String account,final String pwd, final ApiCallBack<String> apiCallBack) {
        // Same flow as loginAccount, but it leaves the session object untouched and reports
        // LOGIN_DIALOG_DISMISS instead of SUCCESS on success.
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.login(account, pwd, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                LoginReturn loginReturn = (LoginReturn) data;
                if (loginReturn.getRet() == 1) {
                    //认证
                    auth(loginReturn.getOpenid(),loginReturn.getEmail(),loginReturn.getTrue_name(),loginReturn.getSessionid());
                    //保存账号密码
                    SPUtil.share("FUN_ACCOUNT",account);
                    SPUtil.share("FUN_PWD",pwd);
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_DIALOG_DISMISS, "");
                } else {
                    // 112
                    if (loginReturn.getMsg() != null) {
                        apiCallBack.onFinished(Constants.StatusCode.FAIL,loginReturn.getMsg());
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.FAIL, "");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                apiCallBack.onFinished(Constants.StatusCode.FAIL, message);
            }
        });
    }

    /**
     * Overwrites the saved credentials with empty strings rather than removing the keys.
     */
    public void logout() {
        SPUtil.share("FUN_ACCOUNT", "");
        SPUtil.share("FUN_PWD", "");
    }

    public void register(Activity activity, String accountName, String pwd, final ApiCallBack<RegisterModel> funcallback) {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.register(accountName, pwd, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                // The dialog is hidden before the reply is checked, so it closes on success and on
                // a server-side failure alike.
                DialogHelper.hideProgressDialog();
                RegisterModel registerModel = (RegisterModel) data;

                // Success is read from ret when it is 1, otherwise from the error field. For
                // example, ret 0 with error 1 gives 1 and counts as success, while ret 0 with
                // error 5 gives 5 and counts as failure.
                int ret = registerModel.getRet() == 1 ? registerModel.getRet() : registerModel.getError();
                if (ret == 1) {
                    ToastUtils.toastShow(FunSDK.getInstance().getApplication(),
                            R.string.fun_register_success);
                    funcallback.onFinished(Constants.StatusCode.SUCCESS,registerModel);
                } else {
                    // The caller toasts the server's message.
                    funcallback.onFinished(Constants.StatusCode.FAIL,registerModel);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport failure has no server model, so one is built with ret 0 and the
                // failure message, letting the caller read both outcomes the same way.
                RegisterModel registerModel = new RegisterModel();
                registerModel.setRet(0);
                registerModel.setMsg(message);
                funcallback.onFinished(Constants.StatusCode.FAIL,registerModel);
            }
        });
    }

    /**
     * Sets registration type "6" before the signature is built, then authenticates with the
     * reply's true_name as the account name.
     */
    public void auth(String id,String email,String accountName,String SessionId) {
        BaseInfo.getInstance().setRegType("6");
        String signature = LoginControl.getInstance().getEmailLoginParam(id,email,accountName,"6",SessionId);
        //trueName是用户名
        LoginControl.getInstance().auth(accountName, signature);
    }


}
