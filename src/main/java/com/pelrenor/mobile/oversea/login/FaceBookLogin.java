/*
 * Runs Facebook sign-in and account linking through the Facebook SDK's LoginManager, reporting
 * login failures through UiMessageUtils and link results through an ApiCallBack. For login,
 * loginFacebook either reuses a current unexpired access token or opens the login UI, and a
 * successful token goes to handleFacebookAccessToken; it fetches the user's profile with a Graph
 * "me" request and hands the fields to LoginControl.auth. For linking, registerCallback routes the
 * token to toBind, which fetches name and email and then posts them through HttpService.bind in
 * toBindRequest. The singleton holds one CallbackManager, replaced on every registerCallback call,
 * plus the last link callback. The host Activity must forward its onActivityResult here so that
 * CallbackManager receives the login result.
 */
package com.pelrenor.mobile.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.Base64Util;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONObject;

public class FaceBookLogin {

    /**
     * Holds the manager created by the latest registerCallback call. Only that manager gets
     * results forwarded by onActivityResult, and it stays null until the first registration, so
     * earlier results are dropped.
     */
    private CallbackManager callbackManager;

    /**
     * Created on the first getInstance call and reused afterwards, so the callback manager and
     * link callback persist across calls.
     */
    private static FaceBookLogin mInstance;

    /**
     * LOGIN and LINK are captured by the registered callback to choose between the auth path and
     * the bind path.
     */
    private final int LOGIN = 1;
    private final int LINK = 2;
    /**
     * Set only by linkWithFaceBook and kept until the next link call. Every use checks it for
     * null, so login-mode results never reach it.
     */
    private ApiCallBack<String> apiCallBack;

    private FaceBookLogin() {
    }

    public static FaceBookLogin getInstance(){
        if (mInstance == null) {
            mInstance = new FaceBookLogin();
        }
        return mInstance;
    }



    /**
     * The progress dialog shown here is hidden by the cancel and error callbacks. When an
     * unexpired token already exists, no callback is registered and no login UI opens; the Graph
     * request runs directly.
     */
    public void loginFacebook(final Activity activity){
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null token gives false, and so does a token whose isExpired() is true; both cases open
        // the login UI with email and public_profile read permissions.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        facebookSign(activity);
        LogUtil.d("isLoggedIn = " + isLoggedIn);
        if (isLoggedIn) {
            handleFacebookAccessToken(activity, accessToken);
        } else {
            registerCallback(activity, LOGIN);
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        }
    }

    /**
     * Unlike loginFacebook, this always opens the login UI, even when a token is current, and it
     * shows no progress dialog of its own.
     */
    public void linkWithFaceBook(Activity activity, ApiCallBack<String> apiCallBack){
        this.apiCallBack = apiCallBack;
        registerCallback(activity, LINK);
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
    }

