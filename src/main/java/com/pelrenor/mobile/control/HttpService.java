/*
 * Builds and sends the SDK's HTTP requests to the game backend: heartbeat, account login and
 * registration, third-party binding, password reset, session end, role data upload, gift codes,
 * payment orders and purchase verification, authentication, install activation and rating
 * feedback. Each static method gathers values from the BaseInfo and FunSDK singletons, the device
 * and SPUtil storage into a fresh parameter map. Many methods add a timestamp and an MD5 sign, and
 * every method merges BaseService.getBaseMap() last. The map then goes to XUtilsManager with a
 * Constants task type and an endpoint URL that mostly carries a client_time query. Replies reach
 * the caller through the HttpCallBack, sometimes through a wrapper so this class can act on them
 * first. Several methods dereference the session or token in BaseInfo without a check, so they
 * need a finished login beforehand.
 */
package com.pelrenor.mobile.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.ChargeH5Bean;
import com.pelrenor.mobile.bean.CommenHttpResult;
import com.pelrenor.mobile.bean.GiftBean;
import com.pelrenor.mobile.bean.GiftCodeJBean;
import com.pelrenor.mobile.bean.GuestResult;
import com.pelrenor.mobile.bean.HistoryLoginResult;
import com.pelrenor.mobile.bean.KfAddress;
import com.pelrenor.mobile.bean.LoginReturn;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.bean.PrivateKeyResult;
import com.pelrenor.mobile.bean.RegisterModel;
import com.pelrenor.mobile.bean.UserExtraData;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.imp.XUtilsManager;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.ObserverManager;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.EncryptUtils;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.MD5Util;
import com.pelrenor.mobile.utils.PingTools;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.StringUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static request builders; the endpoint URL fields it uses (BASE_URL, HEART_BEAT, AUTH
 * and the rest) and the base and signed parameter maps come through BaseService.
 */
public class HttpService extends BaseService {
    /**
     * Reports one ping result over GET: the ping message, the pinged host as server_id, success as
     * 1 or 0, and the measured times. The reply reaches the caller under task type HEART_BEAT.
     */
    public static void heartbeat(PingTools.PingResult pingResult, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("ping_result", pingResult.returnMsg);
        params.put("server_id", pingResult.host);
        params.put("network_status", pingResult.success ? 1 : 0);
        params.put("network_time", pingResult.times);
        // Merged after the ping fields, so any key the base map shares with them replaces the ping
        // value, because HashMap.putAll overwrites existing keys.
        params.putAll(getBaseMap());
        XUtilsManager.getInstance().getHttp(Constants.HEART_BEAT, HEART_BEAT + "?client_time=" + DevicesUtil.getCurrTime(), params, httpCallBack);
    }

    /**
     * Sends the current token's username, game sign and registration time over GET. BaseInfo must
     * already hold a token, since getToken() is dereferenced without a check.
     */
    public static void setAdjustId(HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>(BaseService.getBaseMap());
        params.put("username", BaseInfo.getInstance().getToken().getUsername());
        params.put("game_sign", BaseInfo.getInstance().getToken().getGame_sign());
        params.put("reg_time", BaseInfo.getInstance().getToken().getRegTime());
        XUtilsManager.getInstance().getHttp(Constants.SET_ADJUST_ID, SET_ADJUST_ID + "?client_time=" + DevicesUtil.getCurrTime(), params, httpCallBack);
    }


