/*
 * Binds and unbinds third-party logins on the current account through the HTTP service, keeping
 * LoginControl's local bind list in step with the server. linkWithEmail binds an email and
 * password as type "6". unlink looks up the stored bind for a type, extracts the user id the
 * server expects and removes the local entry once the server confirms. Each outcome is reported to
 * an optional ApiCallBack with SUCCESS or FAIL.
 */
package com.pelrenor.mobile.oversea.login;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.bean.BindInfo;
import com.pelrenor.mobile.bean.CommenHttpResult;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.LogUtil;

import org.json.JSONObject;

/**
 * 邮箱登陆类
 * */
public class EmailPasswordLogin {
    private static EmailPasswordLogin mInstance;
    private EmailPasswordLogin() {
    }

    public static EmailPasswordLogin getInstance() {
        if (mInstance == null) {
            mInstance = new EmailPasswordLogin();
        }

        return mInstance;
    }

    /**
     * 邮箱绑定
     * @param email 邮箱
     * @param password 密码
     * */
    public void linkWithEmail(final String email,String password, final ApiCallBack<String> apiCallBack){
        // The email is sent as the bind id, the username and the email, together with the password
        // and sign-in method "6".
        HttpService.bind(email, LoginControl.getInstance().getSignInMethod("6"), email, email, password, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object result) {
                try {
                    if (result != null) {
                        // The reply is parsed as a JSON string; any exception here, including a
                        // failed cast, is caught and reported as FAIL with its message.
                        JSONObject data = new JSONObject((String) result);
                        String ret = data.optString("ret");
                        String msg = data.optString("msg");
                        if (ret.equals("1")) {
                            LogUtil.d("bind email success");
                            //更新绑定数据
                            LoginControl.getInstance().addBindInfo(email, "6", email);
                            if(apiCallBack != null){
                                apiCallBack.onFinished(Constants.StatusCode.SUCCESS,"");
                            }
                        }else{
                            if(apiCallBack != null){
                                apiCallBack.onFinished(Constants.StatusCode.FAIL,msg);
                            }
                        }
                    } else {
                        if(apiCallBack != null){
                            apiCallBack.onFinished(Constants.StatusCode.FAIL,"");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(apiCallBack != null){
                        apiCallBack.onFinished(Constants.StatusCode.FAIL,e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if(apiCallBack != null){
                    apiCallBack.onFinished(Constants.StatusCode.FAIL,message);
                }
            }
        });
    }


    /**
     * 解绑
     * @param type 解绑的登录类型 [ Email：6 / Apple：7 ]
     * */
    public void unlink(final String type, final ApiCallBack<String> apiCallBack){
        // With no stored bind of this type there is nothing to send, so the method fails at once
        // without a request.
        BindInfo bindInfo = LoginControl.getInstance().getBindInfo(type);
        if(bindInfo == null) {
            if(apiCallBack != null){
                apiCallBack.onFinished(Constants.StatusCode.FAIL,"");
            }
            return;
        }
        String userId;
        // An email bind is identified by its third-party username, and any other type by its
        // openid.
        if(type.equals("6")){
            userId = bindInfo.getThird_username();
        }else {
            userId = bindInfo.getOpenid();
        }
        //若带有__则取后者去解绑
        if(userId.contains("__")){
            // Only the second segment is kept: "abc__xyz" becomes "xyz", and "a__b__c" becomes
            // "b".
            String[] temp = userId.split("__");
            userId = temp[1];
        }
        HttpService.unbind(type,userId, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                CommenHttpResult commenHttpResult = (CommenHttpResult) data;
                // A null reply reaches no callback, so the caller is never told.
                if (commenHttpResult != null) {
                    if (apiCallBack != null) {
                        if (commenHttpResult.getRet() == 1) {
                            //更新绑定数据
                            LoginControl.getInstance().removeBindInfo(type);
                            apiCallBack.onFinished(Constants.StatusCode.SUCCESS, "");
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.FAIL, commenHttpResult.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (apiCallBack != null) {
                    apiCallBack.onFinished(Constants.StatusCode.FAIL, message);
                }
            }
        });
    }




}
