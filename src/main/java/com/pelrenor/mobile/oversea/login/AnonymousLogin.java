/*
 * Signs a guest in from a client token: the guest HTTP call returns an openid, which is turned
 * into a type-"5" login signature and passed to LoginControl. Every failure is logged, closes the
 * progress dialog and broadcasts LOGIN_FAIL through UiMessageUtils. signOut only acts when the
 * current registration type is "5".
 */
package com.pelrenor.mobile.oversea.login;

import android.text.TextUtils;

import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.GuestData;
import com.pelrenor.mobile.bean.GuestResult;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;

/**
 * 匿名登录类
 * */
public class AnonymousLogin {
    private static AnonymousLogin mInstance;
    private AnonymousLogin() {
    }

    public static AnonymousLogin getInstance() {
        if (mInstance == null) {
            mInstance = new AnonymousLogin();
        }

        return mInstance;
    }

    /**
     * guest认证
     * @param token 客户端用户的唯一标识
     * */
    public void signInWithCustomToken(String token) {
        // An empty or null token returns at once, with no callback and no failure message.
        if(TextUtils.isEmpty(token)) return;
        HttpService.guest(token, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                GuestResult guestResult = (GuestResult) data;
                // Only ret 1 moves on to authentication; any other value is treated as a login
                // failure.
                if(guestResult.getRet() == 1){
                    auth(guestResult.getData());
                }else{
                    LogUtil.d("signInWithCustomToken onResponse : " + guestResult.getMsg());
                    // Failure paths close the dialog here, because the success path leaves that to
                    // the auth step.
                    DialogHelper.hideProgressDialog();
                    UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.d("signInWithCustomToken onFailure : " + message);
                DialogHelper.hideProgressDialog();
                UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
            }
        });
    }

    /**
     * 认证
     * @param obj 含openid的游客数据
     * */
    private void auth(GuestData obj) {
        // The registration type is set before the signature is built. Only the openid is passed,
        // with the name, email and other fields left null.
        BaseInfo.getInstance().setRegType("5");
        String signature = LoginControl.getInstance().getLoginParam(null,null,obj.getOpenid(),null,"5");
        //AccountName是用户名
        LoginControl.getInstance().auth("", signature);
    }

    /**
     * 注销时触发
     * */
    public void signOut(){
        // Only a guest session is signed out, so calling this while another login type is active
        // does nothing.
        if (BaseInfo.getInstance().getRegType().equals("5")) {
            LoginControl.getInstance().signOut();
        }
    }
}