    /**
     * Posts an action id and value with a null callback, so no result or failure reaches any
     * caller. A token must be present in BaseInfo for the game sign.
     */
    public static void event(int id, String value) {
        Map<String, Object> params = new HashMap<>(BaseService.getBaseMap());
        params.put("sdk_action_id", id);
        params.put("sdk_action_value", value);
        params.put("game_sign", BaseInfo.getInstance().getToken().getGame_sign());
        // The base map is also the map's starting contents; merging it again here reapplies its
        // values over anything put in between under the same key.
        params.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.EVENT, EVENT + "?client_time=" + DevicesUtil.getCurrTime(), params, null);
    }

    /**
     * Asks for the customer-service address. The game name is the app label with a fixed prefix,
     * the user name is a fixed string and the role fields are empty, so nothing here reads login
     * state. The reply is requested as KfAddress.
     */
    public static void getKfAddress(HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        String app_name = AppUtils.getAppName();
        params.put("gameid", BaseInfo.getInstance().getAppId());
        params.put("gameName", "安卓-" + app_name);
        params.put("userName", "123456789");
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("serverName", "");
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.KF_ADDRESS, KF_ADDRESS_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, KfAddress.class, httpCallBack);
    }

    /**
     * The sign is MD5 of the app id placed in a fixed format string, followed by the current time
     * in milliseconds; that same value is sent as time, so sign and time always match.
     */
    public static void getPrivateKey(HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis();
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        // The salt is generated once and persisted under SALT in SPUtil. Later calls, including
        // guest(), reuse the stored value instead of making a new one.
        String salt = SPUtil.getString("SALT");
        if (TextUtils.isEmpty(salt)) {
            salt = StringUtils.getRandomCode();
            SPUtil.share("SALT", salt);
        }
        params.put("do", "getprivkey");
        params.put("salt", salt);
        params.put("sign", sign);
        params.put("time", now);
        params.put("appid", appId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.PRIVATE_KEY, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, PrivateKeyResult.class, httpCallBack);
    }

    /**
     * Verifies a guest JWT token. Like getPrivateKey it stamps time in milliseconds, whereas bind,
     * login and register use seconds.
     */
    public static void guest(String guestJwtToken, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis();
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        // make sure a local salt exists
        if (TextUtils.isEmpty(SPUtil.getString("SALT"))) {
            // The salt is only stored here and not sent; a later getPrivateKey call picks up this
            // value.
            SPUtil.share("SALT", StringUtils.getRandomCode());
        }
        params.put("do", "verifyGuestToken");

        params.put("guest_jwt_token", guestJwtToken);
        params.put("sign", sign);
        params.put("time", now);
        params.put("appid", appId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.GUEST, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(),
                params, GuestResult.class, httpCallBack);
    }

    /**
     * Binds a third-party sign-in (open id sign, method, name, email) to the current local
     * account. Time is in seconds. When BaseInfo has no session the session id falls back to an
     * empty string and the request is still sent. No result class is given to postHttp.
     */
    public static void bind(String openId, String signInMethod, String thirdUserName, String thirdEmail, String pwd, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        String appId = BaseInfo.getInstance().getAppId();
        long now = System.currentTimeMillis() / 1000L;
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        LoginReturn sessionObj = BaseInfo.getInstance().getSessionObj();
        String sessionid = sessionObj != null ? sessionObj.getSessionid() : "";
        // The appid field is read from FunSDK, while the sign above is computed from BaseInfo's
        // app id.
        params.put("appid", FunSDK.getInstance().getAppID());
        params.put("do", "bind_login");
        params.put("uname", BaseInfo.getInstance().getLocalUserName());
        params.put("uuid", "");
        params.put("sign", sign);
        params.put("pwd", pwd);
        params.put("openid_sign", openId);
        params.put("sign_in_method", signInMethod);
        params.put("third_email", thirdEmail);
        params.put("third_username", thirdUserName);
        params.put("phpsessid", sessionid);
        params.put("time", now);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.BIND_LOGIN, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(),
                params,  httpCallBack);
    }

    /**
     * Removes a third-party binding. The raw loginMethod is mapped through
     * LoginControl.getSignInMethod before sending, unlike bind(), which sends its signInMethod
     * argument as given.
     */
    public static void unbind(String loginMethod, String openId, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        String appId = BaseInfo.getInstance().getAppId();
        long now = System.currentTimeMillis() / 1000L;
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        LoginReturn sessionObj = BaseInfo.getInstance().getSessionObj();
        String sessionid = sessionObj != null ? sessionObj.getSessionid() : "";
        params.put("do", "unbind_login");
        params.put("appid", appId);
        params.put("uname", BaseInfo.getInstance().getLocalUserName());
        params.put("sign", sign);
        params.put("openid_sign", openId);
        params.put("sign_in_method", LoginControl.getInstance().getSignInMethod(loginMethod));
        params.put("phpsessid", sessionid);
        params.put("time", now);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.UNBIND_LOGIN, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(),
                params, CommenHttpResult.class, httpCallBack);
    }

    /**
     * Requests cancellation of the current local account. The request is signed with seconds and
     * carries the session id, or an empty string when there is no session.
     */
    public static void delete(HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        String appId = BaseInfo.getInstance().getAppId();
        long now = System.currentTimeMillis() / 1000L;
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        LoginReturn sessionObj = BaseInfo.getInstance().getSessionObj();
        String sessionid = sessionObj != null ? sessionObj.getSessionid() : "";
        params.put("do", "cancellation");
        params.put("uname", BaseInfo.getInstance().getLocalUserName());
        params.put("appid", appId);
        params.put("sign", sign);
        params.put("phpsessid", sessionid);
        params.put("time", now);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.DELETE, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, CommenHttpResult.class, httpCallBack);
    }

    /**
     * Fetches the accounts already used on this device, keyed by the device unique id and the
     * channel id sent as mtype. Time is in milliseconds.
     */
    public static void getHistoryAccount(final Context mContext, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis();
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("sign", sign);
        params.put("time", now);
        // If reading the unique id throws, the uuid key is left out and the request is still
        // posted.
        try {
            params.put("uuid", DevicesUtil.getUniqueID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("mtype", BaseInfo.getInstance().getChannelId());
        params.put("appid", appId);
        params.put("do", "getuuid");
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.HISTORY_ACCOUNTS, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, HistoryLoginResult.class, httpCallBack);
    }

    /**
     * Logs in with user name and password, with login_type 6 and is_update 1 and time in seconds.
     * The wrapping callback forwards both outcomes unchanged, so the caller sees the same task
     * type and object.
     */
    public static void login(String userName, String pwd, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        // Dereferences pwd, so a null password throws NullPointerException here before any request
        // is built.
        pwd.length();
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "login");
        params.put("sign", sign);
        params.put("time", now);
        params.put("uuid", DevicesUtil.getUniqueID());
        params.put("appid", appId);
        params.put("uname", userName);
        params.put("login_type", "6");
        params.put("pwd", pwd);
        params.put("is_update", "1");
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.LOGIN, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, LoginReturn.class, new HttpCallBack() {
            @Override
            public void onResponse(int taskType, Object o) {
                httpCallBack.onResponse(taskType, o);
            }

            @Override
            public void onFailure(int taskType, String exception) {
                httpCallBack.onFailure(taskType, exception);
            }
        });
    }

    /**
     * Registers a new account with a fixed server_id of 1 and reg_type 6; the reply is requested
     * as RegisterModel.
     */
    public static void register(String account, String pwd, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L; //秒  客户端时间
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "reg");
        params.put("sign", sign);
        params.put("time", now);
        params.put("uuid", DevicesUtil.getUniqueID());
        params.put("pwd", pwd);
        params.put("uname", account);
        params.put("server_id", 1);
        params.put("reg_type", "6");
        params.put("appid", appId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.REGISTER, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, RegisterModel.class, httpCallBack);
    }

    /**
     * Asks the server to mail a password-reset code to email; reSetPwd takes that code as its
     * emailCode argument.
     */
    public static void getEmailCode(String email, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L; //秒  客户端时间
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "get_pwd_email_code");
        params.put("sign", sign);
        params.put("time", now);
        params.put("appid", appId);
        params.put("email", email);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.EMAIL_CODE, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, CommenHttpResult.class, httpCallBack);
    }

    /**
     * Resets the password with the emailed code. Both pwd and cPwd are sent as given; this method
     * does not compare them.
     */
    public static void reSetPwd(String email, String emailCode, String pwd, String cPwd, HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L; //秒  客户端时间
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "get_pwd_email_forgot");
        params.put("appid", appId);
        params.put("sign", sign);
        params.put("time", now);
        params.put("email", email);
        params.put("code", emailCode);
        params.put("pwd", pwd);
        params.put("confirm_pwd", cPwd);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.FORGET_PASSWORD, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, CommenHttpResult.class, httpCallBack);
    }

    /**
     * Ends the server session with the unlogin action. Time is in milliseconds here, unlike the
     * seconds used by login.
     */
    public static void logout(HttpCallBack httpCallBack) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis();
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "unlogin");
        params.put("sign", sign);
        params.put("time", now);
        params.put("appid", appId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.LOGOUT, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, CommenHttpResult.class, httpCallBack);
    }

    /**
     * Uploads role data (server, role, level, money, VIP level, login time, recharge) to the data
     * endpoint with no callback. The sign is MD5 of appId, seconds and channel id joined as text.
     * For example, app 1001, time 500 and channel 7 give MD5 of 10015007.
     */
    public static void upDataToServer(UserExtraData extraData) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        String mType = BaseInfo.getInstance().getChannelId();
        String sign = MD5Util.getMD5String(appId + now + mType);
        params.put("dataType", extraData.getDataType());
        params.put("mtype", mType);
        params.put("serverID", extraData.getServerID());
        params.put("serverName", extraData.getServerName());
        // getSessionObj() and getToken() are dereferenced without a check, so this needs a
        // finished login.
        params.put("userid", BaseInfo.getInstance().getSessionObj().getUid());
        params.put("roleID", extraData.getRoleID());
        params.put("roleName", extraData.getRoleName());
        params.put("roleLevel", extraData.getRoleLevel());
        params.put("moneyNum", extraData.getMoneyNum());
        params.put("roleVipLevel", extraData.getVip());
        params.put("roleLoginTime", extraData.getRoleLoginTime());
        params.put("roleRecharge", extraData.getRoleRecharge());
        params.put("game_sign", BaseInfo.getInstance().getToken().getGame_sign());
        params.put("sign", sign);
        params.put("time", now);
        params.put("appid", appId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.DATA_TO_SERVER, BASE_DATAUP_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, null);
    }

    /**
     * Lists gift packages. It starts from the signed base map, so it builds no sign of its own,
     * and its URL carries no client_time query.
     */
    public static void getGiftData(HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>(BaseService.getSignBaseMap());
        params.put("do", "gamecode");
        params.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.GIFT_DATA, BASE_URL, params, GiftBean.class, httpCallBack);
    }

    /**
     * Fetches a code for the gift key, which is sent as hd; it uses the same signed base map as
     * getGiftData.
     */
    public static void getGiftCodeData(String key, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>(BaseService.getSignBaseMap());
        params.put("do", "get_gamecode");
        params.put("hd", key);
        params.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.GIFT_CODE_DATA, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, GiftCodeJBean.class, httpCallBack);
    }

    /**
     * Requests an order id for a payment. The sign is MD5 of the appID=, channelID= and extension=
     * pairs joined with no separators, with the app key appended. For example, app 10, channel 2,
     * extension x and key k give MD5 of appID=10channelID=2extension=xk. The URL has no
     * client_time query.
     */
    public static void getThirdOrderId(String merchandiseInfo, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        String adjustId = BaseInfo.getInstance().getAdjustId();
        String mid = BaseInfo.getInstance().getAppId();
        String appKey = BaseInfo.getInstance().getAppKey();
        String mtype = BaseInfo.getInstance().getChannelId();
        String sign = MD5Util.getMD5String("appID=" + mid + "channelID=" + mtype + "extension=" + merchandiseInfo + appKey);
        params.put("appID", mid);
        params.put("channelID", mtype);
        params.put("extension", merchandiseInfo);
        params.put("version", FunSDK.getInstance().getGameVersion());
        params.put("sign", sign);
        params.put("adjust_id", adjustId);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.THIRD_ORDER_ID, GETORDER_URL, params, httpCallBack);
    }

    /**
     * Asks which H5 payment types are available for this channel. It is signed like upDataToServer
     * from app id, seconds and channel id, and it needs a token for the user name.
     */
    public static void getChargeH5Platform(HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        String mType = BaseInfo.getInstance().getChannelId();
        String mid = BaseInfo.getInstance().getAppId();
        String sign = MD5Util.getMD5String(mid + now + mType);
        String channelKey = BaseInfo.getInstance().getChannelKey();
        // A null or empty channel key falls back to GOOGLESDK, since TextUtils.isEmpty covers
        // both.
        if (TextUtils.isEmpty(channelKey)) {
            channelKey = "GOOGLESDK";
        }
        params.put("appid", mid);
        params.put("platform", mType);
        params.put("uname", BaseInfo.getInstance().getToken().getUsername());
        params.put("channelkey", channelKey);
        params.put("do", "payType");
        params.put("pay_type", "h5");
        params.put("gameVersion", FunSDK.getInstance().getGameVersion());
        params.put("sign", sign);
        params.put("time", now);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.CHARGE_H5_PLATFORM, BASE_PLATFORMSTATE + "?client_time=" + DevicesUtil.getCurrTime(), params, ChargeH5Bean.class, httpCallBack);
    }

    /**
     * Sends a Play Billing purchase to the server for verification. The order id comes from the
     * purchase's profile identifier and the account id from its account identifier. The sign is
     * MD5 of seconds, order id, app key, original JSON and signature, joined in that order.
     */
    public static void getGoogleResult(Context cx, Purchase purchase, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        // Only the first product of the purchase is used; a purchase with several products reports
        // just this one.
        String productId = purchase.getSkus().get(0);
        String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String googleOrderId = purchase.getOrderId();
        String payData = purchase.getOriginalJson();
        String payDeveloper = purchase.getDeveloperPayload();
        String dataSig = purchase.getSignature();
        String sign = MD5Util.getMD5String(now + orderId + BaseInfo.getInstance().getAppKey() + payData + dataSig);
        params.put("appid", BaseInfo.getInstance().getAppId());
        params.put("orderid", orderId);
        params.put("google_orderid", googleOrderId);
        params.put("inapp_purchase_data", payData);
        params.put("inapp_data_signature", dataSig);
        params.put("inapp_pay_developer", payDeveloper);
        params.put("sign", sign);
        params.put("time", now);
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(24, GOOGLE_RESULT + "?client_time=" + DevicesUtil.getCurrTime(), params, new HttpCallBack() {
            @Override
            public void onResponse(int taskType, Object o) {
                // The caller is told first; the dialog and UI messages below run after its
                // onResponse returns.
                httpCallBack.onResponse(taskType, o);
                try {
                    // A reply whose ret is the string 1 counts as success: the purchase is
                    // reported to observers, the progress dialog is hidden and UI message 5 is
                    // sent. Any other ret, a null reply, or a reply that is not a JSON string
                    // (ClassCastException or JSONException) hides the dialog and sends message 6.
                    if (o != null) {
                        JSONObject jo = new JSONObject((String) o);
                        String ret = jo.optString("ret");
                        if (ret.equals("1")) {
                            LogUtil.d("pay success");
                            dataToAFAndFirebase(productId, orderId, accountId);
                            DialogHelper.hideProgressDialog();
                            UiMessageUtils.getInstance().send(5);
                        } else {
                            DialogHelper.hideProgressDialog();
                            UiMessageUtils.getInstance().send(6);
                        }
                    } else {
                        DialogHelper.hideProgressDialog();
                        UiMessageUtils.getInstance().send(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.hideProgressDialog();
                    UiMessageUtils.getInstance().send(6);
                }
            }

            @Override
            public void onFailure(int taskType, String exception) {
                // A transport failure ends the same way as a rejected purchase: the dialog is
                // hidden and message 6 is sent.
                httpCallBack.onFailure(taskType, exception);
                DialogHelper.hideProgressDialog();
                UiMessageUtils.getInstance().send(6);
            }
        });
    }

    //af与firebase上报
    public static void dataToAFAndFirebase(String productId, String orderId, String payInfo) {
        // Turns the purchase's account id into pay parameters and notifies observers with
        // ON_PAY_SUCCESS. It acts only when the value splits on | into exactly three parts; part 1
        // is parsed as the price, part 2 becomes the product name and part 0 is unused. For
        // example, a|4.99|Gems gives price 4.99 and name Gems, while a|4.99 sends nothing.
        try {
            if (payInfo.contains("|")) {
                String[] originPayInfoArr = payInfo.split("\\|");
                if (originPayInfoArr.length == 3) {
                    PayParams payParams = new PayParams();
                    payParams.setPrice(Float.parseFloat(originPayInfoArr[1]));
                    payParams.setProductId(productId);
                    payParams.setOrderID(orderId);
                    payParams.setProductName(originPayInfoArr[2]);
                    ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_PAY_SUCCESS, payParams));
                }
            }
        } catch (Exception e) {
            // A price that is not a number, or a null payInfo, lands here, and no event is sent.
            e.printStackTrace();
        }
    }


    /**
     * Authenticates a third-party login with the same appID=, channelID=, extension= and app key
     * sign scheme as getThirdOrderId. Here the hash comes from EncryptUtils.md5 and is lowercased,
     * and no time field is sent.
     */
    public static void auth(String userName, String extension, HttpCallBack httpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("appID", BaseInfo.getInstance().getAppId());
        params.put("channelID", BaseInfo.getInstance().getChannelId());
        params.put("extension", extension);
        params.put("third_username", userName);
        LogUtil.i("extension ："+extension);
        params.put("sdkVersionCode", Constants.VERSION);
        params.put("sign", EncryptUtils.md5("appID=" + BaseInfo.getInstance().getAppId() +
                "channelID=" +
                BaseInfo.getInstance().getChannelId() +
                "extension=" +
                extension +
                BaseInfo.getInstance().getAppKey()).toLowerCase());
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.AUTH, AUTH + "?client_time=" + DevicesUtil.getCurrTime(), params, new HttpCallBack() {
            @Override
            public void onResponse(int taskType, Object o) {
                // The raw reply is cast to String and passed through BaseService.parseAuthResult,
                // so the caller receives the parsed value rather than the response text. A reply
                // that is not a String throws ClassCastException here.
                httpCallBack.onResponse(taskType, BaseService.parseAuthResult((String) o));
            }

            @Override
            public void onFailure(int taskType, String exception) {
                httpCallBack.onFailure(taskType, exception);
            }
        });
    }


    /**
     * Reports app activation over GET with the package name, app id, Android release and battery
     * level. Several fields are empty strings, and step and adagent are fixed.
     */
    public static void activate() {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        params.put("ref", FunSDK.getInstance().getApplication().getPackageName());
        params.put("gid", appId);
        params.put("aid", "");
        params.put("rand", "");
        params.put("type", "");
        params.put("step", "3");
        params.put("adagent", "2");
        params.put("android_version", Build.VERSION.RELEASE + "");
        params.put("kernel_version", "");
        params.put("battery", DevicesUtil.getBattery() + "");
        params.putAll(getBaseMap());
        XUtilsManager.getInstance().getHttp(Constants.ACTIVATE, ACTIVATE + "?client_time=" + DevicesUtil.getCurrTime(), params, new HttpCallBack() {
            @Override
            public void onResponse(int taskType, Object o) {
                // Only replies tagged with the ACTIVATE task type are handled; for any other task
                // type checkFirstOpen is not called from here.
                if (taskType == Constants.ACTIVATE) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        int ret = jsonObject.getInt("ret");
                        // When ret is 1, long_id, open_time and area from data are persisted. All
                        // three are read before the first write, so a missing key throws into the
                        // catch and none of them is stored.
                        if (ret == 1) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            String uuid = object.getString("long_id");
                            String openTime = object.getString("open_time");
                            String area = object.getString("area");
                            SPUtil.share("tong_ji_long_id", uuid);
                            SPUtil.share("tong_ji_open_time", openTime);
                            SPUtil.share("tong_ji_area", area);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the parse succeeded, and onFailure calls it too, so the
                    // first-open check follows both a failed request and an ACTIVATE reply.
                    FunSDK.getInstance().checkFirstOpen();
                }
            }

            @Override
            public void onFailure(int taskType, String exception) {
                FunSDK.getInstance().checkFirstOpen();
            }
        });
    }

    /**
     * Posts a rating score for the comment award with no callback. Server id, role id and role
     * name come from the SPUtil keys fun_serverid, fun_roleid and fun_role, which this method only
     * reads. A session must be present, since its user name and session id are read without a
     * check.
     */
    public static void feedBack(int score) {
        String appId = BaseInfo.getInstance().getAppId();
        Map<String, Object> params = new HashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        String sign = MD5Util.getMD5String(String.format("YOUR_SIGN_KEY#%s#YOUR_SIGN_SECRET", appId) + now);
        params.put("do", "commentAward");
        params.put("sign", sign);
        params.put("time", now);
        params.put("server_id", SPUtil.getString("fun_serverid"));
        params.put("role_id", SPUtil.getString("fun_roleid"));
        params.put("role_name", SPUtil.getString("fun_role"));
        params.put("uname",BaseInfo.getInstance().getSessionObj().getUname());
        params.put("score", score);
        params.put("appid", appId);
        params.put("phpsessid", BaseInfo.getInstance().getSessionObj().getSessionid());
        params.putAll(BaseService.getBaseMap());
        XUtilsManager.getInstance().postHttp(Constants.FEEDBACK, BASE_URL + "?client_time=" + DevicesUtil.getCurrTime(), params, null);
    }

}
