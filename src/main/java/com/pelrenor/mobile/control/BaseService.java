/*
 * Gathers what the SDK's requests share: endpoint addresses, RSA encryption of strings with the
 * key kept in BaseInfo, a map of device, app and account fields, MD5 sign fields, and parsing of
 * the login-token reply into a Token. The endpoint fields are static finals, so each is built once
 * from FunSDK's domain getters when this class is first loaded. The domains must already be set by
 * then, and later changes do not reach these fields. Each helper reads the BaseInfo or FunSDK
 * singletons at call time and returns a new result, and the class keeps no state of its own.
 */
package com.pelrenor.mobile.control;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.BindInfo;
import com.pelrenor.mobile.bean.GameSetting;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.Base64Util;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.MD5Util;
import com.pelrenor.mobile.utils.NetworkUtil;
import com.pelrenor.mobile.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口路径配置
 */
public class BaseService {

    //游戏开发者私钥
    public static final String KEY = "SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX";
    //接口路径
    public static final String BASE_URL = FunSDK.getInstance().getDomain() + "/user/sdk_passport.php";
    //游戏支付渠道列表获取接口
    public static final String BASE_PAY_URL = FunSDK.getInstance().getDomain() + "/pay/sdk/index.php";
    //活动悬浮框状态请求接口
    public static final String BASE_FLOAT_STATE_URL = FunSDK.getInstance().getDomain() + "/api/get_hidewindow.php";
    //登入时数据上报接口
    public static final String BASE_DATAUP_URL = FunSDK.getInstance().getDomainMsdk() + "/getUserInfo.php";
    //游戏平台开关状态获取接口
    public static final String BASE_PLATFORMSTATE = FunSDK.getInstance().getDomain() + "/user/state.php";
    //游戏获取的充值订单号
    public static final String GETORDER_URL = FunSDK.getInstance().getDomain() + "/pay/sdk/getOrderID.php";
    //游戏平台客服地址获取接口
    public static final String KF_ADDRESS_URL = FunSDK.getInstance().getDomain() + "/api/kf.php";
    //订单情况
    public static final String GOOGLE_RESULT = FunSDK.getInstance().getDomain() + "/pay/sdk/google_callback.php";
    //登入验证返回token地址
    public static final String AUTH = FunSDK.getInstance().getDomain() + "/user/getToken/index.php";
    //激活接口
    public static final String ACTIVATE = FunSDK.getInstance().getDomainMsdk() + "/tongji.php";
    //心跳接口
    public static final String HEART_BEAT = FunSDK.getInstance().getDomainHeart() + "/network";
    //广告网盟的激活上报接口
    public static final String SET_ADJUST_ID = FunSDK.getInstance().getDomainMsdk() + "/set_adjust_id.php";
    //请求统计事件接口
    public static final String EVENT = FunSDK.getInstance().getDomainMsdk() + "/event.php";

    /**
     * 获得UDID加密信息
     *
     * @return
     * @throws Exception
     */
    protected static String encryptUDID() throws Exception {
        // Both checks throw before any cipher is built, and this method lets the exception reach
        // its caller, unlike encrypt below, which catches it.
        if (BaseInfo.getInstance().getPrivateKey() == null) {
            throw new IllegalArgumentException("私钥不能为空");
        }
        if (TextUtils.isEmpty(BaseInfo.getInstance().getUdId())) {
            throw new IllegalArgumentException("UDID不能为空");
        }
        // PKCS#1 v1.5 padding allows at most the key length in bytes minus 11 per block, so with a
        // 1024-bit key (128 bytes) the input may be 117 bytes, and a longer UDID makes doFinal
        // throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, BaseInfo.getInstance().getPrivateKey());
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte[] b = cipher.doFinal(BaseInfo.getInstance().getUdId().getBytes());
        // The ciphertext is binary, so it is turned into Base64 text that can travel as a request
        // parameter.
        return Base64Util.encode(b);
    }

