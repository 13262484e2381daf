/*
 * Defines what each channel must implement and gives it helpers that report results to the game.
 * DorratiaHwOpenSDK forwards the game's calls and lifecycle events to the abstract methods. The
 * channel answers through the protected helpers, which map its outcome onto the CODE_ constants
 * and call dorratiaCallback. Login has two steps: the channel's token goes to the platform's
 * login/check, and only the checked reply reaches the game. Every helper dereferences
 * dorratiaCallback, so the channel's init must store it before any result is reported.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A channel's implementation of the SDK layer. The channel answers through the helpers below,
 * which turn its results into DorratiaCallback codes.
 */
public abstract class AbstractSDK {
    private static final String TAG = "[AbstractSDK]";

    /**
     * Init codes are 0 and 1, while login and pay codes are negative and differ from each other,
     * so one int tells both the flow and the outcome; for example -995 is a failed payment.
     */
    public static final int CODE_INIT_SUCCESS = 0;
    public static final int CODE_INIT_FAIL = 1;
    public static final int CODE_LOGIN_SUCCESS = -997;
    public static final int CODE_LOGIN_FAIL = -998;
    public static final int CODE_PAY_SUCCESS = -996;
    public static final int CODE_PAY_FAIL = -995;
    public static final int CODE_PAY_CANCEL = -994;

    /** Set by the channel's init. */
    protected DorratiaCallback dorratiaCallback;

    /** Pays the platform's order; json is null when the order request failed. */
    protected abstract void toPay(Activity activity, JSONObject json, PayOrder payOrder);

    public abstract void init(Activity activity, DorratiaCallback htCallback);

    public abstract void login(Activity activity);

    public abstract void report(Activity activity, int type, RoleInfo roleInfo);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    protected abstract void applicationImplement(Application application);

    public abstract void showFloatView(Activity activity);

    /**
     * The default only logs; a channel with a user center overrides it.
     */
    public void openUserCenter(Activity activity) {
        Log.d(TAG, "openUserCenter");
    }

    public abstract void deleteAccount(Activity activity);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void attachBaseContext(Activity activity, Context newBase);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void gameEventReport(Activity activity, EventInfo eventInfo, RoleInfo roleInfo);

    public abstract void gameEventReport(Activity activity, String eventInfo, String key);

    /** 问卷，默认不支持 */
    public boolean isSupportSurveyView() {
        return false;
    }

    public void openSurveyView(Activity activity) {
    }

    /** Facebook分享，默认不支持 */
    public boolean isSupportFbShare() {
        return false;
    }

    public void openFbShare(Activity activity) {
    }

    /** 点赞，默认不支持 */
    public boolean isSupportDianzan() {
        return false;
    }

    public void openDianzan(Activity activity) {
    }

    /** 应用内评价，默认不支持 */
    public boolean isSupportGooglePlayInappReview() {
        return false;
    }

    public void openGooglePlayInappReview(Activity activity) {
    }

    protected void initHtCallSuc() {
        dorratiaCallback.onInitResult(CODE_INIT_SUCCESS, "初始化成功");
    }

    /**
     * Any failure message reaches the game with code 1.
     */
    protected void initHtCallFail(String msg) {
        dorratiaCallback.onInitResult(CODE_INIT_FAIL, msg);
    }

    /**
     * The channel logged in: the platform checks its token (keys "token", "channelID", "userid")
     * and answers the login parameters. With isSwitchAccount the game gets onSwitchAccount instead
     * of onLoginResult.
     */
    protected void loginSuccess(JSONObject tokenObj, final boolean isSwitchAccount) {
        // LinkedHashMap keeps insertion order, so these fields go out after gameId in exactly this
        // order; optString turns a missing token key into an empty string rather than null.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("zoneKey", DorratiaHwOpenSDK.getInstance().getZoneKey());
        params.put("snKey", DorratiaHwOpenSDK.getInstance().getSnKey());
        params.put("token", tokenObj.optString("token"));
        params.put("channelID", tokenObj.optString("channelID"));
        params.put("userid", tokenObj.optString("userid"));
        DorratiaHwOpenSDK.getInstance().requestPlatform("login/check", params, new DorratiaHwOpenSDK.PlatformListener() {
            @Override
            public void onReply(JSONObject reply) {
                // A null reply means the request failed or the body was not JSON; the game gets
                // CODE_LOGIN_FAIL, and -1 is only logged.
                if (reply == null) {
                    loginHtCallFail("平台登录校验请求失败", -1);
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                // A missing code counts as -1, so a reply without code fails; code 0 without a
                // data object also fails, and the platform's own code and msg go to the log only.
                if (reply.optInt("code", -1) != 0 || data == null) {
                    loginHtCallFail("平台登录校验失败:" + reply.optString("msg"), reply.optInt("code", -1));
                    return;
                }
                LoginParams loginParams = new LoginParams();
                loginParams.setOpenId(data.optString("openId"));
                loginParams.setSnOpenId(data.optString("snOpenId"));
                // sign = md5(openId + timestamp + tsKey), lowercase hex, made by the platform.
                loginParams.setTimestamp(data.optLong("timestamp"));
                loginParams.setSign(data.optString("sign"));
                if (data.has("snUserInfoJson")) {
                    loginParams.setSnUserInfoJson(data.optString("snUserInfoJson"));
                }
                // Both branches run on the main thread, because DorratiaHwOpenSDK posts every
                // platform reply there.
                if (isSwitchAccount) {
                    dorratiaCallback.onSwitchAccount(loginParams);
                } else {
                    dorratiaCallback.onLoginResult(CODE_LOGIN_SUCCESS, loginParams);
                }
            }
        });
    }

    /**
     * code is written to the log only; the game always receives CODE_LOGIN_FAIL with null params,
     * whatever the channel's own error code was.
     */
    protected void loginHtCallFail(String msg, int code) {
        Log.e(TAG, "登录失败 code:" + code + " " + msg);
        dorratiaCallback.onLoginResult(CODE_LOGIN_FAIL, null);
    }

    protected void payHtCallSuc(String msg) {
        dorratiaCallback.onPayResult(CODE_PAY_SUCCESS, msg);
    }

    /**
     * As with login, the channel's code is only logged, while msg reaches the game together with
     * CODE_PAY_FAIL.
     */
    protected void payHtCallFail(String msg, int code) {
        Log.e(TAG, "支付失败 code:" + code + " " + msg);
        dorratiaCallback.onPayResult(CODE_PAY_FAIL, msg);
    }

    protected void payHtCallCancel(String msg) {
        dorratiaCallback.onPayResult(CODE_PAY_CANCEL, msg);
    }

    protected void onLogoutHtCall() {
        dorratiaCallback.onLogout();
    }

    protected void onExitHtCall() {
        dorratiaCallback.onExit();
    }

    /** Sends an error message with its id to the platform's log. */
    protected void eventHttpLog(String msg, int id) {
        // The reply is only logged and never retried, so a failed log request ends here without
        // reaching the game.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("msg", msg);
        params.put("id", String.valueOf(id));
        DorratiaHwOpenSDK.getInstance().requestPlatform("log", params, new DorratiaHwOpenSDK.PlatformListener() {
            @Override
            public void onReply(JSONObject reply) {
                Log.d(TAG, "log reply:" + reply);
            }
        });
    }
}
