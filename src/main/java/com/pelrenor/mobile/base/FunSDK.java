/*
 * Keeps the process-wide application, the current activity and two configuration maps loaded from
 * asset property files, and answers lookups for game ids, keys and server domains from them or
 * from manifest metadata. onAppAttachBaseContext must run first: it loads both configs, copies app
 * and channel values into BaseInfo and resets an expired backup domain. The domain getters pick
 * the main, first or second backup address from a state number persisted in SPUtil. setBackupPlan
 * rotates that state, and onAppAttachBaseContext returns it to the main domain once the backup
 * time has passed. The lifecycle methods forward activity events to the float view, Google Play
 * billing, social login and permission handlers.
 */
package com.pelrenor.mobile.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.dialog.FeedBackDialog;
import com.pelrenor.mobile.floatView.FloatViewOntouch;
import com.pelrenor.mobile.http.x;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.ObserverManager;
import com.pelrenor.mobile.oversea.login.FaceBookLogin;
import com.pelrenor.mobile.oversea.login.GoogleLogin;
import com.pelrenor.mobile.oversea.pay.GooglePayV3;
import com.pelrenor.mobile.oversea.social.FacebookSocial;
import com.pelrenor.mobile.permissions.Permissions;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.FileUtils;
import com.pelrenor.mobile.utils.HandlerUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;

/**
 * 封装了第三方 api 和一些常用操作
 */
public class FunSDK {
    /**
     * Lazily created on the first getInstance call and shared afterwards.
     */
    private static FunSDK instance;

    /**
     * Set by FunConnectSDK.initSDK; null until then.
     */
    public Activity mActivity;

    /**
     * Both configs are loaded in onAppAttachBaseContext and stay null until then; the getters
     * below treat a null config the same as a missing key.
     */
    public SDKParams developInfo;
    public SDKDomain domainInfo;

    public Application application;
    /**
     * Returned whenever a key or config is missing, so callers get an empty string rather than
     * null.
     */
    private final String emptyString = "";

    private FunSDK() {
    }

    public static FunSDK getInstance() {
        if (instance == null) {
            instance = new FunSDK();
        }
        return instance;
    }


    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private int getChannelId() {
        // Falls back to channel 0 when the key is absent; onAppAttachBaseContext then stores it in
        // BaseInfo as the string "0".
        return developInfo != null && developInfo.contains("FUN_CHANNELID") ? developInfo.getInt("FUN_CHANNELID") : 0;
    }

    private String getChannelKey() {
        return developInfo != null && developInfo.contains("FUN_CHANNEL_KEY") ? developInfo.getString("FUN_CHANNEL_KEY") : emptyString;
    }

    public String getGameVersion() {
        return developInfo != null && developInfo.contains("FUN_GAME_VERSION") ? developInfo.getString("FUN_GAME_VERSION") : emptyString;
    }

    public String getAppID() {
        // Read from manifest metadata, not from either properties file, like the other metadata
        // getters below.
        return AppUtils.getStringFromMateData("FUN_GAME_ID");
    }

    public String getAppKey() {
        return AppUtils.getStringFromMateData("FUN_APP_KEY");
    }

    //adjust 配置信息

    public String getAdjustAppToken() {
        return AppUtils.getStringFromMateData("ADJUST_APP_TOKEN");
    }

    public String getAdjustAppSecret() {
        return AppUtils.getStringFromMateData("ADJUST_APP_SECRET");
    }

    public String getAdjustEventActive() {
        return AppUtils.getStringFromMateData("ADJUST_EVENT_ACTIVE");
    }

    public String getAdjustEventOpen() {
        return AppUtils.getStringFromMateData("ADJUST_EVENT_OPEN");
    }

    public String getAdjustEventLogin() {
        return AppUtils.getStringFromMateData("ADJUST_EVENT_LOGIN");
    }

    public String getAdjustEventReg() {
        return AppUtils.getStringFromMateData("ADJUST_EVENT_REG");
    }

    private boolean checkDomainInfoKey(String key) {
        return domainInfo != null && domainInfo.contains(key);
    }

    public String getDomain() {
        // The DOMAIN key must exist even while a backup is active; without it the result is empty
        // whatever the backups hold. With state 1 stored, the value under DOMAIN_BACKUP1 is
        // returned, and a stored state outside 0–2 gives an empty string.
        if (!checkDomainInfoKey("DOMAIN")) return emptyString;

        String domian = emptyString;
        if (getBackup() == 0) {
            domian = domainInfo.getString("DOMAIN");
        } else if (getBackup() == 1) {
            domian = getDomainBackup1();
        } else if (getBackup() == 2) {
            domian = getDomainBackup2();
        }
        LogUtil.i("domian : " + domian);

        return domian;
    }