    /**
     * 加密
     *
     * @param content
     * @return
     */
    public static String encrypt(String content) {
        // Empty string is the only failure result: a null key, empty content and any cipher error
        // all end in the catch below and come back as "", so callers cannot tell these cases
        // apart.
        String result = "";
        try {
            if (BaseInfo.getInstance().getPrivateKey() == null) {
                throw new IllegalArgumentException("私钥不能为空");
            }
            if (TextUtils.isEmpty(content)) {
                throw new IllegalArgumentException("encrypt字符串不能为空");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, BaseInfo.getInstance().getPrivateKey());
            // The same block-size limit as in encryptUDID applies, so content longer than one RSA
            // block fails and yields "".
            byte[] b = cipher.doFinal(content.getBytes());
            return Base64Util.encode(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取接口中固定参数
     *
     * @return
     */
    public static Map<String, Object> getBaseMap() {
        // A new map is built on every call, so callers can add request-specific entries without
        // touching other requests. Values such as battery, remaining memory and client time are
        // read afresh each time.
        Map<String, Object> map = new HashMap<>();
        //平台设备的ID
        map.put("android_id", DevicesUtil.getAndroidId());
        //平台设备的长ID
        map.put("long_id", DevicesUtil.getUniqueID());
        //Adjust设备ID
        map.put("adjust_id", BaseInfo.getInstance().getAdjustId());
        //设备型号
        map.put("device_model", Build.MODEL);
        //设备的厂商
        map.put("device_brand", Build.MANUFACTURER);
        //设备名称
        map.put("device_name", DevicesUtil.getDeviceName());

        map.put("system_version", Build.VERSION.RELEASE);
        map.put("memory", DevicesUtil.getTotalMemory());//运行内存
        map.put("os", "android");
        map.put("cpu_count", DevicesUtil.getNumCpuCores());
        map.put("remain_memory", DevicesUtil.getAvailMemory());
        map.put("cpu_name", Build.CPU_ABI);

        map.put("processor_model", DevicesUtil.getCpuName());
        map.put("cpu_max_frequency", DevicesUtil.getMaxCpuFreq());
        map.put("disk_size", DevicesUtil.getTotalInternalMemorySize());
        map.put("remain_disk_size", DevicesUtil.getAvailableInternalMemorySize());
        map.put("resolution", ScreenUtils.getScreenResolution());
        map.put("platform", BaseInfo.getInstance().getChannelId());

        map.put("lang", DevicesUtil.getLocalLanguage());
        map.put("network", NetworkUtil.getNetworkType());
        // The simulator check is sent as the integer 1 or 0 rather than as a boolean.
        map.put("virtual", DevicesUtil.isSimulator() ? 1 : 0);
        map.put("light_sensor", DevicesUtil.hasLightSensorManager());
        map.put("battery", DevicesUtil.getBattery());
        map.put("client_time", DevicesUtil.getCurrTime());
        map.put("country_code", DevicesUtil.getCountryCode());
        map.put("adid", DevicesUtil.getGoogleADId());
        //本地缓存游戏用户账号
        map.put("username", BaseInfo.getInstance().getLocalUserName());
        //游戏包名
        map.put("bundle_id", AppUtils.getApkPkgName());
        //SDK版本号
        map.put("sdk_version", Constants.VERSION);
        //游戏ID
        map.put("game_id", FunSDK.getInstance().getAppID());
        //游戏包版本
        map.put("pkg_version", AppUtils.getVersionName());
        //本地DNS地址
        map.put("local_dns", DevicesUtil.getLocalDNS());
        //游戏版本号
        map.put("game_version", FunSDK.getInstance().getGameVersion());
        return map;

    }
    /**
     * 解析Token
     */
    public static Token parseAuthResult(String s) {
        // TextUtils.isEmpty already covers null. A blank reply gives an empty Token rather than
        // null, so callers always receive an object.
        if (s == null || TextUtils.isEmpty(s)) {
            return new Token();
        }
        try {
            JSONObject object = new JSONObject(s);
            // Only ret 1 counts as success, and any other value returns a Token carrying just the
            // server's msg. A missing ret makes getInt throw, which ends in the empty Token at the
            // bottom.
            int ret = object.getInt("ret");
            if (ret != 1) {
                String msg = object.getString("msg");
                LogUtil.d("auth failed. the state is " + ret);
                return new Token(msg);
            } else {
                Log.i("FUN_100", "authResult received");
                // Every read below uses a getX method that throws on an absent key. If a single
                // field such as "area" or "game_setting" is missing, the whole reply becomes an
                // empty Token rather than a partly filled one.
                JSONObject data = object.getJSONObject("data");
                JSONObject gameSettingObject = object.getJSONObject("game_setting");
                // Entries are copied in server order, and an empty array yields an empty list
                // rather than null.
                JSONArray array = data.getJSONArray("bind_login_list");
                ArrayList<BindInfo> infoList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    BindInfo bindInfo = new BindInfo();
                    bindInfo.setSign_in_method(array.getJSONObject(i).getString("sign_in_method"));
                    bindInfo.setThird_username(array.getJSONObject(i).getString("third_username"));
                    bindInfo.setOpenid(array.getJSONObject(i).getString("openid"));
                    infoList.add(bindInfo);
                }
                GameSetting gameSetting = new GameSetting();
                gameSetting.setAssess_content(gameSettingObject.getString("assess_content"));
                gameSetting.setAssess_url(gameSettingObject.getString("assess_url"));
                gameSetting.setCan_push(gameSettingObject.getInt("can_push"));
                gameSetting.setIcon_url(gameSettingObject.getString("icon_url"));
                gameSetting.setShare_content(gameSettingObject.getString("share_content"));
                gameSetting.setShare_url(gameSettingObject.getString("share_url"));
                gameSetting.setShow_account_center(gameSettingObject.getInt("show_account_center"));
                gameSetting.setShow_cancel_account(gameSettingObject.getInt("show_cancel_account"));
                gameSetting.setShow_customer_center(gameSettingObject.getInt("show_customer_center"));
                gameSetting.setShow_gift_center(gameSettingObject.getInt("show_gift_center"));
                gameSetting.setShow_news_center(gameSettingObject.getInt("show_news_center"));
                gameSetting.setShow_stored_center(gameSettingObject.getInt("show_stored_center"));
                gameSetting.setShow_switch_account(gameSettingObject.getInt("show_switch_account"));
                // The arguments are positional, so their order must match Token's constructor
                // parameters. isReg, isCallback and regGameId are read as ints and the rest as
                // strings.
                return new Token(data.getString("userID"),
                        data.getString("sdkUserID"),
                        data.getString("username"),
                        data.getString("sdkUserName"),
                        data.getString("token"),
                        data.getString("extension"),
                        data.getString("channelID"),
                        data.getInt("isReg"),
                        data.getString("regTime"),
                        data.getString("loginTime"),
                        data.getInt("isCallback"),
                        data.getString("game_sign"),
                        data.getString("area"),
                        data.getInt("regGameId"),
                        infoList,
                        gameSetting);
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, not rethrown, and control falls through to the
            // empty Token.
            e.printStackTrace();
        }
        return new Token();
    }
    /**
     * 签名要用到的验证
     *
     * @return
     */
    protected static Map<String, Object> getSignBaseMap() {
        Map<String, Object> map = new HashMap<>();
        // Time is in whole seconds, for example 1234567890123 ms becomes 1234567890.
        long time = System.currentTimeMillis() / 1000;
        String appId = BaseInfo.getInstance().getAppId();
        // The appId is placed at %s in KEY, and the decimal digits of time follow with no
        // separator before MD5 hashing. The receiver can only check the sign if it rebuilds the
        // same string, which is why time and appid travel with it. This appId comes from BaseInfo,
        // while getBaseMap's game_id comes from FunSDK.
        String sign = MD5Util.getMD5String(String.format(KEY, appId) + time);
        map.put("sign", sign);
        map.put("time", time);
        map.put("appid", appId);
        return map;
    }
}
