/*
 * Holds the SDK's shared state in one lazily created instance. App ids and keys, the RSA private
 * key, guest login data, the current session and token, and the channel list live only in memory.
 * The reg type, the local user name and the adjust id are read from and written to SPUtil on every
 * call. setPrivateKey turns the base64 text from the server into a Key, and getUdId asks
 * DevicesUtil each time rather than caching.
 */
package com.pelrenor.mobile.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

/**
 * Session and app info of the SDK. The reg type, the local user name and the adjust id are kept in
 * SPUtil, so a restart can log in again.
 */
public class BaseInfo {
    private static BaseInfo mInstance;

    private String appId;
    private String appKey;
    private String channelId;
    private String channelKey;
    /**
     * Null until setPrivateKey succeeds, and set back to null when a later decode fails.
     */
    private Key privateKey;
    private String guest_jwt_token;
    private String guest_device_id;
    /**
     * The session and the token are plain fields, so unlike the SPUtil-backed values they are gone
     * after the process restarts.
     */
    private LoginReturn sessionObj;
    private Token token;
    private boolean showFloatView;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * here.
     */
    private List<String> can_login_channel;

    /**
     * Account just registered, waiting to be logged in.
     */
    public String mPendingEmail;
    public String mPendingPassword;

    private BaseInfo() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller sees one shared state.
     */
    public static BaseInfo getInstance() {
        if (mInstance == null) {
            mInstance = new BaseInfo();
        }
        return mInstance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    /**
     * Not stored, so every call goes back to DevicesUtil for the device id.
     */
    public String getUdId() {
        return DevicesUtil.getUniqueID();
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    /**
     * pri_k2 is a base64 PKCS#8 RSA private key; a key that cannot be read leaves none.
     */
    public void setPrivateKey(String priK2) {
        try {
            // A null priK2 makes the decode throw, and bytes that are not PKCS#8 make
            // generatePrivate throw. Both land in the catch below.
            byte[] keyBytes = Base64.decode(priK2, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            LogUtil.e("private key error : " + e.getMessage());
            // Clearing the key here means a failed decode never leaves an earlier key in use.
            privateKey = null;
        }
    }

    public String getGuest_jwt_token() {
        return guest_jwt_token;
    }

    public void setGuest_jwt_token(String guest_jwt_token) {
        this.guest_jwt_token = guest_jwt_token;
    }

    public String getGuest_device_id() {
        return guest_device_id;
    }

    public void setGuest_device_id(String guest_device_id) {
        this.guest_device_id = guest_device_id;
    }

    /**
     * No field backs this value. It is read from SPUtil on every call, and the setter writes
     * straight through.
     */
    public String getRegType() {
        return SPUtil.getString(Constants.Key.REG_TYPE);
    }

    public void setRegType(String regType) {
        SPUtil.share(Constants.Key.REG_TYPE, regType);
    }

    public String getLocalUserName() {
        return SPUtil.getString(Constants.Key.LOCAL_USER_NAME);
    }

    public void setLocalUserName(String localUserName) {
        SPUtil.share(Constants.Key.LOCAL_USER_NAME, localUserName);
    }

    public String getAdjustId() {
        return SPUtil.getString(Constants.Key.FUN_ADJUST_ID);
    }

    /**
     * Takes Adjust's adid; while Adjust has none yet, the stored one is kept.
     */
    public void setAdjustId() {
        String adid = Adjust.getAdid();
        // TextUtils.isEmpty covers both null and "", so an adid Adjust has not produced yet never
        // overwrites a stored one.
        if (!TextUtils.isEmpty(adid)) {
            SPUtil.share(Constants.Key.FUN_ADJUST_ID, adid);
        }
    }

    public LoginReturn getSessionObj() {
        return sessionObj;
    }

    public void setSessionObj(LoginReturn sessionObj) {
        this.sessionObj = sessionObj;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public boolean isShowFloatView() {
        return showFloatView;
    }

    public void setShowFloatView(boolean showFloatView) {
        this.showFloatView = showFloatView;
    }

    public List<String> getCan_login_channel() {
        return can_login_channel;
    }

    public void setCan_login_channel(List<String> can_login_channel) {
        this.can_login_channel = can_login_channel;
    }
}