    public String getDomainBackup1() {
        if (!checkDomainInfoKey("DOMAIN_BACKUP1")) return emptyString;

        LogUtil.i("getDomainBackup1");
        return domainInfo.getString("DOMAIN_BACKUP1");
    }

    public String getDomainBackup2() {
        if (!checkDomainInfoKey("DOMAIN_BACKUP2")) return emptyString;

        LogUtil.i("getDomainBackup2");
        return domainInfo.getString("DOMAIN_BACKUP2");
    }

    public String getDomainMsdk() {
        // Uses the same state-based choice as getDomain, for the DOMAIN_MSDK group and its two
        // backups.
        if (!checkDomainInfoKey("DOMAIN_MSDK")) return emptyString;

        String domian = emptyString;
        if (getBackup() == 0) {
            domian = domainInfo.getString("DOMAIN_MSDK");
        } else if (getBackup() == 1) {
            domian = getDomainMsdkBackup1();
        } else if (getBackup() == 2) {
            domian = getDomainMsdkBackup2();
        }

        return domian;
    }

    public String getDomainMsdkBackup1() {
        if (!checkDomainInfoKey("DOMAIN_MSDK_BACKUP1")) return emptyString;

        LogUtil.i("getDomainMsdkBackup1");
        return domainInfo.getString("DOMAIN_MSDK_BACKUP1");
    }

    public String getDomainMsdkBackup2() {
        if (!checkDomainInfoKey("DOMAIN_MSDK_BACKUP2")) return emptyString;

        LogUtil.i("getDomainMsdkBackup2");
        return domainInfo.getString("DOMAIN_MSDK_BACKUP2");
    }

    public String getDomainHeart() {
        // Uses the same choice again, for DOMAIN_HEART and its two backups.
        if (!checkDomainInfoKey("DOMAIN_HEART")) return emptyString;
        String domianHeart = emptyString;
        if (getBackup() == 0) {
            domianHeart = domainInfo.getString("DOMAIN_HEART");
        } else if (getBackup() == 1) {
            domianHeart = getDomainHeartBackup1();
        } else if (getBackup() == 2) {
            domianHeart = getDomainHeartBackup2();
        }
        LogUtil.i("getDomainHeart : " + domianHeart);

        return domianHeart;
    }

    public String getDomainHeartBackup1() {
        if (!checkDomainInfoKey("DOMAIN_HEART_BACKUP1")) return emptyString;
        LogUtil.i("getDomainBackup1");
        return domainInfo.getString("DOMAIN_HEART_BACKUP1");
    }

    public String getDomainHeartBackup2() {
        if (!checkDomainInfoKey("DOMAIN_HEART_BACKUP2")) return emptyString;

        LogUtil.i("getDomainBackup2");
        return domainInfo.getString("DOMAIN_HEART_BACKUP2");
    }

    /**
     * 获取配置中备用域名切回时间
     */
    public long getBackupTime() {
        // Without BACKUP_TIME the default is 1000*60*60*72 = 259,200,000 ms, that is 72 hours. A
        // configured value is compared as milliseconds and must parse as a long, otherwise
        // NumberFormatException is thrown.
        if (!checkDomainInfoKey("BACKUP_TIME")) return 1000 * 60 * 60 * 72;

        return Long.parseLong(domainInfo.getString("BACKUP_TIME"));
    }

    /**
     * 获取最后一次备用域名生效时间
     */
    public long getBackupLastTime() {
        return SPUtil.getLong("LAST_TIME_BACKUP");
    }

    /**
     * 设置最后一次备用域名生效时间
     */
    public void setBackupLastTime(long backUpTime) {
        SPUtil.share("LAST_TIME_BACKUP", backUpTime);
    }

    /**
     * 是否启用备用域名   0 主域名 | 1 备用域名1 | 2 备用域名2
     * 默认使用主域名
     */
    public int getBackup() {
        // Read from SPUtil on each call, so a setBackup is seen by the very next domain lookup and
        // survives restarts.
        return SPUtil.getInt("DOMAIN_BACKUP");
    }

    /**
     * 设置域名 0 主域名 | 1 备用域名1 | 2 备用域名2
     */
    public void setBackup(int backUpState) {
        SPUtil.share("DOMAIN_BACKUP", backUpState);
        LogUtil.d("setBackup:" + "backup:" + backUpState);
        // The switch time is recorded only when moving to a backup; returning to 0 keeps the old
        // timestamp, which is compared only while a backup is active.
        if (backUpState != 0) {
            setBackupLastTime(System.currentTimeMillis());
        }
    }

