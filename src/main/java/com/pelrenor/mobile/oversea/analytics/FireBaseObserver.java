/*
 * Logs SDK events to Firebase Analytics. update handles the login, registration, first-open,
 * custom and payment codes and ignores the rest. Each handler gets the FirebaseAnalytics instance
 * for the SDK's Application, fills a Bundle from BaseInfo session data or the message payload, and
 * calls logEvent. ObserverManager delivers the same messages here as it does to AdjustObserver.
 */
package com.pelrenor.mobile.oversea.analytics;

import android.os.Bundle;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.LoginReturn;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.IObservable;
import com.pelrenor.mobile.observer.IObserver;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Firebase观察者
 */
public class FireBaseObserver implements IObserver {

    /**
     * 事件回调
     *
     * @param message
     */
    @Override
    public void update(IObservable o, EventMessage message) {
        // ON_INIT, ON_START, ON_OPEN and ON_HTTP_ERROR have no case here, so those messages
        // produce no Firebase call.
        switch (message.what) {
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case Constants.EventCode.ON_REGISTER_SUCCESS:
                onRegisterSuccess();
                break;
            case Constants.EventCode.ON_FIRST_OPEN:
                firstOpen();
                break;
            case Constants.EventCode.ON_CUSTOM_EVENT:
                onCustomEvent(message);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
        }
    }

    /**
     * 打开游戏事件
     */
    public void firstOpen() {
        // Logs a fixed open event with an empty Bundle, then sets the same first_open preference
        // that AdjustObserver.firstOpen sets.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FunSDK.getInstance().getApplication());
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("open", params);
        SPUtil.share("first_open", true);
    }

    /**
     * 用户登录成功
     */
    public void onLoginSuccess() {
        Bundle params = new Bundle();
        LoginReturn sessionObj = BaseInfo.getInstance().getSessionObj();
        // uid and uName are added only when a session exists, while the method parameter is always
        // set from BaseInfo's registration type.
        if (sessionObj != null) {
            params.putString("uid", sessionObj.getUid());
            params.putString("uName", sessionObj.getUname());
        }
        params.putString(FirebaseAnalytics.Param.METHOD, BaseInfo.getInstance().getRegType());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FunSDK.getInstance().getApplication());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * 用户注册成功
     */
    public void onRegisterSuccess() {
        // Builds the same parameters as onLoginSuccess but logs them under the standard sign-up
        // event instead of login.
        Bundle params = new Bundle();
        LoginReturn sessionObj = BaseInfo.getInstance().getSessionObj();
        if (sessionObj != null) {
            params.putString("uid", sessionObj.getUid());
            params.putString("uName", sessionObj.getUname());
        }
        params.putString(FirebaseAnalytics.Param.METHOD, BaseInfo.getInstance().getRegType());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FunSDK.getInstance().getApplication());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    /**
     * 用户支付成功
     *
     * @param message
     */
    public void onPaySuccess(EventMessage message) {
        // ON_PAY_SUCCESS must carry a PayParams. The currency is fixed to USD, and the one price
        // value fills both the price and value parameters.
        PayParams payParams = (PayParams) message.obj;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString("orderid", payParams.getOrderID());
        params.putFloat(FirebaseAnalytics.Param.PRICE, payParams.getPrice());
        params.putFloat(FirebaseAnalytics.Param.VALUE, payParams.getPrice());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FunSDK.getInstance().getApplication());
        mFirebaseAnalytics.logEvent("pay_finish", params);
        LogUtil.i("FirebaseAnalytics onPaySuccess : name pay_finish, price = " + payParams.getPrice());
    }

    /**
     * 统计自定义事件
     *
     * @param message
     */
    public void onCustomEvent(EventMessage message) {
        // The unchecked cast expects string keys and values; each entry becomes a string Bundle
        // parameter, and eventName goes straight to logEvent as the event name.
        Map<String, String> map = (Map<String, String>) message.obj;
        String eventName = message.eventName;
        Bundle params = new Bundle();

        LogUtil.i("firebase event name = " + eventName);

        for (String key : map.keySet()) {
            params.putString(key, map.get(key));
            LogUtil.i("firebase key= " + key + " and value= " + map.get(key));
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FunSDK.getInstance().getApplication());
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
