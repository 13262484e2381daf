/*
 * Gives the game a single singleton entry point to this SDK and keeps no game state of its own.
 * Each method passes the call on at once: init, exit, delete and extended data go to
 * FunConnectSDK, login and logout to LoginControl, payment to PayControl, the personal center to a
 * new FloatMenuDialog, and the lifecycle calls to FunSDK. funSetGamePlayerInfo is the exception,
 * writing the role into SPUtil where other parts read it back.
 */
package com.pelrenor.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunConnectSDK;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.bean.UserExtraData;
import com.pelrenor.mobile.callback.FunSDKCallBackListener;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.control.PayControl;
import com.pelrenor.mobile.dialog.FloatMenuDialog;
import com.pelrenor.mobile.utils.SPUtil;

/**
 * The SDK's entry for the game: each call goes to the part of the SDK that does it.
 */
public class FunAPI {
    private static FunAPI mInstance;

    private FunAPI() {
    }

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static FunAPI getInstance() {
        if (mInstance == null) {
            mInstance = new FunAPI();
        }
        return mInstance;
    }

    public void funInitSDK(Activity activity, FunSDKCallBackListener callBackListener) {
        FunConnectSDK.getInstance().initSDK(activity, callBackListener);
    }

    public void funLogin(Activity activity) {
        LoginControl.getInstance().login(activity);
    }

    public void funPay(Activity activity, PayParams payParams) {
        // Goes through PayControl's check instead of paying directly.
        PayControl.getInstance().checkPay(activity, payParams);
    }

    public void funLogout() {
        LoginControl.getInstance().logout();
    }

    public void funExit(Activity activity) {
        FunConnectSDK.getInstance().sdkExit(activity);
    }

    public void funDelete(Activity activity) {
        FunConnectSDK.getInstance().sdkDelete(activity);
    }

    public void funSubmitExtendData(Activity activity, UserExtraData extraData) {
        FunConnectSDK.getInstance().submitExtendData(activity, extraData);
    }

    public void funShowPersonalCenter(Activity activity) {
        // A new dialog is built on each call and opens on its default tab; the overload below
        // picks the tab.
        new FloatMenuDialog(activity).show();
    }

    /**
     * select is the tab shown first: 0 community, 1 recharge, 2 account binding.
     */
    public void funShowPersonalCenter(Activity activity, int select) {
        new FloatMenuDialog(activity, select).show();
    }

    /**
     * Keeps the role for the float menu and the web pages, which read it back from SPUtil.
     */
    public void funSetGamePlayerInfo(String roleId, String roleName, int roleLevel, String serverId,
                                     String serverName, String moneyNum) {
        // Each value is written under its own key, so calling again overwrites the previous role.
        SPUtil.share(Constants.Key.ROLEID, roleId);
        SPUtil.share(Constants.Key.ROLENAME, roleName);
        // roleLevel is stored as an int, while moneyNum arrives and is stored as a String.
        SPUtil.share(Constants.Key.ROLELEVEL, roleLevel);
        SPUtil.share(Constants.Key.SERVERID, serverId);
        SPUtil.share(Constants.Key.SERVERNAME, serverName);
        SPUtil.share(Constants.Key.MONEY, moneyNum);
    }

    /*=======================================系统生命周期======================================*/

    public void funOnCreate(Bundle savedInstanceState) {
        // Each lifecycle method passes to the FunSDK method of the same stage, so the game calls
        // each from the matching Activity callback.
        FunSDK.getInstance().onCreate(savedInstanceState);
    }

    public void funOnStart() {
        FunSDK.getInstance().onStart();
    }

    public void funOnRestart() {
        FunSDK.getInstance().onRestart();
    }

    public void funOnResume(Activity activity) {
        // onResume is the only lifecycle call that passes the activity on.
        FunSDK.getInstance().onResume(activity);
    }

    public void funOnPause(Activity activity) {
        FunSDK.getInstance().onPause();
    }

    public void funOnStop() {
        FunSDK.getInstance().onStop();
    }

    public void funOnDestroy() {
        FunSDK.getInstance().onDestroy();
    }

    public void funOnSaveInstanceState(Bundle outState) {
        FunSDK.getInstance().onSaveInstanceState(outState);
    }

    public void funOnConfigurationChanged(Configuration newConfig) {
        FunSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void funOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // The activity comes last here, unlike the order of Activity.onActivityResult's own
        // parameters.
        FunSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void funOnNewIntent(Intent intent) {
        FunSDK.getInstance().onNewIntent(intent);
    }
}
