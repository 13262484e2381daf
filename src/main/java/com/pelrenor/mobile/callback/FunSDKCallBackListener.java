/*
 * Receives SDK outcomes for init, login, logout, payment, account deletion and exit; logout,
 * payment and deletion report 0 on success.
 */
package com.pelrenor.mobile.callback;

import com.pelrenor.mobile.bean.Token;

public interface FunSDKCallBackListener {
    /**
     * 登入失败回调
     */
    void onLoginFail();
    void onLogoutResult(int code);//0退出成功
    void onLoginSuccess(Token message);
    void onInitResult(int code);
    void onPayResult(int code);//0支付成功
    void onExit();
    void onDeleteResult(int code);//0注销成功
}
