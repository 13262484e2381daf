/*
 * Sends SDK events to the Adjust attribution SDK. update switches on message.what, runs the
 * matching handler and ignores codes it does not list. init builds the AdjustConfig and hands it
 * to Adjust.onCreate. The other handlers build an AdjustEvent whose token comes from FunSDK,
 * attach callback parameters taken from stored preferences, the login token or the message
 * payload, and send it with Adjust.trackEvent.
 */
package com.pelrenor.mobile.oversea.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.HttpErrorBean;
import com.pelrenor.mobile.bean.RegisterModel;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.IObservable;
import com.pelrenor.mobile.observer.IObserver;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * adjust观察者
 */
public class AdjustObserver implements IObserver {

    /**
     * 事件回调
     *
     * @param message
     */
    @Override
    public void update(IObservable o, EventMessage message) {
        // message must be non-null because its what field is read first; a code with no case
        // leaves the method with no effect.
        switch (message.what) {
            case Constants.EventCode.ON_INIT:
                //初始化adjust
                init(message);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case Constants.EventCode.ON_CUSTOM_EVENT:
                onCustomEvent(message);
                break;
            case Constants.EventCode.ON_START:
                start();
                break;
            case Constants.EventCode.ON_REGISTER_SUCCESS:
                onRegisterSuccess(message);
                break;
            case Constants.EventCode.ON_FIRST_OPEN:
                firstOpen();
                break;
            case Constants.EventCode.ON_HTTP_ERROR:
                onHttpErrorEvent(message);
                break;
            case Constants.EventCode.ON_OPEN:
                //APP打开
                open();
                break;
        }
    }

    public void init(EventMessage message) {
        // ON_INIT must carry the Application as obj, and the cast fails for any other payload.
        Application mApplication = (Application) message.obj;
        String appToken = FunSDK.getInstance().getAdjustAppToken();
        LogUtil.i("adjust app token ：" + appToken);
        String appSecret = FunSDK.getInstance().getAdjustAppSecret();
        // The secret setting is a comma-separated list that must split into exactly five parts,
        // each parsed as a long for setAppSecret. A string with no commas yields one part and only
        // logs, and a part that is not a whole number makes Long.parseLong throw.
        String[] appSecretArr = appSecret.split(",");
        // The production environment and verbose logging are fixed here and do not depend on any
        // setting.
        AdjustConfig config = new AdjustConfig(mApplication, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);
        Log.i("FUN_100", "adjust app secret length : " + appSecretArr.length);
        if (appSecretArr.length == 5) {
            config.setAppSecret(Long.parseLong(appSecretArr[0]), Long.parseLong(appSecretArr[1]), Long.parseLong(appSecretArr[2]),
                    Long.parseLong(appSecretArr[3]), Long.parseLong(appSecretArr[4]));
            // Adjust.onCreate is reached only with a well-formed five-part secret; otherwise the
            // config built above is never handed to the SDK.
            Adjust.onCreate(config);
            LogUtil.i("init adjust end");
        } else {
            Log.i("FUN_100", "adjust app secret form error");
        }
    }

    public void start() {
    }

    public void open() {
        //APP打开
        String long_id = SPUtil.getString("tong_ji_long_id");//用户唯一id
        String server_open_time = SPUtil.getString("tong_ji_open_time");//appid激活时间
        String area = SPUtil.getString("tong_ji_area");//area
        String adjustEventOpen = FunSDK.getInstance().getAdjustEventOpen();
        LogUtil.i("adjust app open event : " + adjustEventOpen);
        AdjustEvent event = new AdjustEvent(adjustEventOpen);
        event.addCallbackParameter("game_id", FunSDK.getInstance().getAppID());
        event.addCallbackParameter("bundle_id", AppUtils.getApkPkgName());
        // long_id falls back to the device unique ID when the stored value is null or empty.
        event.addCallbackParameter("long_id", !TextUtils.isEmpty(long_id) ? long_id : DevicesUtil.getUniqueID());
        event.addCallbackParameter("server_open_time", server_open_time);
        // client_open_time is the device's time when the event is built, while server_open_time is
        // read from storage.
        event.addCallbackParameter("client_open_time", DevicesUtil.getCurrTime());
        event.addCallbackParameter("area", area);
        Adjust.trackEvent(event);
        LogUtil.i("Adjust open server_open_time ： " + server_open_time);
        LogUtil.i("Adjust open area ： " + area);
        LogUtil.i("Adjust open");
        // Called after each open event has been passed to Adjust.trackEvent.
        BaseInfo.getInstance().setAdjustId();
    }

