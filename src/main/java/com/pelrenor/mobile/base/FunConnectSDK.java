/*
 * Acts as the game-facing entry point. initSDK checks that the application hooks in FunSDK have
 * already run, starts the ping task, registers a UI message listener and requests a private key,
 * then reports the login-state check as the init result. Later login, exit, logout, payment,
 * deletion and push-notification outcomes arrive as UI messages. They become calls on the game's
 * FunSDKCallBackListener, and stored role data, session and token are cleared wherever the account
 * ends. Role records and custom events are uploaded through HttpService, and custom events are
 * also broadcast to ObserverManager observers.
 */
package com.pelrenor.mobile.base;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrenor.mobile.FunAPI;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.PrivateKeyResult;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.bean.UserExtraData;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.FunSDKCallBackListener;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.control.PayControl;
import com.pelrenor.mobile.dialog.DeleteDialog;
import com.pelrenor.mobile.dialog.ExitDialog;
import com.pelrenor.mobile.dialog.FcmMessageTipDialog;
import com.pelrenor.mobile.dialog.LoginSuccessTipDialog;
import com.pelrenor.mobile.floatView.FloatView;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.ObserverManager;
import com.pelrenor.mobile.oversea.crashlytics.FirebaseCrashlyticsManage;
import com.pelrenor.mobile.task.PingTask;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.dorratia.ninefuncdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk 入口
 */
public class FunConnectSDK implements HttpCallBack {

