/*
 * Connects the game's AbstractSDK entry points to the FunAPI singleton: calls from the game (init,
 * login, pay, role reports, logout, exit, account deletion and Activity lifecycle events) are
 * passed through to FunAPI. Results come back asynchronously through the single listener
 * registered in init, which turns FunAPI codes into the inherited success, fail and cancel
 * callbacks. init must therefore run before any other call, because it stores the callback object
 * and the Activity that the delete handler later reuses. Payment and role data are copied from
 * game-side objects into FunAPI beans, and missing fields get fixed defaults.
 */
package com.dorratia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pelrenor.mobile.FunAPI;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.bean.UserExtraData;
import com.pelrenor.mobile.callback.FunSDKCallBackListener;
import com.dorratia.cdk.AbstractSDK;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the AbstractSDK callbacks and FunAPI. FunAPI result codes are turned into the
 * matching dorratia success, fail or cancel callbacks, so adding a branch here changes what the game
 * is told.
 */
public class Channel extends AbstractSDK {

    /**
     * Tag shared by every log line in this class, so one logcat filter shows the whole flow.
     */
    private static final String TAG_LOG = "[DorratiaOpenSDK]";

    /**
     * Set only by init and read by the delete-account handler to log out after a deletion; it
     * stays null until init runs.
     */
    Activity activity;

    /**
     * Builds PayParams from the order JSON and starts the FunAPI payment; the final outcome
     * arrives later in onPayResult, not here. Local failures report error code 1, while failures
     * from the channel in onPayResult use code 0, so the game can tell the two apart.
     */
    @Override
    protected void toPay(Activity activity, JSONObject json, PayOrder payOrder) {
        try {
            if (json == null) {
                Log.e(TAG_LOG, "支付失败");
                payHtCallFail("平台支付失败：返回json为null", 1);
                return;
            }
            Log.d(TAG_LOG, "支付....");

            PayParams payParams = new PayParams();
            payParams.setBuyNum(json.optInt("buyNum", 1));
            payParams.setCoinNum(json.optInt("coinNum", 100));
            payParams.setExtension(json.optString("extension", ""));
            // Price is read as a string and then parsed, so both "6.00" and a JSON number 6 become
            // 6.0f, and a missing key gives 0.0f. A non-numeric value such as "abc" throws
            // NumberFormatException, which the catch below turns into a payment failure.
            payParams.setPrice(Float.parseFloat(json.optString("price", "0")));
            payParams.setProductId(json.optString("productId", "0"));
            payParams.setProductName(json.optString("productName", ""));
            payParams.setProductDesc(json.optString("productDesc", ""));
            payParams.setRoleId(json.optString("roleId", "0"));
            payParams.setRoleLevel(json.optInt("roleLevel", 1));
            payParams.setRoleName(json.optString("roleName", ""));
            payParams.setServerId(json.optString("serverId", "0"));
            payParams.setServerName(json.optString("serverName", "0"));
            payParams.setVip(json.optString("vip", "0"));

            // The payment request is only sent here if every field above was read without an
            // exception.
            FunAPI.getInstance().funPay(activity, payParams);
        } catch (Exception e) {
            e.printStackTrace();
            payHtCallFail("平台支付失败:" + e.getMessage(), 1);
        }
    }


