/*
 * Bridges an Egret native game and the Dorratia platform SDK. Both directions use JSON envelopes
 * of the form {"key": ..., "data": {...}}: sendToNative messages from the game are parsed and
 * routed by key to SDK calls, and SDK callbacks are turned back into envelopes by sendToGame. init
 * must run to set the activity and start SDK initialisation, and nativeListenerEvent must run to
 * set egretNative and isNormal; until then outgoing messages are dropped. A login the game
 * requests before the SDK finishes initialising is remembered in reqLogin and replayed from the
 * init callback.
 */
package rotd.gp;

import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.google.gson.Gson;
import com.dorratia.cdk.AbstractSDK;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.cdk.LoginParams;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;

import java.net.URLDecoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏sdk的工具类，原生sdk都在这里统一处理
 */
class GameSdkUtils {
    /**
     * Log tags: TAG for general messages, SEND_TAG for native-to-game traffic and RECEIVE_TAG for
     * game-to-native traffic.
     */
    private static String TAG = "[GameSdkUtils]";
    private static String SEND_TAG = "[NativeToGame]";
    private static String RECEIVE_TAG = "[GameToNative]";
    /**
     * 发送信息的key值，需要与游戏协议对应
     */
    public static String SEND_TO_JS = "sendToJS";

    /**
     * 接收信息的key(@sendToNative或其他第三方), 需要与游戏协议对应
     */
    public static String SEND_TO_NATIVE = "sendToNative";

    /**
     * 缓存设置的key(@sendToSave), 需要与游戏协议对应
     */
    public static String SEND_TO_SAVE = "sendToSave";

    /**
     * Set by nativeListenerEvent; while it is null, sendToGame logs and discards every message.
     */
    public static EgretNativeAndroid egretNative;
    /**
     * Set by init and passed to every SDK call that needs a context, so init must run before any
     * game message is handled.
     */
    public static MainActivity activity;
    /**
     * Login mode passed unchanged to every SDK login call; it stays null until nativeListenerEvent
     * stores it.
     */
    public static Boolean isNormal;

    /**
     * 平台sdk初始化判断开关
     */
    public static Boolean htOpenSDK_Inited = false;

    /**
     * 游戏初始化完毕后的登录开关
     */
    public static Boolean reqLogin = false;

    public static boolean isSentMemory = false;

