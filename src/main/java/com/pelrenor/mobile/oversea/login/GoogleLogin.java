/*
 * Runs Google sign-in and account linking through the Google Sign-In client, with results
 * delivered back through the host Activity. loginGoogle and linkWithGoogle record the activity and
 * mode, then startGoogle launches the sign-in intent under a fixed request code. The host must
 * forward onActivityResult; handleSignInResult then sends login mode to LoginControl.auth with the
 * ID token, and link mode to linkWithCredential, which posts the account through HttpService.bind.
 * Failures are turned into readable text by ApiExceptionTip for a toast and for the link callback.
 * Activity, mode and callback live in singleton fields between launch and result, so only one flow
 * can be pending at a time.
 */
package com.pelrenor.mobile.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dorratia.ninefuncdk.R;

import org.json.JSONObject;

public class GoogleLogin {
    private static GoogleLogin mInstance;
    /**
     * The same request code is passed to startActivityForResult and checked in onActivityResult;
     * results with any other code are ignored.
     */
    private final int RC_SIGN_IN = 8888;
    /**
     * Rebuilt on every startGoogle call. It stays null until the first sign-in attempt, which
     * makes signOut a no-op before then.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private final int LOGIN = 1;
    private final int LINK = 2;
    /**
     * Set only by linkWithGoogle; login mode never reads it, and every use checks it for null.
     */
    private ApiCallBack<String> apiCallBack;
    /**
     * type and activity are written before the sign-in intent starts and read when the result
     * comes back, so a second start before the result overwrites them.
     */
    private int type;
    private Activity activity;

    private GoogleLogin() {
    }

    public static GoogleLogin getInstance(){
        if (mInstance == null) {
            mInstance = new GoogleLogin();
        }
        return mInstance;
    }

    public void loginGoogle(Activity activity) {
        this.activity = activity;
        type = LOGIN;
        startGoogle();
    }


    public void linkWithGoogle(Activity activity, ApiCallBack<String> apiCallBack) {
        this.apiCallBack = apiCallBack;
        this.activity = activity;
        type = LINK;
        startGoogle();
    }

