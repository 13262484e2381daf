/*
 * Keeps the player's login session. login() either resumes the last provider, chosen by the stored
 * LOGIN_SIGN flag and BaseInfo's reg type, or shows the login dialog. Server replies to AUTH and
 * LOGOUT come back through onResponse and onFailure, which route them to onAuthResult and
 * logoutResult. A successful auth fills BaseInfo's session object and token, sets the flag and
 * announces success to observers and the UI; a rejected auth or a successful logout signs out
 * every provider and clears the flag and the session. getState fetches server settings that decide
 * the float view and fill userCenterBeanList. The rest builds login JSON and edits the token's
 * bound sign-in list, all keyed by getSignInMethod.
 */
package com.pelrenor.mobile.control;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.base.FunConnectSDK;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.AppleLoginBean;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.BindInfo;
import com.pelrenor.mobile.bean.CommenHttpResult;
import com.pelrenor.mobile.bean.KfAddress;
import com.pelrenor.mobile.bean.LoginReturn;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.bean.UserCenterBean;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.floatView.FloatView;
import com.pelrenor.mobile.observer.EventMessage;
import com.pelrenor.mobile.observer.ObserverManager;
import com.pelrenor.mobile.oversea.crashlytics.FirebaseCrashlyticsManage;
import com.pelrenor.mobile.oversea.login.AccountLogin;
import com.pelrenor.mobile.oversea.login.AnonymousLogin;
import com.pelrenor.mobile.oversea.login.AppleLogin;
import com.pelrenor.mobile.oversea.login.FaceBookLogin;
import com.pelrenor.mobile.oversea.login.GoogleLogin;
import com.pelrenor.mobile.oversea.pay.GooglePayV3;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.NetworkUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginControl implements HttpCallBack{

    /**
     * Single shared instance, created by the first getInstance call and reused afterwards.
     */
    private static LoginControl mLoginControl;
    /**
     * Entries for a user center, rebuilt in place by KfAddressResult on each getState reply: empty
     * after a failed reply, otherwise the user center entry plus an optional recharge entry.
     */
    public List<UserCenterBean> userCenterBeanList = new ArrayList<>();

    private LoginControl() {
    }

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    /**
     * Stops with a toast when offline and silently on a fast repeated tap. Otherwise it removes
     * the float view first; onAuthResult starts it again only on success.
     */
    public void login(Activity activity) {
        if (!NetworkUtil.isNetWorkAvailable(activity)) {
            ToastUtils.toastShow(activity, activity.getString(R.string.fun_network_error));
            return;
        }
        if (DevicesUtil.isFastDoubleClick(activity)) {
            return;
        }
        LogUtil.d("login");
        FloatView.getInstance().onDestroyFloatView();
        checkLastLogin(activity);
    }

    // Reg types: "2" facebook, "3" google, "5" anonymous, "6" email, "7" apple
    private void checkLastLogin(Activity activity) {
        // sign() is true only after signIn ran on an earlier successful auth. With the flag set, a
        // reg type matching none of the branches leaves nothing shown.
        if (sign()) {
            if (BaseInfo.getInstance().getRegType().equals("6")) {
                String fun_account = SPUtil.getString("FUN_ACCOUNT");
                String fun_pwd = SPUtil.getString("FUN_PWD");
                // Both the stored account and password are needed to log in again without input;
                // if either is empty, the dialog asks for them.
                if (!TextUtils.isEmpty(fun_account) && !TextUtils.isEmpty(fun_pwd)) {
                    AccountLogin.getInstance().loginAccount(activity, fun_account, fun_pwd, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int state, String msg) {
                            // Only a failure is handled here, as a toast of the returned message.
                            if (state == Constants.StatusCode.FAIL) {
                                ToastUtils.toastShow(activity, msg);
                            }
                        }
                    });
                } else {
                    new LoginDialog(activity).show();
                }
            } else if (BaseInfo.getInstance().getRegType().equals("5")) {
                // onAuthResult hides this progress dialog as its first step.
                DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
                AnonymousLogin.getInstance().signInWithCustomToken(BaseInfo.getInstance().getGuest_jwt_token());
            } else if (BaseInfo.getInstance().getRegType().equals("2")) {
                FaceBookLogin.getInstance().loginFacebook(activity);
            } else if (BaseInfo.getInstance().getRegType().equals("3")) {
                GoogleLogin.getInstance().loginGoogle(activity);
            } else if (BaseInfo.getInstance().getRegType().equals("7")) {
                // Saved Apple auth info is reused when present; without it the user must choose
                // again in the dialog.
                AppleLoginBean bean = AppleLogin.getInstance().getAuthInfo();
                if (bean == null) {
                    new LoginDialog(activity).show();
                } else {
                    AppleLogin.getInstance().auth(bean);
                }

            }
        } else {
            new LoginDialog(activity).show();
        }
    }

    /**
     * Applies an auth reply. On success it builds the session from the token, sends the register
     * event before the login event, and then updates the float view, UI, crash reporting and
     * billing. On failure it unwinds every provider and the stored session, then sends LOGIN_FAIL
     * with the same token.
     */
    private void onAuthResult(Token token) {
        DialogHelper.hideProgressDialog();
        LogUtil.i("onAuthResult : " + token.toString());
        if (token.isSuc()) {
            LoginReturn login = new LoginReturn();
            login.setSessionid(token.getToken());
            // Concatenation turns the user ID into text, so 42 becomes "42".
            login.setUid(token.getUserID() + "");
            login.setUname(token.getUsername());
            BaseInfo.getInstance().setSessionObj(login);
            BaseInfo.getInstance().setToken(token);
            BaseInfo.getInstance().setLocalUserName(token.getUsername());
            // An isReg of 1 marks a new account; its event goes out before ON_LOGIN_SUCCESS.
            if (token.getIsReg() == 1) {
                ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_REGISTER_SUCCESS));
            }
            // Sets LOGIN_SIGN before observers hear of the login, so a later login() call resumes
            // this provider.
            signIn();
            ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_LOGIN_SUCCESS));
            // The flag was last set by getState, which allows the float view only for state 0.
            if (BaseInfo.getInstance().isShowFloatView()) {
                FloatView.getInstance().startFloatView(FunSDK.getInstance().getActivity());
            }
            UiMessageUtils.getInstance().send(FunCode.LOGIN_SUCCESS, token);
            FirebaseCrashlyticsManage.setUserId(token.getUsername());
            GooglePayV3.getInstance().init(FunSDK.getInstance().getActivity());
        } else {
            // Every provider is signed out, not just the one that failed, so no stale sign-in
            // survives.
            AccountLogin.getInstance().logout();
            FaceBookLogin.getInstance().signOut();
            GoogleLogin.getInstance().signOut();
            AppleLogin.getInstance().signOut();
            signOut();
            BaseInfo.getInstance().setSessionObj(null);
            BaseInfo.getInstance().setToken(null);
            FloatView.getInstance().onDestroyFloatView();
            FunConnectSDK.getInstance().reSetData();

            LogUtil.d("get Token fail !");
            // A null message skips the toast, but LOGIN_FAIL is still sent.
            if (token.getMsg() != null) {
                ToastUtils.toastShow(FunSDK.getInstance().getActivity(), token.getMsg());
            }
            UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL, token);
        }
    }

    /**
     * Clears the list first, so a null reply or a ret other than 1 leaves it empty. For ret 1 it
     * stores the links with SPUtil and adds the user center entry, plus a recharge entry when
     * show_stored_center is 1 and a pay URL is given. The list ends with zero, one or two entries.
     */
    private void KfAddressResult(KfAddress info) {
        userCenterBeanList.clear();
        if (info != null && info.getRet() == 1) {
            SPUtil.share("news_url_link", info.getNews_url());
            SPUtil.share("aihelp_url", info.getAihelp_url());
            SPUtil.share("facebook_fans_group", info.getFacebook_fans_group());
            SPUtil.share("fun_contact_email", info.getContact_email());
            SPUtil.share("apple_login_url", info.getApple_login_url());
            String key = info.getUser_center().getKey();
            String link = info.getUser_center().getLink();
            BaseInfo.getInstance().setCan_login_channel(info.getCan_login_channel());
            userCenterBeanList.add(new UserCenterBean(key, link));

            if (info.getShow_stored_center() == 1 && !TextUtils.isEmpty(info.getExpand_pay_url())) {
                userCenterBeanList.add(new UserCenterBean("fun_official_recharge", info.getExpand_pay_url()));
            }
        }
    }

    /**
     * Maps a reply to 0 when null, to the server's hidewindow value when ret is 1, and to 2 for
     * any other ret. For example, ret 0 gives 2, which getState reports as STATE_GAME_FAIL.
     */
    private int stateResult(KfAddress state) {
        return state != null ? (state.getRet() == 1 ? state.getHidewindow() : 2) : 0;
    }

    /**
     * A failed logout only reports LOGOUT_FAIL and leaves the session and providers as they were.
     */
    private void logoutResult(CommenHttpResult info) {
        int code = FunCode.LOGOUT_FAIL;
        if (info != null && info.getRet() == 1) {
            code = FunCode.LOGOUT_SUCCESS;
            AccountLogin.getInstance().logout();
            FaceBookLogin.getInstance().signOut();
            GoogleLogin.getInstance().signOut();
            AppleLogin.getInstance().signOut();
            signOut();
            BaseInfo.getInstance().setSessionObj(null);
            BaseInfo.getInstance().setToken(null);
            FloatView.getInstance().onDestroyFloatView();
        }
        UiMessageUtils.getInstance().send(code);
    }

    @Override
    public void onResponse(int reqId, Object result) {
        // Request IDs other than AUTH and LOGOUT are ignored.
        switch (reqId) {
            case Constants.AUTH:
                onAuthResult((Token) result);
                break;
            case Constants.LOGOUT:
                logoutResult((CommenHttpResult) result);
                break;
        }
    }

    @Override
    public void onFailure(int reqId, String msg) {
        switch (reqId) {
            case Constants.AUTH:
                // A failed auth request goes through onAuthResult with a newly built Token rather
                // than through a separate path.
                onAuthResult(new Token());
                break;
            case Constants.LOGOUT:
                logoutResult(null);
                break;
        }
    }


    /**
     * Counts as logged in when BaseInfo holds a token with a user ID; the LOGIN_SIGN flag is not
     * consulted.
     */
    public boolean isLogin() {
        return BaseInfo.getInstance().getToken() != null && BaseInfo.getInstance().getToken().getUserID() != null;
    }

    /**
     * Asks the server for its settings and reports one of three states to the caller, after
     * updating the float view flag and userCenterBeanList.
     */
    public void getState(ApiCallBack<String> apiCallBack) {
        HttpService.getKfAddress(new HttpCallBack() {

            @Override
            public void onResponse(int reqId, Object result) {
                KfAddress kfAddress = (KfAddress) result;
                int state = LoginControl.this.stateResult(kfAddress);
                // The float view is allowed only for state 0, which includes a null reply.
                BaseInfo.getInstance().setShowFloatView(state == 0);
                // Runs before the callback, so a caller reading userCenterBeanList inside
                // onFinished sees this reply's list.
                LoginControl.this.KfAddressResult(kfAddress);
                // State 0 is official and 1 is review; 2 and any other hidewindow value count as
                // failure.
                if (state == 0) {
                    apiCallBack.onFinished(FunCode.STATE_GAME_OFFICIAL, "");
                } else if (state == 1) {
                    apiCallBack.onFinished(FunCode.STATE_GAME_REVIEW, "");
                } else {
                    apiCallBack.onFinished(FunCode.STATE_GAME_FAIL, "");
                }
            }

            @Override
            public void onFailure(int reqId, String msg) {
                // A failed request hides the float view and empties userCenterBeanList before
                // reporting failure.
                BaseInfo.getInstance().setShowFloatView(false);
                LoginControl.this.KfAddressResult(null);
                apiCallBack.onFinished(FunCode.STATE_GAME_FAIL, "");
            }
        });
    }

    /**
     * The reply comes back to this object as LOGOUT, so logoutResult applies it.
     */
    public void logout() {
        HttpService.logout(this);
    }

    public void getEmailCode(String email, HttpCallBack httpCallBack) {
        HttpService.getEmailCode(email, httpCallBack);
    }

    public void reSetPwd(String email, String code, String pwd, String configPwd, HttpCallBack httpCallBack) {
        HttpService.reSetPwd(email, code, pwd, configPwd, httpCallBack);
    }

    /**
     * The reply comes back to this object as AUTH and ends in onAuthResult.
     */
    public void auth(String thirdOpenId, String regType) {
        HttpService.auth(thirdOpenId, regType, this);
    }

    /**
     * Builds the JSON for a third-party login. A put that throws ends the filling, and the fields
     * added so far are still returned. With the Android JSONObject, a null value leaves its key
     * out.
     */
    public String getLoginParam(String thirdUserName, String email, String thirdUid, String accessToken, String reg_type) {
        JSONObject jsonObject = new JSONObject();
        try {
            LogUtil.i("third_username : " + thirdUserName);
            LogUtil.i("thirdUid : " + thirdUid);
            LogUtil.i("email : " + email);
            jsonObject.put("reg_type", reg_type);
            jsonObject.put("openid2", thirdUid);
            jsonObject.put("sign_in_method", getInstance().getSignInMethod(reg_type));
            jsonObject.put("channel_key", "firebase");
            jsonObject.put("guest_device_id", BaseInfo.getInstance().getGuest_device_id());
            jsonObject.put("third_email", email);
            jsonObject.put("third_username", thirdUserName);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("device_token", SPUtil.getString("FCM_TOKEN"));
            jsonObject.put("login_type", "firebase");
            jsonObject.put("uuid", DevicesUtil.getUniqueID());
            jsonObject.put("adjust_id", BaseInfo.getInstance().getAdjustId());
            jsonObject.put("platflag", BaseInfo.getInstance().getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Session-based variant: it sends thirdUid as the openid, email and username, and has no
     * reg_type, guest device or access token fields.
     */
    public String getLoginParam(String thirdUid, String reg_type, String sessionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid2", thirdUid);
            jsonObject.put("sessionid", sessionId);
            jsonObject.put("sign_in_method", getInstance().getSignInMethod(reg_type));
            jsonObject.put("login_type", "firebase");
            jsonObject.put("channel_key", "firebase");
            jsonObject.put("device_token", SPUtil.getString("FCM_TOKEN"));
            jsonObject.put("third_email", thirdUid);
            jsonObject.put("third_username", thirdUid);
            jsonObject.put("uuid", DevicesUtil.getUniqueID());
            jsonObject.put("adjust_id", BaseInfo.getInstance().getAdjustId());
            jsonObject.put("platflag", BaseInfo.getInstance().getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same fields as the session-based variant, but the email and username are given separately.
     */
    public String getEmailLoginParam(String thirdUid, String thirdEmail, String thirdUsername, String reg_type, String sessionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid2", thirdUid);
            jsonObject.put("sessionid", sessionId);
            jsonObject.put("sign_in_method", getInstance().getSignInMethod(reg_type));
            jsonObject.put("login_type", "firebase");
            jsonObject.put("channel_key", "firebase");
            jsonObject.put("device_token", SPUtil.getString("FCM_TOKEN"));
            jsonObject.put("third_email", thirdEmail);
            jsonObject.put("third_username", thirdUsername);
            jsonObject.put("uuid", DevicesUtil.getUniqueID());
            jsonObject.put("adjust_id", BaseInfo.getInstance().getAdjustId());
            jsonObject.put("platflag", BaseInfo.getInstance().getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Maps a reg type to the method name the server uses. "5" and any unknown type both give
     * "other"; for example, "3" gives "google" and "9" gives "other".
     */
    public String getSignInMethod(String reg_type) {
        String sign_in_method = "other";
        switch (reg_type) {
            case "2":
                sign_in_method = "facebook";
                break;
            case "3":
                sign_in_method = "google";
                break;
            case "5":
                break;
            case "6":
                sign_in_method = "email";
                break;
            case "7":
                sign_in_method = "apple";
                break;
        }
        return sign_in_method;
    }

    /**
     * Returns the first bound entry whose method matches, or null. A token must already be set in
     * BaseInfo.
     */
    public BindInfo getBindInfo(String reg_type) {
        String sign_in_method = getInstance().getSignInMethod(reg_type);
        List<BindInfo> mBindInfoList = BaseInfo.getInstance().getToken().getBind_login_list();
        for (BindInfo info : mBindInfoList) {
            if (sign_in_method.equals(info.getSign_in_method()))
                return info;
        }
        return null;
    }

    /**
     * Appends a bound entry whose openid is prefixed with the method. For example, reg type "2"
     * with openid "abc" is stored as "facebook__abc". The token is then written back to BaseInfo.
     */
    public void addBindInfo(String openid, String reg_type, String thirdUid) {
        String sign_in_method = getInstance().getSignInMethod(reg_type);
        Token token = BaseInfo.getInstance().getToken();
        ArrayList<BindInfo> mBindInfoList = token.getBind_login_list();
        BindInfo info = new BindInfo();
        info.setThird_username(thirdUid);
        info.setSign_in_method(sign_in_method);
        info.setOpenid(sign_in_method + "__" + openid);
        mBindInfoList.add(info);
        token.setBind_login_list(mBindInfoList);
        BaseInfo.getInstance().setToken(token);
    }

    public void removeBindInfo(String reg_type) {
        Token token = BaseInfo.getInstance().getToken();
        ArrayList<BindInfo> mBindInfoList = token.getBind_login_list();
        // Removes the first matching entry. When none matches, getBindInfo returns null and the
        // list changes only if it holds a null element.
        mBindInfoList.remove(LoginControl.getInstance().getBindInfo(reg_type));
        token.setBind_login_list(mBindInfoList);
        BaseInfo.getInstance().setToken(token);
    }

    /**
     * The flag outlives this object, so checkLastLogin reads it on the next login().
     */
    public void signOut() {
        SPUtil.share("LOGIN_SIGN", false);
    }

    public void signIn() {
        SPUtil.share("LOGIN_SIGN", true);
    }

    public boolean sign() {
        return SPUtil.getBoolean("LOGIN_SIGN");
    }

    /**
     * A null channel list allows every channel. Otherwise the reg type's method name must be
     * listed; reg type "5", for example, must appear as "other".
     */
    public boolean isCanLogin(String regType) {
        List<String> mList = BaseInfo.getInstance().getCan_login_channel();
        if (mList == null) {
            return true;
        } else {
            return mList.contains(getSignInMethod(regType));
        }

    }
}