    /**
     * 平台初始化
     */
    public static void init(MainActivity context) {
        //上下文对象
        activity = context;

        // 初始化sdk
        DorratiaHwOpenSDK.getInstance().init(activity, new DorratiaCallback() {

            /** 初始化回调 */
            @Override
            public void onInitResult(int code, String desc) {
                // On success, marks the SDK ready and performs any login the game asked for
                // earlier, which receiveGameMsgHandler recorded in reqLogin instead of calling
                // login on an uninitialised SDK.
                if (code == AbstractSDK.CODE_INIT_SUCCESS) {

                    htOpenSDK_Inited = true;                   
                    if (reqLogin) {
                        DorratiaHwOpenSDK.getInstance().login(activity, isNormal);
                    }
                } else {
                    Log.d(TAG, "平台初始化回调失败！" + desc);
                }
            }

            /**
             * 登录回调
             */
            @Override
            public void onLoginResult(int code, LoginParams loginParams) {
                // Code -999 triggers another login call with the same mode; execution then
                // continues to the success check below.
                if (code == -999) {
                    DorratiaHwOpenSDK.getInstance().login(activity, isNormal);
                }
                if (code == AbstractSDK.CODE_LOGIN_SUCCESS) {
                    // 结束闪屏
					activity.hideLoadingView();
                    // 传递给游戏的数据
                    JSONObject requData = null;
                    // Builds the login payload for the game; if any put fails, requData becomes
                    // null and nothing is sent to the game.
                    try {
                        requData = new JSONObject();
                        requData.put("openId",loginParams.getOpenId());
                        requData.put("snKey",DorratiaHwOpenSDK.getInstance().getSnKey());
                        requData.put("zoneKey",DorratiaHwOpenSDK.getInstance().getZoneKey());
                        requData.put("snOpenId",loginParams.getSnOpenId());
                        requData.put("timestamp",loginParams.getTimestamp());
                        requData.put("sign",loginParams.getSign());
                        //登陆数据
                        String snUserInfoJsonStr = loginParams.getSnUserInfoJson();
                        // snUserInfoJson is added only when the SDK supplies it, so the game must
                        // treat the field as optional.
                        if(snUserInfoJsonStr != null){
                            requData.put("snUserInfoJson", snUserInfoJsonStr);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "登录数据错误！");
                        e.printStackTrace();
                        requData = null;
                    }
                    // Device details are appended to a payload that was built successfully; a
                    // failure here is ignored and the payload is still sent with whatever fields
                    // were already added.
                    if (requData != null) {
                        try {
                            requData.put("is_native", "1");
                            requData.put("nat_device", "android");
                            requData.put("dev_model", DeviceUtils.getDeviceModel());
                            requData.put("dev_sdk", DeviceUtils.getDeviceSDK());
                            requData.put("dev_version", DeviceUtils.getDeviceAndroidVersion());
                            requData.put("dev_firm", DeviceUtils.getDeviceManufacturer());
                        } catch (JSONException e) { }
                    }                    
					if (requData != null) {
						sendToGame(SendKey.login, requData);
					}

                } else {
                    Log.d(TAG, "平台登录失败！code:" + code);
                }
            }

            /** 切换账号的回调 */
            @Override
            public void onSwitchAccount(LoginParams loginParams) {
                Log.d(TAG, "onSwitchAccount，平台切换账号回调!");
            }

            /** 游戏登出的回调,切换账号 */
            @Override
            public void onLogout() {
                Log.d(TAG, "onLogout，游戏登出回调!");
                // 开启闪屏
				activity.showLoadingView();
                // Tells the game to switch account; with null data the envelope carries only the
                // key.
                sendToGame(SendKey.switchAccount, null);
            }

            /** 充值回调 */
            @Override
            public void onPayResult(int code, String payDesc) {
                JSONObject requData = null;
                try {
                    requData = new JSONObject();
                    // Collapses the SDK result to 1 for CODE_PAY_SUCCESS and 0 for any other code,
                    // so the game sees only success or failure.
                    int resCode = (code == AbstractSDK.CODE_PAY_SUCCESS) ? 1 : 0;
                    requData.put("resCode", resCode);
                } catch (JSONException e) {
                    requData = null;
                    e.printStackTrace();
                }
                if (requData != null) {
                    sendToGame(SendKey.pay, requData);
                }
            }

            /** 退出平台  */
            @Override
            public void onExit() {
                Log.d(TAG, "onExit，退出回调!");
                // Platform exit is delegated to the activity.
                activity.exitGame();
            }

            /** 游戏充值开启状态  */
            @Override
            public void onGamePay(Boolean isPayState) {
                Log.d(TAG, "平台充值开关状态：" + isPayState);
                // 传递给游戏的数据
                JSONObject requData = null;
                try {
                    requData = new JSONObject();
                    // The Boolean pay switch becomes 1 or 0 under isGamePay; this is the
                    // asynchronous answer to a chargeopen request from the game.
                    int data = (isPayState) ? 1 : 0;
                    requData.put("isGamePay", data);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage());
                }
                if (requData != null) {
                    sendToGame(SendKey.chargeopen, requData);
                }
            }
        });
    }

    /**
     * 监听游戏发来的数据
     */
    public static void nativeListenerEvent(EgretNativeAndroid nativeAndroid, Boolean normalLogin) {
        //游戏交互类
        egretNative = nativeAndroid;

        //登录实现类型
        isNormal = normalLogin;

        // 监听游戏的事件
        if (egretNative == null) {
            // Without a player no listeners can be registered, but activity-side state such as
            // isNormal has already been stored.
            Log.d(TAG, "egretNative为空，监听事件错误！");
            return;
        }

        // 监听游戏的sendToNative事件
        egretNative.setExternalInterface(SEND_TO_NATIVE, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                // Expects a message such as {"key":"pay","data":{...}}; a missing key or non-JSON
                // text is logged and dropped, and data that is present but not an object also ends
                // in the JSONException branch.
                try {
                    JSONObject result = new JSONObject(msg);
                    String key = result.getString("key");
                    JSONObject data = result.has("data") ? result.getJSONObject("data") : null;
                    receiveGameMsgHandler(key, data);
                } catch (JSONException e) {
                    Log.d(RECEIVE_TAG, "接收游戏信息数据格式错误！" + msg);
                }
            }
        });

        // 监听游戏的sendToSave事件
        egretNative.setExternalInterface(SEND_TO_SAVE, new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String msg) {
                // Each save request runs UpdateProxy.saveCacheData on a new thread, so the
                // player's callback thread does not wait for the write; requests are not queued or
                // ordered against each other.
                if (msg == null)
                    return;
                new Thread(new Runnable() {
                    public void run() {
                        UpdateProxy.saveCacheData(msg);
                    }
                }).start();
            }
        });

        // The state, error and JS-error channels are only logged.
        egretNative.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e(TAG, "Get @onState: " + data);
            }
        });

        egretNative.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e(TAG, "Get @onError: " + data);
            }
        });

        egretNative.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e(TAG, "Get @onJSError: " + data);
            }
        });
    }

    /**
     * 处理游戏信息
     */
    private static void receiveGameMsgHandler(String key, JSONObject data) {
        // A null or empty key is rejected here; any key that matches no branch below is silently
        // ignored.
        if (key == null || key.equals("")) {
            Log.d(RECEIVE_TAG, "接收游戏信息key错误！");
            return;
        }
        // If the SDK is not initialised yet, login is deferred by setting reqLogin, and
        // onInitResult performs it later.
        if (key.equals(SendKey.login)) { // 登录
            if (htOpenSDK_Inited) {
                DorratiaHwOpenSDK.getInstance().login(activity, isNormal);
            } else {
                reqLogin = true;
            }
        } else if (key.equals(SendKey.pay)) { // 充值
            // gamePay checks for null data itself.
            gamePay(data);
        } else if (key.equals(SendKey.chargeopen)) { // 充值开关
            // The answer arrives later through the onGamePay callback, not as a return value.
            DorratiaHwOpenSDK.getInstance().isGamePay();
        } else if (key.equals(SendKey.clean)) { // 清除缓存
            cleanCache();
        } else if (key.equals(SendKey.switchAccount)) { // 切换账号
            DorratiaHwOpenSDK.getInstance().logout(activity);
        } else if (key.equals(SendKey.gamereport)) { // 上传，数据请求
            gameReport(data);
        } else if (key.equals(SendKey.cache_setup)) { // 缓存设置
            // Cache settings and resource updates are handed to UpdateProxy with the raw data
            // object, which may be null.
            UpdateProxy.cacheSetup(data);
        } else if (key.equals(SendKey.res_update)) { // 资源更新
            UpdateProxy.updateRes(data);
        } else if (key.equals(SendKey.survey_view)) { // 填写问卷    
            // The survey, share, like and review features are each opened only when the SDK
            // reports support; otherwise the request is dropped without a reply.
            if (DorratiaHwOpenSDK.getInstance().isSupportSurveyView()) {
                DorratiaHwOpenSDK.getInstance().openSurveyView(activity);
            }
        } else if (key.equals(SendKey.isSupportSurveyView)) { // 是否支持问卷
           
            // Replies under the same key with {"data": true|false}.
            try {
                 boolean isSupport = DorratiaHwOpenSDK.getInstance().isSupportSurveyView();
                JSONObject result = new JSONObject();
                 result.put("data",isSupport);
                sendToGame(SendKey.isSupportSurveyView, result);
            } catch (JSONException e) {
               
                Log.d(TAG, e.getMessage());
            }        
        } else if (key.equals(SendKey.eventreport)) { // 事件打点
            eventReport(data);
        } else if (key.equals(SendKey.openFbShare)) { // 分享
            Log.d(TAG, "SendKey.openFbShare)");
            Log.d(TAG, "SendKey.openFbShare)"+DorratiaHwOpenSDK.getInstance().isSupportFbShare());
            if (DorratiaHwOpenSDK.getInstance().isSupportFbShare()) {
                 DorratiaHwOpenSDK.getInstance().openFbShare(activity);
                Log.d(TAG, "openFbShare)");
            }
        } else if (key.equals(SendKey.openDianzan)) { // 点赞
           
            Log.d(TAG, "SendKey.isSupportDianzan)"+DorratiaHwOpenSDK.getInstance().isSupportDianzan());
            if (DorratiaHwOpenSDK.getInstance().isSupportDianzan()) {
                DorratiaHwOpenSDK.getInstance().openDianzan(activity);
                Log.d(TAG, "openDianzan");
            }
         } else if (key.equals(SendKey.openGooglePlayInappReview)) { // 评价
             Log.d(TAG, "openGooglePlayInappReview"+DorratiaHwOpenSDK.getInstance().isSupportGooglePlayInappReview());
             if (DorratiaHwOpenSDK.getInstance().isSupportGooglePlayInappReview()) {
                 DorratiaHwOpenSDK.getInstance().openGooglePlayInappReview(activity);
                 Log.d(TAG, "isSupportGooglePlayInappReview");
             }
        } else if (key.equals(SendKey.open_links)) { // 社区链接
            // openLinks reads the url field from data.
            openLinks(data);
        } else if (key.equals(SendKey.user_center)) { // 用户中心
            DorratiaHwOpenSDK.getInstance().openUserCenter(activity);
        } else if (key.equals(SendKey.del_acc)) { // 删除账号
            DorratiaHwOpenSDK.getInstance().deleteAccount(activity);
        } else if (key.equals(SendKey.fb)) {  // 读取 fb 地址
            openFaceBook();
        } else if (key.equals(SendKey.measureWidth)) {
            // 获取文本宽度
            getTextWidth(data);
        }
    }

    /**
     * 游戏充值
     */
    private static void gamePay(JSONObject data) {
        // Order data is required; without it no payment is started.
        if (data == null) {
            Log.d(TAG, "充值订单数据错误!");
            return;
        }
        PayOrder payOrder = null;
        try {
            // getString and getInt fields are mandatory and throw when missing, while optString
            // fields default to an empty string, so a missing productId still produces an order.
            payOrder = new PayOrder();
            payOrder.setAreaId(data.getString("areaId"));
            payOrder.setAreaName(data.getString("areaName"));
            payOrder.setRoleId(data.getString("roleId"));
            payOrder.setRoleName(data.getString("roleName"));
            payOrder.setRoleLevel(data.getInt("roleLevel"));
            // vipGrade is read as a string and parsed with Integer.valueOf, which throws
            // NumberFormatException when the key is missing or empty; it is caught below as well.
            payOrder.setVipGrade(Integer.valueOf(data.optString("vipGrade")));
            payOrder.setProductId(data.optString("productId"));
            payOrder.setProductName(data.optString("productName"));
            payOrder.setProductDescribe(data.optString("productDescribe"));
            payOrder.setGameOrderNo(data.optString("gameOrderNo"));
            payOrder.setAmount(data.getInt("amount"));
            payOrder.setExtension(data.optString("extension"));
            payOrder.setTimestamp(data.getInt("timestamp"));
            payOrder.setSign(data.getString("sign"));
        } catch (JSONException | NumberFormatException e) {
            payOrder = null;
            Log.e(TAG, e.getMessage());
        }

        // payOrder is null only when parsing failed, so a malformed order never reaches the SDK.
        if (payOrder != null) {
            DorratiaHwOpenSDK.getInstance().pay(activity, payOrder);
        }
    }

    /**
     * 上报，数据请求
     */
    private static void gameReport(JSONObject data) {
        if (data == null) {
            Log.d(TAG, "游戏上报数据错误!");
            return;
        }
        try {
            // Report type 6 returns before any field is read, so such reports never reach the SDK.
            int type = data.getInt("type");
            if (type == 6)
                return;
            JSONObject paramData = data.getJSONObject("paramData");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setAreaId(paramData.getString("areaId"));
            // areaName arrives URL-encoded and is decoded as UTF-8, for example "a%20b" becomes "a
            // b"; a decoding failure ends in the catch below.
            roleInfo.setAreaName(URLDecoder.decode(paramData.getString("areaName"), "utf-8"));
            roleInfo.setRoleId(paramData.getString("roleId"));
            roleInfo.setRoleName(paramData.getString("roleName"));
            roleInfo.setRoleLevel(paramData.getInt("roleLevel"));
            // vipGrade is optional and defaults to 0, while moneyNum and rolePower are mandatory
            // in this report.
            roleInfo.setVipGrade(paramData.optInt("vipGrade"));
            roleInfo.setMoneyNum(paramData.getInt("moneyNum"));
            roleInfo.setRolePower(paramData.getInt("rolePower"));
            DorratiaHwOpenSDK.getInstance().report(activity, type, roleInfo);

            Log.e(TAG, type + "数据上报,角色等级:" + roleInfo.getRoleLevel());
        } catch (Exception e) {
            Log.e(TAG, "数据上报异常：" + e.getMessage());
        }
    }

    /**
     * Works like gameReport but takes a string event type, skips no type, and treats moneyNum as
     * optional with a default of 0.
     */
    public static void eventReport(JSONObject data) {
        if (data == null) {
            Log.d(TAG, "事件打点数据错误!");
            return;
        }
        try {
            String type = data.getString("type");
            JSONObject paramData = data.getJSONObject("paramData");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setAreaId(paramData.getString("areaId"));
            roleInfo.setAreaName(URLDecoder.decode(paramData.getString("areaName"), "utf-8"));
            roleInfo.setRoleId(paramData.getString("roleId"));
            roleInfo.setRoleName(paramData.getString("roleName"));
            roleInfo.setRoleLevel(paramData.getInt("roleLevel"));
            roleInfo.setVipGrade(paramData.optInt("vipGrade"));
            roleInfo.setMoneyNum(paramData.optInt("moneyNum"));
            roleInfo.setRolePower(paramData.getInt("rolePower"));
            DorratiaHwOpenSDK.getInstance().gameEventReport(activity, type, roleInfo);

            Log.e(TAG, type + "数据上报,角色等级:" + roleInfo.getRoleLevel());
        } catch (Exception e) {
            Log.e(TAG, "事件打点异常：" + e.getMessage());
        }
    }

    /**
     * 清除缓存
     */
    private static void cleanCache() {
        Log.d(TAG, "清除缓存!");
        // Deletes the whole UpdateProxy.rootPath tree, then confirms to the game with
        // {"clean":"OK!"} under the clean key.
        FileUnit.deleteFile(UpdateProxy.rootPath);
        JSONObject data = new JSONObject();
        try {
            data.put("clean", "OK!");
            sendToGame(SendKey.clean, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 社区链接
     */
    private static void openLinks(JSONObject data) {
        if (data == null) {
            Log.d(TAG, "社区url错误!");
            return;
        }
        // The url field is required; a missing field is logged and no page is opened.
        try {
            String url = data.getString("url");
            DorratiaHwOpenSDK.getInstance().openUrl(activity, url);
        } catch (Exception e) {
            Log.e(TAG, "社区url异常：" + e.getMessage());
        }
    }

    /**
     * Opens a fixed page through the SDK's openUrl; game data is not read.
     */
    private static void openFaceBook() {
        try {
            String url = "https://fanpage.example/";
            DorratiaHwOpenSDK.getInstance().openUrl(activity, url);
            Log.e(TAG, "打开fb");
        } catch (Exception e) {
            Log.e(TAG, "社区url异常：" + e.getMessage());
        }
    }

    /**
     * Measures each string in data.text with the requested font size and boldness and replies with
     * the widths in the same order; only JSONException is caught, and it is swallowed without any
     * reply.
     */
    private static void getTextWidth(JSONObject data) {
        try {
            JSONArray textArr = data.getJSONArray("text");
            String[] text = new String[textArr.length()];
            for (int i = 0; i < textArr.length(); i++) {
                text[i] = textArr.getString(i);
            }
            // measureIdx is appended to the reply key, so the game can match concurrent requests;
            // for example measureIdx 3 replies under SendKey.measureWidth followed by "3".
            Integer measureIdx = data.getInt("measureIdx");
            float fontSize = (float) data.getDouble("fontSize");
            Boolean bold = data.getBoolean("bold");
            TextPaint painter = new TextPaint();
            painter.setTextSize(fontSize);
            painter.setFakeBoldText(bold);
            painter.setStyle(Paint.Style.FILL);
            float[] measureArr = new float[text.length];
            for (int i = 0; i < measureArr.length; i++) {
                // getDesiredWidth gives the width the text needs with no wrapping other than at
                // explicit line breaks, in pixels at the given text size.
                measureArr[i] = Layout.getDesiredWidth(text[i], painter);
            }
            JSONObject res = new JSONObject();
            // resultArr is a JSON string produced by Gson, not a nested array; two texts give a
            // string such as "[w0,w1]" that the game must parse again.
            res.put("resultArr", new Gson().toJson(measureArr));
            sendToGame(SendKey.measureWidth + measureIdx, res);
        } catch (JSONException e) {

        }

    }

    /**
     * Forwards extras under the memoryToGame key and follows the same null-player and null-data
     * rules as sendToGame.
     */
    public static void sendMemoryToGame(JSONObject extras) {
        sendToGame(SendKey.memoryToGame, extras);
    }

    /**
     * 发送信息到游戏主程(@sendToGame)
     */
    public static void sendToGame(String key, JSONObject data) {
        // Messages sent before nativeListenerEvent has stored the player are dropped, not queued.
        if (egretNative == null) {
            Log.d(SEND_TAG, "egretNative为空，发送信息失败！");
            return;
        }
        // An empty key is dropped because the game routes by key.
        if (key == null || key.equals("")) {
            Log.d(SEND_TAG, "发送数据key为空！");
            return;
        }
        String msg = null;
        try {
            // Builds {"key": key, "data": data}; with null data the data field is left out
            // entirely instead of being set to null.
            JSONObject result = new JSONObject();
            result.put("key", key);
            if (data != null)
                result.put("data", data);
            msg = result.toString();
        } catch (Exception e) {
            msg = null;
            Log.d(SEND_TAG, "json对象toString()错误！");
        }
        // Every message goes through the single sendToJS channel; the game tells messages apart
        // only by the key field.
        if (msg != null)
            egretNative.callExternalInterface(SEND_TO_JS, msg);
    }

}
