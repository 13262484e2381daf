/*
 * Account helpers around Firebase sign-in. They check through LoginControl whether a login channel
 * is bound and to which third-party username, and use the token's bound-login list to decide
 * whether unbinding is allowed. They also ask the server to delete the account and fetch the FCM
 * push token. Server and Firebase results arrive asynchronously and go to an ApiCallBack together
 * with a status code.
 */
package com.pelrenor.mobile.oversea;

import android.content.Context;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.BindInfo;
import com.pelrenor.mobile.bean.CommenHttpResult;
import com.pelrenor.mobile.bean.Token;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorratia.ninefuncdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接入Firebase及认证管理类
 */
public class FirebaseUserManage {

    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other state.
     */
    private static FirebaseUserManage mInstance;

    public static FirebaseUserManage getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseUserManage();
        }
        return mInstance;
    }

    private FirebaseUserManage() {
    }

    /**
     * 获取Firebase绑定的第三方认证属性
     *
     * @param user mAuth.getCurrentUser()
     */
    private List<? extends UserInfo> getProviderData(FirebaseUser user) {
        // The method is called on user directly, so the caller must pass a non-null Firebase user.
        return user.getProviderData();
    }

    /**
     * 当前使用的渠道是否已经绑定
     *
     * @param loginType 渠道标识
     * @return 是否已经绑定
     */
    public boolean isBind(String loginType) {
        // A channel counts as bound exactly when LoginControl returns a BindInfo for it.
        return LoginControl.getInstance().getBindInfo(loginType) != null;
    }

    /**
     * 获取当前使用的渠道绑定的邮箱，若为空字符串，则还没绑定
     *
     * @param loginType 渠道标识
     * @return 当前使用渠道绑定的邮箱
     */
    public String getBindEmail(String loginType) {
        // Starts empty, so a channel with no BindInfo yields an empty string rather than null.
        String bindEmail = "";
        BindInfo bindInfo = LoginControl.getInstance().getBindInfo(loginType);
        if (bindInfo != null) {
            LogUtil.i("getBindEmail : " + bindInfo.toString());
            bindEmail = bindInfo.getThird_username();
        }
        return bindEmail;
    }

    /**
     * 是否可解绑
     * 返回解绑状态
     */
    public boolean enableUnBind() {
        Token token = BaseInfo.getInstance().getToken();
        Context context = FunSDK.getInstance().getApplication();
        ArrayList<BindInfo> bindInfos = token.getBind_login_list();
        // If the token is unsuccessful or has no bound-login list, the invalid-login toast is
        // shown and false is returned.
        if (token.isSuc() && bindInfos != null) {
            // "5" 为Firebase登录方式
            for (BindInfo bindInfo : bindInfos) {
                if (LoginControl.getInstance().getSignInMethod("5").equals(bindInfo.getSign_in_method())) {
                    // The break right after remove stops the for-each before its iterator advances
                    // over the changed list, and it means only the first matching entry is
                    // removed.
                    bindInfos.remove(bindInfo);
                    break;
                }
            }
            // Unbinding is allowed only when more than one binding is left after the Firebase
            // entry is removed. For example, Firebase plus two other channels gives 3 - 1 = 2, so
            // the result is true. Firebase plus one other channel leaves 1, so the result is
            // false.
            return bindInfos.size() > 1;
        } else {
            ToastUtils.toastShow(context, context.getString(R.string.fun_login_invalid));
            return false;
        }
    }

    /**
     * 匿名用户是否需要解绑
     */
    public boolean anonymousAndUnBind() {

        // Only registration type "5" is examined further; any other type returns false without
        // reading the token.
        if (BaseInfo.getInstance().getRegType().equals("5")) {
            Token token = BaseInfo.getInstance().getToken();
            FirebaseAuth.getInstance().getCurrentUser();
            Context context = FunSDK.getInstance().getApplication();
            ArrayList<BindInfo> bindInfos = token.getBind_login_list();
            if (token.isSuc() && bindInfos != null) {
                for (BindInfo bindInfo : bindInfos) {
                    if (LoginControl.getInstance().getSignInMethod("5").equals(bindInfo.getSign_in_method())) {
                        bindInfos.remove(bindInfo);
                        break;
                    }
                }
                LogUtil.i("bindInfos.size() = " + bindInfos.size());
                // True when nothing is left after the Firebase entry is removed. For example, a
                // list holding only that entry drops to size 0.
                return bindInfos.size() < 1;
            } else {
                ToastUtils.toastShow(context, context.getString(R.string.fun_login_invalid));
                return false;
            }
        }
        return false;
    }

    /**
     * 删除fun100服务器角色信息
     */
    public void delete(final ApiCallBack<String> callback) {
        LogUtil.i("enter delete");
        HttpService.delete(new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                CommenHttpResult result = (CommenHttpResult) data;
                // A null result or a null callback ends the response without calling callback.
                if (null != result && null != callback) {
                    // Only ret == 1 counts as deleted; any other value passes the server's message
                    // along with the failure code.
                    if (result.getRet() == 1) {
                        // 删除成功
                        callback.onFinished(Constants.StatusCode.ACCOUNT_DELETE_SUCCESS, "");
                    } else {
                        // 删除失败
                        callback.onFinished(Constants.StatusCode.ACCOUNT_DELETE_FAIL, result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Transport failures use the same failure code and pass the error text as the
                // payload.
                if (null != callback) {
                    callback.onFinished(Constants.StatusCode.ACCOUNT_DELETE_FAIL, errorMsg);
                }
            }
        });
    }

    /**
     * 获取FCM推送token
     */
    public void getFcmToken(final ApiCallBack<String> apiCallBack) {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // The token arrives asynchronously, and apiCallBack is called only on
                        // success, so a failed fetch just logs the exception and the caller
                        // receives nothing.
                        if (!task.isSuccessful()) {
                            LogUtil.w("Fetching FCM registration token failed", String.valueOf(task.getException()));
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        LogUtil.w("token : " + token);

                        apiCallBack.onFinished(Constants.StatusCode.GET_FCM_PUSH_TOEKN, token);
                    }
                });
    }
}