    private void startGoogle(){
        // The ID token is requested with the web client id from resources because
        // handleSignInResult treats an empty token as failure; email and id are requested for auth
        // and bind.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The task built from the result intent is already complete, so getResult in
            // handleSignInResult either returns the account or throws.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException for a failed or cancelled sign-in, and the catch reports it by
     * mode. An empty ID token only hides the dialog and shows a short toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        String idToken;
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully
            idToken = account.getIdToken();
            if (!TextUtils.isEmpty(idToken)) {
                if (type == LOGIN) {
                    // The progress dialog is shown only for login, just before auth; link mode
                    // shows none.
                    DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
                    // This auth takes email first and name second, unlike the Facebook version,
                    // which takes name first.
                    auth(account.getEmail(), account.getDisplayName(), account.getId(), idToken);
                } else if (type == LINK){
                    linkWithCredential(account);
                }
            } else {
                DialogHelper.hideProgressDialog();
                ToastUtils.toastShow(activity, "fail");
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            LogUtil.e("signInResult:failed code=" + e.getStatusCode());
            // A status code missing from ApiExceptionTip's table gives an empty string, so the
            // toast and the callback message are empty. For example, 7 gives NETWORK_ERROR_TIP.
            ToastUtils.toastShow(activity, ApiExceptionTip(e.getStatusCode()));
            DialogHelper.hideProgressDialog();
            if (type == LOGIN) {
                UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
            } else if (type == LINK){
                if (apiCallBack != null) {
                    apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_FAIL, ApiExceptionTip(e.getStatusCode()));
                }
            }
        }
    }

    /**
     * Binds the signed-in Google account to the current user with the sign-in method LoginControl
     * maps from "3". The response handling matches the Facebook bind: ret "1" stores the binding
     * and reports success, and everything else reports failure.
     */
    public void linkWithCredential(final GoogleSignInAccount googleSignInAccount) {
        final String id = googleSignInAccount.getId();
        final String name = googleSignInAccount.getDisplayName();
        final String email = googleSignInAccount.getEmail();
        HttpService.bind(id, LoginControl.getInstance().getSignInMethod("3"), name, email, "",
                new HttpCallBack() {
                    @Override
                    public void onResponse(int code, Object strJsonRes) {
                        try {
                            if (strJsonRes != null) {
                                // The response must be a JSON String; a different type throws
                                // ClassCastException, which is reported as a bind failure with its
                                // message.
                                JSONObject jsonObject = new JSONObject((String) strJsonRes);
                                String ret = jsonObject.optString("ret");
                                String msg = jsonObject.optString("msg");
                                if (ret.equals("1")) {
                                    LogUtil.d("bind google success");
                                    // Records the binding locally under the Google account id with
                                    // tag "3", using the display name.
                                    LoginControl.getInstance().addBindInfo(id, "3", name);
                                    if (apiCallBack != null) {
                                        apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_SUCCESS, "");
                                    }
                                } else {
                                    if (apiCallBack != null) {
                                        apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_FAIL, msg);
                                    }
                                }
                            } else {
                                if (apiCallBack != null) {
                                    apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_FAIL, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (apiCallBack != null) {
                                apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_FAIL, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (apiCallBack != null) {
                            apiCallBack.onFinished(Constants.StatusCode.GOOGLE_BIND_FAIL, msg);
                        }
                    }
                });
    }


    /**
     * Sets the registration type to "3", then reorders the arguments into getLoginParam's
     * name-first order before LoginControl.auth continues the login.
     */
    private void auth(String email, String name, String snsid, String sign) {
        BaseInfo.getInstance().setRegType("3");
        String strParam = LoginControl.getInstance().getLoginParam(name, email, snsid, sign, "3");
        LoginControl.getInstance().auth(name, strParam);
    }

    public void signOut(){
        // Signs out only the client built by the latest startGoogle call.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * The client attempted to call a method from an API that failed to connect.
     */
    private static final int API_NOT_CONNECTED = 17;
    /**
     * Each status code constant is paired with a _TIP string, and ApiExceptionTip returns the
     * string that matches the code.
     */
    private static final String API_NOT_CONNECTED_TIP
            = "The client attempted to call a method from an API that failed to connect.";

    /**
     * The result was canceled either due to client disconnect or PendingResult.cancel().
     */
    private static final int CANCELED = 16;
    private static final String CANCELED_TIP =
            "The result was canceled either due to client disconnect or PendingResult.cancel().";

    /**
     * The connection was suspended while the call was in-flight.
     */
    private static final int CONNECTION_SUSPENDED_DURING_CALL = 20;
    private static final String CONNECTION_SUSPENDED_DURING_CALL_TIP =
            "The connection was suspended while the call was in-flight.";


    /**
     * The application is misconfigured. This error is not recoverable and will be treated as fatal.
     * The developer should look at the logs after this to determine more actionable information.
     */
    private static final int DEVELOPER_ERROR = 10;
    private static final String DEVELOPER_ERROR_TIP = "The application is misconfigured. This error " +
            "is not recoverable and will be treated as fatal. The developer should look at " +
            "the logs after this to determine more actionable information.";

    /**
     * The operation failed with no more detailed information.
     */
    private static final int ERROR = 13;
    private static final String ERROR_TIP = "The operation failed with no more detailed information.";

    /**
     * A blocking call was interrupted while waiting and did not run to completion.
     */
    private static final int INTERRUPTED = 14;
    private static final String INTERRUPTED_TIP = "A blocking call was interrupted while " +
            "waiting and did not run to completion.";

    /**
     * The client attempted to connect to the service with an invalid account name specified.
     */
    private static final int INVALID_ACCOUNT = 5;
    private static final String INVALID_ACCOUNT_TIP = "The client attempted to connect to the " +
            "service with an invalid account name specified.";

    /**
     * TIMEOUT (15) maps to TIMEOUT_TIP in ApiExceptionTip.
     */
    private static final int TIMEOUT = 15;
    private static final String TIMEOUT_TIP = "Timed out while awaiting the result.";


    /**
     * An internal error occurred. Retrying should resolve the problem.
     */
    private static final int INTERNAL_ERROR = 8;
    private static final String INTERNAL_ERROR_TIP = "An internal error occurred. Retrying should resolve the problem.";

    /**
     * A network error occurred. Retrying should resolve the problem.
     */
    private static final int NETWORK_ERROR = 7;
    private static final String NETWORK_ERROR_TIP = "A network error occurred. Retrying should resolve the problem.";

    /**
     * The connection timed-out while waiting for Google Play services to update.
     */
    private static final int RECONNECTION_TIMED_OUT_DURING_UPDATE = 21;
    private static final String RECONNECTION_TIMED_OUT_DURING_UPDATE_TIP = "The connection " +
            "timed-out while waiting for Google Play services to update.";

    /**
     * RECONNECTION_TIMED_OUT (22) maps to RECONNECTION_TIMED_OUT_TIP.
     */
    private static final int RECONNECTION_TIMED_OUT = 22;
    private static final String RECONNECTION_TIMED_OUT_TIP = "The connection timed-out while attempting to re-connect.";

    /**
     * There was a non-DeadObjectException RemoteException while calling a connected service.
     */
    private static final int REMOTE_EXCEPTION = 19;
    private static final String REMOTE_EXCEPTION_TIP = "There was a non-DeadObjectException " +
            "RemoteException while calling a connected service.";

    /**
     * RESOLUTION_REQUIRED (6) maps to RESOLUTION_REQUIRED_TIP.
     */
    private static final int RESOLUTION_REQUIRED = 6;
    private static final String RESOLUTION_REQUIRED_TIP = "There was a non-DeadObjectException " +
            "RemoteException while calling a connected service.";



    /**
     * Looks up the status code in the fixed switch table, starting from an empty default. For
     * example, 10 returns DEVELOPER_ERROR_TIP and 5 returns INVALID_ACCOUNT_TIP, while an unlisted
     * code leaves the result as an empty string.
     */
    private String ApiExceptionTip(int statusCode) {
        String tipStr = "";
        switch (statusCode) {
            case API_NOT_CONNECTED:
                tipStr = API_NOT_CONNECTED_TIP;
                break;
            case CANCELED:
                tipStr = CANCELED_TIP;
                break;
            case CONNECTION_SUSPENDED_DURING_CALL:
                tipStr = CONNECTION_SUSPENDED_DURING_CALL_TIP;
                break;
            case DEVELOPER_ERROR:
                tipStr = DEVELOPER_ERROR_TIP;
                break;
            case ERROR:
                tipStr = ERROR_TIP;
                break;
            case INTERNAL_ERROR:
                tipStr = INTERNAL_ERROR_TIP;
                break;
            case INTERRUPTED:
                tipStr = INTERRUPTED_TIP;
                break;
            case INVALID_ACCOUNT:
                tipStr = INVALID_ACCOUNT_TIP;
                break;
            case NETWORK_ERROR:
                tipStr = NETWORK_ERROR_TIP;
                break;
            case RECONNECTION_TIMED_OUT_DURING_UPDATE:
                tipStr = RECONNECTION_TIMED_OUT_DURING_UPDATE_TIP;
                break;
            case RECONNECTION_TIMED_OUT:
                tipStr = RECONNECTION_TIMED_OUT_TIP;
                break;
            case REMOTE_EXCEPTION:
                tipStr = REMOTE_EXCEPTION_TIP;
                break;
            case RESOLUTION_REQUIRED:
                tipStr = RESOLUTION_REQUIRED_TIP;
                break;
            case TIMEOUT:
                tipStr = TIMEOUT_TIP;
                break;
        }
        return tipStr;
    }

}