    public void registerCallback(final Activity activity, final int type){
        // A fresh CallbackManager on each call makes the newly registered callback, with its
        // captured activity and type, the one that handles the next result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                if (type == LOGIN) {
                    handleFacebookAccessToken(activity, accessToken);
                } else if (type == LINK){
                    toBind(accessToken);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("onCancel facebook login");
                // Before API 21, CookieSyncManager is created with the activity before cookies are
                // switched back on; later versions only need setAcceptCookie.
                CookieManager instance = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(activity);
                }
                instance.setAcceptCookie(true);
                if (type == LOGIN) {
                    UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
                } else if (type == LINK) {
                    if (apiCallBack != null) {
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, "cancel facebook");
                    }
                }
                // The dialog is hidden for both modes, whether or not loginFacebook showed it.
                DialogHelper.hideProgressDialog();
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.e("FacebookException:" + e.toString());
                if (type == LOGIN) {
                    UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
                } else if (type == LINK) {
                    if (apiCallBack != null) {
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, e.toString());
                    }
                }
                DialogHelper.hideProgressDialog();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void handleFacebookAccessToken(Activity activity, final AccessToken token) {
        // The profile request runs asynchronously, so auth is called later on the Graph callback.
        // If the response object is null or lacks "name", getString throws and auth still runs
        // with empty name and email, so login then depends only on the token's user id and token
        // string.
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            LogUtil.d("facebook completed " + object);

                            String name = object.getString("name");//Facebook gets your name
                            // optString returns an empty string when email is absent, for example
                            // when the user did not grant the email permission.
                            String email = object.optString("email");//The Facebook gets your email
                            auth(name, email, token.getUserId(),  token.getToken());

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(e.getMessage());
                            auth("", "", token.getUserId(),  token.getToken());
                        }

                    }
                });
        Bundle parameters = new Bundle();
        // The "fields" parameter limits the me request to these three fields.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Mirrors handleFacebookAccessToken for linking: it requests only name and email, and any
     * parse failure passes empty strings to toBindRequest.
     */
    private void toBind(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            LogUtil.d("bind facebook completed " +  object);

                            String name = object.getString("name");//Facebook gets your name
                            String email = object.optString("email");//The Facebook gets your email
                            toBindRequest(token, name, email);


                        } catch (Exception e) {
                            e.printStackTrace();
                            toBindRequest(token, "", "");
                        }
                    }
                });


        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @SuppressWarnings("deprecation")
    private void toBindRequest(final AccessToken token, String name, String email) {
        Profile profile = Profile.getCurrentProfile();
        // With an empty name, the SDK's current Profile supplies the name, and an empty string is
        // used when no profile exists. For example, name "" with a null profile gives userName "",
        // and name "Ann" is used as given.
        final String userName = TextUtils.isEmpty(name) ?  ((profile == null) ? "" : profile.getName()) : name;
        // The bind sends the Facebook user id, the sign-in method LoginControl maps from "2", the
        // display name, the email and an empty final argument.
        HttpService.bind(token.getUserId(), LoginControl.getInstance().getSignInMethod("2"), userName, email, "",
                new HttpCallBack() {
                    @Override
                    public void onResponse(int code, Object strJsonRes) {
                        try {
                            if (strJsonRes != null) {
                                // The response must be a JSON String. Any other type throws
                                // ClassCastException, which the catch below turns into a bind
                                // failure carrying the exception message.
                                JSONObject jsonObject = new JSONObject((String) strJsonRes);
                                String ret = jsonObject.optString("ret");
                                String msg = jsonObject.optString("msg");
                                // Only ret "1" counts as success; a missing ret reads as "" and
                                // fails with the server's msg, which may also be empty.
                                if (ret.equals("1")) {
                                    LogUtil.d("bind facebook success");
                                    // Records the new binding locally under the Facebook user id
                                    // with tag "2" before notifying the caller.
                                    LoginControl.getInstance().addBindInfo(token.getUserId(), "2", userName);
                                    if (apiCallBack != null) {
                                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_SUCCESS, "");
                                    }
                                } else {
                                    if (apiCallBack != null) {
                                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, msg);
                                    }
                                }
                            } else {
                                if (apiCallBack != null) {
                                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (apiCallBack != null) {
                                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (apiCallBack != null) {
                            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_BIND_FAIL, msg);
                        }
                    }
                });
    }

    /**
     * Sets the registration type to "2" on BaseInfo, builds the login parameter string with the
     * same tag, and passes the name and parameters to LoginControl.auth, which continues the
     * login.
     */
    private void auth(String name, String email, String snsid, String sign) {
        BaseInfo.getInstance().setRegType("2");
        String strParam = LoginControl.getInstance().getLoginParam(name, email, snsid, sign, "2");
        LoginControl.getInstance().auth(name, strParam);
    }

    /**
     * Must be called from the host Activity's onActivityResult; results arriving before any
     * registerCallback call are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void signOut(){
        // Clears the SDK's current login, so the next loginFacebook finds no token and opens the
        // login UI.
        LoginManager.getInstance().logOut();
    }

    @SuppressWarnings("deprecation")
    private void facebookSign(Activity activity) {
        // Logs the key hash of each signing certificate
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtil.d("facebook key = " + Base64Util.encode(md.digest()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("facebookSign:" + e.getMessage());
        }

    }
}
