package com.pelrenor.mobile.oversea.login;

import android.app.Activity;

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
            public void onResponse(int i, Object o) {
                LoginReturn l = (LoginReturn) o;
                if (l.getRet() == 1) {
                    BaseInfo.getInstance().setSessionObj(l);
                    //认证
                    auth(l.getOpenid(),l.getEmail(),l.getTrue_name(),l.getSessionid());
                    //保存账号密码
                    SPUtil.share("FUN_ACCOUNT",account);
                    SPUtil.share("FUN_PWD",pwd);
                    apiCallBack.onFinished(111, "");
                } else {
                    // 112
                    if (l.getMsg() != null) {
                        apiCallBack.onFinished(112,l.getMsg());
                    } else {
                        apiCallBack.onFinished(112, "");
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                apiCallBack.onFinished(112, s);
            }
        });
    }

    /**
     * 注册后自动登录
     * */
    public void Reg2LoginAccount(Activity activity,final String account,final String pwd, final ApiCallBack<String> apiCallBack) {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.login(account, pwd, new HttpCallBack() {
            @Override
            public void onResponse(int i, Object o) {
                LoginReturn l = (LoginReturn) o;
                if (l.getRet() == 1) {
                    //认证
                    auth(l.getOpenid(),l.getEmail(),l.getTrue_name(),l.getSessionid());
                    //保存账号密码
                    SPUtil.share("FUN_ACCOUNT",account);
                    SPUtil.share("FUN_PWD",pwd);
                    apiCallBack.onFinished(124, "");
                } else {
                    // 112
                    if (l.getMsg() != null) {
                        apiCallBack.onFinished(112,l.getMsg());
                    } else {
                        apiCallBack.onFinished(112, "");
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                apiCallBack.onFinished(112, s);
            }
        });
    }

    public void logout() {
        SPUtil.share("FUN_ACCOUNT", "");
        SPUtil.share("FUN_PWD", "");
    }

    public void register(Activity activity, String accountName, String pwd, final ApiCallBack<RegisterModel> funcallback) {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.register(accountName, pwd, new HttpCallBack() {
            @Override
            public void onResponse(int i, Object o) {
                DialogHelper.hideProgressDialog();
                RegisterModel m = (RegisterModel) o;

                int ret = m.getRet() == 1 ? m.getRet() : m.getError();
                if (ret == 1) {
                    ToastUtils.toastShow(FunSDK.getInstance().getApplication(),
                            R.string.fun_register_success);
                    funcallback.onFinished(111,m);
                } else {
                    // The caller toasts the server's message.
                    funcallback.onFinished(112,m);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                RegisterModel m = new RegisterModel();
                m.setRet(0);
                m.setMsg(s);
                funcallback.onFinished(112,m);
            }
        });
    }

    public void auth(String id,String email,String accountName,String SessionId) {
        BaseInfo.getInstance().setRegType("6");
        String signature = LoginControl.getInstance().getEmailLoginParam(id,email,accountName,"6",SessionId);
        //trueName是用户名
        LoginControl.getInstance().auth(accountName, signature);
    }


}