    public void firstOpen() {
        //激活用户
        String long_id = SPUtil.getString("tong_ji_long_id");//用户唯一id
        String server_open_time = SPUtil.getString("tong_ji_open_time");//appid激活时间
        String area = SPUtil.getString("tong_ji_area");//area
        String adjustEventActive = FunSDK.getInstance().getAdjustEventActive();
        LogUtil.i("adjust app active event : " + adjustEventActive);
        // Carries the same parameter set as open, but uses the activation event token.
        AdjustEvent event = new AdjustEvent(adjustEventActive);
        event.addCallbackParameter("game_id", FunSDK.getInstance().getAppID());
        event.addCallbackParameter("bundle_id", AppUtils.getApkPkgName());
        event.addCallbackParameter("long_id", !TextUtils.isEmpty(long_id) ? long_id : DevicesUtil.getUniqueID());
        event.addCallbackParameter("server_open_time", server_open_time);
        event.addCallbackParameter("client_open_time", DevicesUtil.getCurrTime());
        event.addCallbackParameter("area", area);
        Adjust.trackEvent(event);
        LogUtil.i("Adjust active long_id ： " + long_id);
        LogUtil.i("Adjust active server_open_time ： " + server_open_time);
        LogUtil.i("Adjust active area ： " + area);
        LogUtil.i("Adjust active");
        // Sets the first_open preference to true. FireBaseObserver.firstOpen sets the same key for
        // ON_FIRST_OPEN, so both observers write it for one message.
        SPUtil.share("first_open", true);
    }

    public static void onPaySuccess(EventMessage message){
    }

    public void onLoginSuccess() {
        Token token = BaseInfo.getInstance().getToken();
        String long_id = SPUtil.getString("tong_ji_long_id");//用户唯一id
        String adjustEventLogin = FunSDK.getInstance().getAdjustEventLogin();
        LogUtil.i("adjust app login event : " + adjustEventLogin);
        AdjustEvent event = new AdjustEvent(adjustEventLogin);
        event.addCallbackParameter("game_id", FunSDK.getInstance().getAppID());
        // Account fields are added only when BaseInfo holds a token; without one, the event is
        // still sent with just the game, bundle and long_id parameters.
        if (token != null) {
            event.addCallbackParameter("user_name", token.getUsername());
            event.addCallbackParameter("uid", token.getUserID());
            event.addCallbackParameter("game_sign", token.getGame_sign());
            event.addCallbackParameter("reg_time", token.getRegTime());
            event.addCallbackParameter("login_time", token.getLoginTime());
            // Non-string values are turned into strings by appending "", because Adjust callback
            // parameters take string values.
            event.addCallbackParameter("is_callback", token.getIsCallback() + "");
            event.addCallbackParameter("area", token.getArea());
            event.addCallbackParameter("reg_game_id", token.getRegGameId() + "");
        }
        event.addCallbackParameter("bundle_id", AppUtils.getApkPkgName());
        event.addCallbackParameter("long_id", !TextUtils.isEmpty(long_id) ? long_id : DevicesUtil.getUniqueID());
        Adjust.trackEvent(event);
        LogUtil.i("Adjust login");
    }