    /**
     * Registers the one listener that handles every asynchronous FunAPI result. The callback
     * object is stored before funInitSDK so that the listener methods have a target when they
     * fire.
     */
    @Override
    public void init(final Activity activity, DorratiaCallback htCallback) {
        this.activity = activity;
        dorratiaCallback = htCallback;
        Log.d(TAG_LOG, "初始化....");
        FunAPI.getInstance().funInitSDK(activity, new FunSDKCallBackListener() {
            @Override
            public void onInitResult(int code) {
                // The official state and the review state both count as a successful init; any
                // other code reports failure.
                if (code == FunCode.STATE_GAME_OFFICIAL) {
                    Log.d(TAG_LOG, "init official success");
                    Log.i(TAG_LOG, "渠道初始化成功");
                    initHtCallSuc();
                } else if (code == FunCode.STATE_GAME_REVIEW) {
                    Log.d(TAG_LOG, "init review success");
                    Log.i(TAG_LOG, "渠道初始化成功");
                    initHtCallSuc();
                } else {
                    Log.d(TAG_LOG, "init fail");
                    Log.i(TAG_LOG, "初始化失败");
                    initHtCallFail("初始化失败");
                }
            }

            // Passes token, channelID and userid to loginSuccess in one JSON object. If building
            // that object throws JSONException, the login is reported as failed with code 0
            // instead.
            @Override
            public void onLoginSuccess(Token tokenInfo) {
                Log.d(TAG_LOG, "get token success");
                Log.d(TAG_LOG, "channelID:" + tokenInfo.getChannelID());
                Log.d(TAG_LOG, "userid : " + tokenInfo.getUserID());
                try {
                    JSONObject tokenObj = new JSONObject();
                    tokenObj.put("token", tokenInfo.getToken());
                    tokenObj.put("channelID", tokenInfo.getChannelID());
                    tokenObj.put("userid", tokenInfo.getUserID());
                    loginSuccess(tokenObj, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG_LOG, "渠道登录异常");
                    loginHtCallFail("渠道登录失败:" + e.getMessage(), 0);
                }
            }

            @Override
            public void onLoginFail() {
                Log.i(TAG_LOG, "渠道登录失败");
                loginHtCallFail("渠道登录失败", 0);
            }

            // Only LOGOUT_SUCCESS reaches the game; any other code is just logged and the game
            // gets no callback.
            @Override
            public void onLogoutResult(int code) {
                Log.d(TAG_LOG, "logout success");
                if (code == FunCode.LOGOUT_SUCCESS) {
                    Log.e(TAG_LOG, "注销成功");
                    onLogoutHtCall();
                }
            }

            // Maps the three known payment codes to success, fail (code 0) or cancel. Any other
            // code is logged only, so the game gets no payment result for it.
            @Override
            public void onPayResult(int code) {
                Log.d(TAG_LOG, "onPayResult:" + code);
                if (code == FunCode.PAY_SUCCESS) {
                    Log.d(TAG_LOG, "支付成功");
                    payHtCallSuc("支付成功");
                } else if (code == FunCode.PAY_FAILED) {
                    Log.d(TAG_LOG, "渠道支付失败");
                    payHtCallFail("渠道支付失败", 0);
                } else if (code == FunCode.PAY_CANCEL) {
                    Log.d(TAG_LOG, "用户取消支付");
                    payHtCallCancel("用户取消支付");
                }
            }


            // Only a successful deletion has a side effect. It calls this class's logout with the
            // Activity saved by init, and the result of that logout comes back through
            // onLogoutResult above.
            @Override
            public void onDeleteResult(int code) {
                // 刪除帳號回調
                if (code == FunCode.DELETE_FAIL) {
                    Log.e(TAG_LOG,"刪除帳號失敗");
                } else if (code == FunCode.DELETE_SUCCESS) {
                    // 刪除成功後退出登錄
                    logout(Channel.this.activity);
                    Log.e(TAG_LOG,"刪除帳號成功");
                } else if (code == FunCode.DELETE_CANCEL) {
                    Log.e(TAG_LOG,"取消刪除帳號");
                }
            }

            @Override
            public void onExit() {
                Log.d(TAG_LOG, "onExit:");
                onExitHtCall();
            }

        });
    }

    @Override
    public void login(Activity activity) {
        Log.e(TAG_LOG,"调用login接口");
        FunAPI.getInstance().funLogin(activity);
    }