    /**
     * Lazily created singleton; mActivity and mSDKCallBack are set by initSDK and read by the
     * message listener below.
     */
    private static FunConnectSDK mInstance;
    private Activity mActivity;
    private FunSDKCallBackListener mSDKCallBack;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static FunConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new FunConnectSDK();
        }
        return mInstance;
    }

    public void initSDK(Activity activity, final FunSDKCallBackListener funSDKCallBack) {

        // The ping task starts before the configuration checks, so it is already running even when
        // init then fails.
        PingTask.getInstance().start();

        // 准备 app 信息

        mActivity = activity;
        // application, developInfo and domainInfo are all filled in by
        // FunSDK.onAppAttachBaseContext, so that hook must run before initSDK; on a miss the game
        // gets INIT_FAIL plus a toast, and nothing else is set up.
        if (FunSDK.getInstance().application == null) {
            LogUtil.e("don't have onAppCreate");
            funSDKCallBack.onInitResult(FunCode.INIT_FAIL);
            ToastUtils.toastShow(mActivity, R.string.fun_application_one_tip);
            return;
        }
        if (FunSDK.getInstance().developInfo == null || FunSDK.getInstance().domainInfo == null) {
            LogUtil.e("don't have onAppAttachBaseContext");
            funSDKCallBack.onInitResult(FunCode.INIT_FAIL);
            ToastUtils.toastShow(mActivity, R.string.fun_application_two_tip);
            return;
        }

        FunSDK.getInstance().setActivity(mActivity);
        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_START));
        // The callback is stored before initAppInfo registers the message listener, because every
        // handled message calls into mSDKCallBack.
        mSDKCallBack = funSDKCallBack;

        // app 初始化
        initAppInfo();

        // FirebaseAuth 配置语言(设置 App 默认语言)
        FirebaseAuth.getInstance().useAppLanguage();
        // FirebaseMessaging 配置自动初始化使用
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // 获取登录状态，结果即初始化结果
        LoginControl.getInstance().getState(new ApiCallBack<String>() {
            @Override
            public void onFinished(int resultCode, String message) {
                // Once the checks pass, init reports whatever result code the login-state check
                // returns rather than a fixed success code.
                funSDKCallBack.onInitResult(resultCode);
            }
        });
    }

    /**
     * The private-key reply comes back through onResponse or onFailure with the request code
     * Constants.PRIVATE_KEY.
     */
    private void initAppInfo() {
        LogUtil.d("version:" + Constants.VERSION);
        FirebaseCrashlyticsManage.setVersion();
        reSetData();
        UiMessageUtils.getInstance().addListener(messageCallback);
        HttpService.getPrivateKey(this);
    }

    /**
     * Blanks the stored role, server and support-email values; getServerTrackEventMap reads
     * role_id and role_name from these same keys, so events sent after a reset carry empty role
     * fields.
     */
    public void reSetData() {
        SPUtil.share("fun_roleid", "");
        SPUtil.share("fun_role", "");
        SPUtil.share("fun_serverid", "");
        SPUtil.share("fun_servername", "");
        SPUtil.share("fun_kfaddress_email", "");
    }

    UiMessageUtils.UiMessageCallback messageCallback = new UiMessageUtils.UiMessageCallback() {
        @Override
        public void handleMessage(UiMessageUtils.UiMessage msg) {
            // Messages are dispatched by id, and ids not listed here are ignored.
            switch (msg.getId()) {
                case FunCode.LOGIN_FAIL:
                    // The progress dialog is hidden for both login outcomes before the game is
                    // told.
                    DialogHelper.hideProgressDialog();
                    mSDKCallBack.onLoginFail();
                    break;
                case FunCode.LOGIN_SUCCESS:
                    DialogHelper.hideProgressDialog();
                    // For a successful login the message object must be a Token; the tip dialog is
                    // shown only after the game has received it.
                    mSDKCallBack.onLoginSuccess((Token) msg.getObject());
                    new LoginSuccessTipDialog(mActivity).show();
                    break;
                // Exit and account deletion (13) drop the session, token and float view before
                // notifying the game, so the callback sees a logged-out state.
                case FunCode.EXIT_SUCCESS:
                    reSetData();
                    BaseInfo.getInstance().setSessionObj(null);
                    BaseInfo.getInstance().setToken(null);
                    FloatView.getInstance().onDestroyFloatView();
                    mSDKCallBack.onExit();
                    break;
                case FunCode.LOGOUT_SUCCESS:
                    // Logout only blanks the stored role data; unlike exit and deletion it leaves
                    // the session, token and float view in place.
                    LogUtil.d("sdk logout success");
                    reSetData();
                    mSDKCallBack.onLogoutResult(FunCode.LOGOUT_SUCCESS);
                    break;
                case FunCode.PAY_SUCCESS:
                case FunCode.PAY_FAILED:
                case FunCode.PAY_CANCEL:
                    // The paying flag is cleared for success, failure and cancel alike before the
                    // game hears the result, so the finished purchase does not block a new one.
                    PayControl.getInstance().isPaying = false;
                    mSDKCallBack.onPayResult(msg.getId());
                    break;
                // A failed or cancelled deletion changes no state and only forwards its code.
                case FunCode.DELETE_FAIL:
                case FunCode.DELETE_CANCEL:
                    mSDKCallBack.onDeleteResult(msg.getId());
                    break;
                case FunCode.FCM_MESSAGE:
                    // The message object must be a Firebase RemoteMessage.Notification; it is
                    // shown in a tip dialog and the game callback is not called.
                    new FcmMessageTipDialog(mActivity, (RemoteMessage.Notification) msg.getObject()).show();
                    break;
                case FunCode.DELETE_SUCCESS:
                    reSetData();
                    BaseInfo.getInstance().setSessionObj(null);
                    BaseInfo.getInstance().setToken(null);
                    FloatView.getInstance().onDestroyFloatView();
                    mSDKCallBack.onDeleteResult(msg.getId());
                    break;
            }
        }
    };

    //sdk 退出
    public void sdkExit(Activity activity) {
        // Only shows the exit dialog; the game's onExit arrives later through the EXIT_SUCCESS
        // message.
        LogUtil.d("exit");
        new ExitDialog(activity).show();
    }

    public void sdkDelete(Activity activity) {
        // As with exit, the outcome reaches the game later through one of the DELETE_* messages.
        LogUtil.d("delete");
        new DeleteDialog(activity).show();
    }

    private void privateKeyResult(PrivateKeyResult result) {
        // A null result, which is what a failed request passes, leaves the key and guest
        // credentials in BaseInfo unchanged.
        if (result != null) {
            BaseInfo.getInstance().setPrivateKey(result.getPri_k2());
            BaseInfo.getInstance().setGuest_jwt_token(result.getGuest_jwt_token());
            BaseInfo.getInstance().setGuest_device_id(result.getGuest_device_id());
        }
    }

    /**
     * 角色扩展数据上报
     */
    public void submitExtendData(Activity activity, final UserExtraData extraData) {
        if (extraData == null) {
            return;
        }
        // Types 3, 4 and 5 also store the role locally; type 4 additionally reports the role level
        // as event 52 and type 5 the VIP value as event 53. Every non-null record is uploaded,
        // whatever its type.
        if (extraData.getDataType() == 3) {
            saveRoleInfo(extraData);
        } else if (extraData.getDataType() == 4) {
            saveRoleInfo(extraData);
            HttpService.event(52, extraData.getRoleLevel());
        } else if (extraData.getDataType() == 5) {
            saveRoleInfo(extraData);
            HttpService.event(53, extraData.getVip() + "");
        }
        HttpService.upDataToServer(extraData);
    }

    private void saveRoleInfo(final UserExtraData extraData) {
        // The role level is parsed as an int, so "12" becomes 12, while a non-numeric level such
        // as "" throws. The exception is caught and printed, the player info is not stored, and
        // submitExtendData still uploads the record.
        try {
            FunAPI.getInstance().funSetGamePlayerInfo(extraData.getRoleID(), extraData.getRoleName(),
                    Integer.parseInt(extraData.getRoleLevel()),
                    extraData.getServerID(), extraData.getServerName(), extraData.getMoneyNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件上报
     */
    public void trackEvent(String eventName, Map<String, String> params) {
        // params must be non-null and writable: the server fields are put into the caller's own
        // map and replace any caller entries with the same keys, and the merged map's text is what
        // event 54 reports.
        params.putAll(getServerTrackEventMap());
        HttpService.event(54, params.toString());
        EventMessage eventMessage = new EventMessage(Constants.EventCode.ON_CUSTOM_EVENT, eventName, params);
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    private Map<String, String> getServerTrackEventMap() {
        Map<String, String> tongJiParameters = new HashMap<>();
        // 个人信息
        Token token = BaseInfo.getInstance().getToken();
        String long_id = SPUtil.getString("tong_ji_long_id");
        String role_id = SPUtil.getString("fun_roleid");
        String role_name = SPUtil.getString("fun_role");

        tongJiParameters.put("game_id", FunSDK.getInstance().getAppID());
        // User fields are added only while a token is present, so events before login carry only
        // the game, bundle, device and role fields.
        if (token != null) {
            tongJiParameters.put("user_name", token.getUsername());
            tongJiParameters.put("uid", token.getUserID());
            tongJiParameters.put("game_sign", token.getGame_sign());
            tongJiParameters.put("area", token.getArea());
        }
        tongJiParameters.put("bundle_id", AppUtils.getApkPkgName());
        // A stored long id is preferred; when it is empty or absent the device unique id is used
        // instead.
        tongJiParameters.put("long_id", TextUtils.isEmpty(long_id) ? DevicesUtil.getUniqueID() : long_id);
        tongJiParameters.put("role_id", role_id);
        tongJiParameters.put("role_name", role_name);
        tongJiParameters.put("fun_event_type", "role_event");
        return tongJiParameters;
    }

    @Override
    public void onResponse(int requestCode, Object resultData) {
        // Only the private-key request is handled here; responses for other request codes are
        // ignored.
        if (requestCode == Constants.PRIVATE_KEY) {
            privateKeyResult((PrivateKeyResult) resultData);
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        // A failed private-key request goes through the same handler with null, so the stored key
        // stays as it was.
        if (requestCode == Constants.PRIVATE_KEY) {
            privateKeyResult(null);
        }
    }
}