    /**
     * 注册事件
     *
     * @param message
     */
    public void onRegisterSuccess(EventMessage message) {
        Token token = BaseInfo.getInstance().getToken();
        String long_id = SPUtil.getString("tong_ji_long_id");//用户唯一id
        String adjustEventReg = FunSDK.getInstance().getAdjustEventReg();
        AdjustEvent event = new AdjustEvent(adjustEventReg);
        LogUtil.i("adjust app reg event : " + adjustEventReg);
        event.addCallbackParameter("game_id", FunSDK.getInstance().getAppID());
        // A RegisterModel payload takes priority over the stored token, and the token is used only
        // when obj is null. If both are absent, only the game, bundle and long_id parameters are
        // sent.
        if (message.obj != null) {
            RegisterModel registerModel = (RegisterModel) message.obj;
            event.addCallbackParameter("user_name", registerModel.getUname());
            event.addCallbackParameter("uid", registerModel.getUid());
            event.addCallbackParameter("game_sign", registerModel.getGame_sign());
            event.addCallbackParameter("reg_time", registerModel.getRegTime());
            event.addCallbackParameter("login_time", registerModel.getLoginTime());
            event.addCallbackParameter("is_callback", registerModel.getIs_callback() + "");
            event.addCallbackParameter("area", registerModel.getArea());
            event.addCallbackParameter("reg_game_id", registerModel.getRegGameId() + "");
            LogUtil.i("adjust app reg reg_game_id : " + registerModel.getRegGameId());
            LogUtil.i("adjust app reg login_time : " + registerModel.getLoginTime());
            LogUtil.i("adjust app reg reg_time : " + registerModel.getRegTime());
            LogUtil.i("adjust app reg game_sign : " + registerModel.getGame_sign());
        } else {
            if (token != null) {
                event.addCallbackParameter("user_name", token.getUsername());
                event.addCallbackParameter("uid", token.getUserID());
                event.addCallbackParameter("game_sign", token.getGame_sign());
                event.addCallbackParameter("reg_time", token.getRegTime());
                event.addCallbackParameter("login_time", token.getLoginTime());
                event.addCallbackParameter("is_callback", token.getIsCallback() + "");
                event.addCallbackParameter("area", token.getArea());
                event.addCallbackParameter("reg_game_id", token.getRegGameId() + "");
            }
        }
        event.addCallbackParameter("bundle_id", AppUtils.getApkPkgName());
        event.addCallbackParameter("long_id", !TextUtils.isEmpty(long_id) ? long_id : DevicesUtil.getUniqueID());
        Adjust.trackEvent(event);
        LogUtil.i("Adjust reg");
    }

    /**
     * 统计Http请求错误
     *
     * @param message
     */
    public void onHttpErrorEvent(EventMessage message) {
        // ON_HTTP_ERROR must carry an HttpErrorBean. The event token is the fixed string
        // requests_error, not one taken from FunSDK.
        HttpErrorBean httpErrorBean = (HttpErrorBean) message.obj;
        int urlCode = httpErrorBean.getUrlCode();
        int status = httpErrorBean.getStatus();
        String msg = httpErrorBean.getMsg();

        AdjustEvent event = new AdjustEvent("requests_error");
        LogUtil.i("adjust event name = " + event);
        // Collecting the values in a map lets one loop both add and log each pair; the loop
        // follows HashMap iteration order, not insertion order.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("urlCode", urlCode + "");
        paramMap.put("status", status + "");
        paramMap.put("msg", msg);
        paramMap.put("client_time", DevicesUtil.getCurrTime());
        LogUtil.d("requests_error->urlCode:" + urlCode + "--status:" + status + "--msg:" + msg);
        for (String key : paramMap.keySet()) {
            event.addCallbackParameter(key, paramMap.get(key));
            LogUtil.i("adjust key= " + key + " and value= " + paramMap.get(key));
        }
        Adjust.trackEvent(event);
    }

    /**
     * 统计自定义事件
     *
     * @param message
     */
    public void onCustomEvent(EventMessage message) {
        // ON_CUSTOM_EVENT expects a Map of string keys and values in obj. The generic cast is
        // unchecked, so entries of another type only fail with a ClassCastException inside the
        // loop.
        Map<String, String> map = (Map<String, String>) message.obj;
        String eventName = message.eventName;

        // eventName is used directly as the Adjust event token, and FireBaseObserver uses the same
        // string as its Firebase event name.
        AdjustEvent event = new AdjustEvent(eventName);
        LogUtil.i("adjust event name = " + eventName);
        for (String key : map.keySet()) {
            event.addCallbackParameter(key, map.get(key));
            LogUtil.i("adjust key= " + key + " and value= " + map.get(key));
        }
        Adjust.trackEvent(event);
    }
}