    /**
     * Forwards game report types 1 to 5 unchanged as the channel data type. Any other type leaves
     * reportType at 0, so nothing is submitted. For example, type 3 submits with data type 3 and
     * type 7 does nothing. If an exception is raised while building or submitting, only types 3
     * and 2 send an HTTP log event, with codes 10007 and 10006; other types just print the stack
     * trace.
     */
    @Override
    public void report(final Activity activity, int type, RoleInfo roleInfo) {
        try {
            int reportType = 0;
            Log.d(TAG_LOG,"report:reportType=" + type + ",roleInfo:" + roleInfo.toString());
            // 类型1到5原样作为渠道数据类型，其他类型不上报
            if (type == 1) {
                reportType = 1;
            } else if (type == 2) {
                reportType = 2;
            } else if (type == 3) {
                reportType = 3;
            } else if (type == 4) {
                reportType = 4;
            } else if (type == 5) {
                reportType = 5;
            }

            if (reportType != 0) {
                reportInfo(activity, roleInfo, reportType);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (type == 3) {
                eventHttpLog(String.format("上报失败：%s", e.getMessage()), 10007);
            }
            if (type == 2) {
                eventHttpLog(String.format("上报失败：%s", e.getMessage()), 10006);
            }
        }
    }

    /**
     * Copies RoleInfo into UserExtraData and submits it. A null roleInfo is replaced by an empty
     * RoleInfo, and fields that have no source in RoleInfo are filled with fixed placeholders.
     */
    private void reportInfo(final Activity activity, RoleInfo roleInfo, int dataType) {
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }

        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType(dataType); //数据类型，对应数据统计接口的5个阶段
        userExtraData.setServerID(roleInfo.getAreaId());
        userExtraData.setServerName(roleInfo.getAreaName());
        userExtraData.setRoleName(roleInfo.getRoleName());
        userExtraData.setRoleLevel(roleInfo.getRoleLevel() + "");
        userExtraData.setRoleID(roleInfo.getRoleId());
        // A null money amount is sent as "0"; otherwise the value's string form is used.
        userExtraData.setMoneyNum(roleInfo.getMoneyNum() == null ? "0" : roleInfo.getMoneyNum() + "");
        userExtraData.setRoleRecharge("0");
        userExtraData.setRoleLoginTime(0L);
        try {
            // Converts milliseconds to whole seconds by integer division, so 90,500 ms becomes 90.
            // If the create time is null, the resulting exception is caught and the time is set to
            // 0.
            userExtraData.setRoleCreateTime(roleInfo.getCreateTime().getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            userExtraData.setRoleCreateTime(0L);
        }

        userExtraData.setGuildId(roleInfo.getFamilyID());
        userExtraData.setGuildName(roleInfo.getFamilyName());
        userExtraData.setGuildLevel("0");
        userExtraData.setGuildLeader(null); //会长角色名
        // A null power value throws here, and the exception goes up to report's catch, so nothing
        // is submitted.
        userExtraData.setPower(roleInfo.getRolePower().intValue());

        userExtraData.setProfessionid(0);
        userExtraData.setProfession("无");
        userExtraData.setGender("无");
        userExtraData.setProfessionroleid(0);
        userExtraData.setProfessionrolename("无");
        userExtraData.setVip(roleInfo.getVipGrade());
        userExtraData.setSignday(0);
        userExtraData.setAchievementId("无");
        userExtraData.setGuildroleid(0);
        userExtraData.setGuildrolename("无");

        Log.d(TAG_LOG,"调用了渠道上报");
        FunAPI.getInstance().funSubmitExtendData(activity, userExtraData);
    }

    @Override
    public void logout(Activity activity) {
        Log.e(TAG_LOG,"调用注销");
        FunAPI.getInstance().funLogout();
    }

    @Override
    public void exit(Activity activity) {
        FunAPI.getInstance().funExit(activity);
    }

    @Override
    protected void applicationImplement(Application application) {

    }

    @Override
    public void showFloatView(Activity activity) {

    }

    /**
     * Runs the parent implementation first, then opens the FunAPI personal center.
     */
    @Override
    public void openUserCenter(Activity activity) {
        super.openUserCenter(activity);
        FunAPI.getInstance().funShowPersonalCenter(activity);
    }

    /**
     * The result comes back asynchronously through onDeleteResult in the listener registered by
     * init.
     */
    @Override
    public void deleteAccount(Activity activity) {
        FunAPI.getInstance().funDelete(activity);
    }

    @Override
    public void onResume(Activity activity) {
        FunAPI.getInstance().funOnResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        FunAPI.getInstance().funOnPause(activity);
    }

    /**
     * From here down, each lifecycle override forwards the event to the matching FunAPI hook, and
     * some pass along only the Bundle, Intent or Configuration. The overrides with empty bodies do
     * nothing for this channel.
     */
    @Override
    public void onDestroy(Activity activity) {
        FunAPI.getInstance().funOnDestroy();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        FunAPI.getInstance().funOnCreate(savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        FunAPI.getInstance().funOnStart();
    }

    @Override
    public void onRestart(Activity activity) {
        FunAPI.getInstance().funOnRestart();
    }

    @Override
    public void onStop(Activity activity) {
        FunAPI.getInstance().funOnStop();
    }


    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        FunAPI.getInstance().funOnNewIntent(intent);
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        FunAPI.getInstance().funOnActivityResult(requestCode, resultCode, data, activity);
    }

    @Override
    public void attachBaseContext(Activity activity, Context newBase) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        FunAPI.getInstance().funOnConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        FunAPI.getInstance().funOnSaveInstanceState(outState);
    }

    /**
     * Only logs the custom event; nothing is sent to FunAPI.
     */
    @Override
    public void gameEventReport(Activity activity, EventInfo eventInfo, RoleInfo roleInfo) {
        Log.d(TAG_LOG,"进入自定义事件上报 eventInfo:" + eventInfo + ",roleInfo：" + roleInfo.toString());
    }

    @Override
    public void gameEventReport(Activity activity, String eventInfo, String key) {

    }

}