    /**
     * 切换备用域名规则
     * 0 主域名  1 备用域名1  2 备用域名2
     */
    public void setBackupPlan() {
        // Rotates 0 → 1 → 2 → 0; each move to 1 or 2 restarts the backup timer through setBackup,
        // and a stored value outside 0–2 is left unchanged.
        if (FunSDK.getInstance().getBackup() == 0) {
            FunSDK.getInstance().setBackup(1);
        } else if (FunSDK.getInstance().getBackup() == 1) {
            FunSDK.getInstance().setBackup(2);
        } else if (FunSDK.getInstance().getBackup() == 2) {
            FunSDK.getInstance().setBackup(0);
        }
    }

    public void checkFirstOpen() {
        // This method only reads the first_open flag, so ON_FIRST_OPEN is sent on every call until
        // true is stored under that key; ON_OPEN is sent on each call.
        if (!SPUtil.getBoolean("first_open")) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_FIRST_OPEN));
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_OPEN));
    }

    public Application getApplication() {
        return application;
    }

    public void onAppCreate(Application application) {
        LogUtil.d("onAppCreate:");

        x.Ext.init(application);

        // Observers receive the application with ON_INIT before HttpService.activate runs.
        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_INIT, application));

        HttpService.activate();
    }

    /**
     * Must run before FunConnectSDK.initSDK, which fails with INIT_FAIL while application,
     * developInfo or domainInfo is null.
     */
    public void onAppAttachBaseContext(Application application) {
        LogUtil.d("onAppAttachBaseContext:");

        this.application = application;
        // 配置信息
        developInfo = getSDKParams(this.application);
        domainInfo = getSDKDomain(this.application);

        // The channel getters used here read developInfo, so the config loading just above must
        // come first.
        BaseInfo.getInstance().setAppId(getAppID());
        BaseInfo.getInstance().setAppKey(getAppKey());
        BaseInfo.getInstance().setChannelId(getChannelId() + "");
        BaseInfo.getInstance().setChannelKey(getChannelKey());

        DevicesUtil.setGAID(this.application);

        // Returns to the main domain once a backup has been active longer than the backup time.
        // For example, with a backup switched on at time T and no BACKUP_TIME set, at T plus 73
        // hours the elapsed time exceeds 259,200,000 ms and state 0 is stored.
        if (getBackup() != 0 && (System.currentTimeMillis() - getBackupLastTime()) > getBackupTime()) {
            setBackup(0);
        }
    }

    private SDKParams getSDKParams(Context context) {
        // Wraps the key-value pairs read from the developer properties asset; SDKParams treats a
        // null map as an empty config.
        return new SDKParams(FileUtils
                .getAssetPropConfig(context, "fun_developer_config.properties"));
    }

    private SDKDomain getSDKDomain(Context context) {
        return new SDKDomain(FileUtils
                .getAssetPropConfig(context, "fun_domain_config.properties"));
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        LogUtil.d("onAppConfigurationChanged :");
    }

    /*=======================================系统生命周期======================================*/

    public void onCreate(Bundle savedInstanceState) {
        // onCreate and onResume tell the float view the app is in the foreground, and onPause
        // reports the background.
        FloatViewOntouch.getInstance().isFloatHint(false, Constants.HANDLER_RUNONFOREGROUND);
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume(final Activity activity) {
        FloatViewOntouch.getInstance().isFloatHint(false, Constants.HANDLER_RUNONFOREGROUND);
        // google play 相关处理
        GooglePayV3.getInstance().onResume();

        // 满足条件 - 弹出评分页面
        if (SPUtil.getInt("GOOGLE_SCORE_STARS") >= 3) {
            // While the stored score value is 3 or more, the feedback dialog is posted to the main
            // thread on every resume.
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new FeedBackDialog(activity).show();
                }
            });
        }
    }

    public void onPause() {
        FloatViewOntouch.getInstance().isFloatHint(false, Constants.HANDLER_RUNONBACKGROUND);
    }

    public void onStop() {
    }

    public void onDestroy() {
        // google play 相关处理
        GooglePayV3.getInstance().onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Every result is handed to all four handlers in turn, Google login first and permissions
     * last.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 需要监听交互结果
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        FaceBookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookSocial.getInstance().onActivityResult(requestCode, resultCode, data);

        Permissions.onActivityResult(requestCode, resultCode, data);
    }


    public void onNewIntent(Intent intent) {

    }


    /*=====================================生命周期的结束======================================*/
}
