/*
 * Handles Apple sign-in and account binding through a web page. signIn and signBind set authType
 * and open WebPayActivity with the given URL. The page's result comes back later as an APPLE_LOGIN
 * or APPLE_LOGIN_FAIL message to the listener registered in the constructor, and authType chooses
 * between authenticating and binding. A successful sign-in stores the openid, email and username
 * in shared preferences so getAuthInfo can rebuild them, and signOut clears them when the
 * registration type is "7".
 */
package com.pelrenor.mobile.oversea.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrenor.mobile.activity.WebPayActivity;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.AppleLoginBean;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

import org.json.JSONObject;

/**
 *  苹果登录类
 * */
public class AppleLogin {
    private static AppleLogin mInstance;

    //登录方式 0-登录，1-绑定
    private int authType = 0;
    /**
     * Set only by signBind and never cleared, so it holds the last binding caller until the next
     * signBind.
     */
    private ApiCallBack<String> apiCallBack;
    private AppleLogin(){
        // Registered once, since the constructor only runs when the singleton is first created.
        UiMessageUtils.getInstance().addListener(messageCallback);
    }

    public static AppleLogin getInstance(){
        if(mInstance == null){
            mInstance = new AppleLogin();
        }
        return mInstance;
    }

    //监听消息
    UiMessageUtils.UiMessageCallback messageCallback = new UiMessageUtils.UiMessageCallback() {
        @Override
        public void handleMessage(UiMessageUtils.UiMessage message) {
            // Message ids other than the two Apple codes are ignored.
            switch(message.getId()){
                case FunCode.APPLE_LOGIN:
                    AppleLoginBean data = (AppleLoginBean) message.getObject();
                    // authType is read when the message arrives, so the most recent signIn or
                    // signBind decides whether the result authenticates or binds.
                    if(authType == 0){
                        auth(data);
                    }else{
                        bind(data);
                    }
                    break;
                case FunCode.APPLE_LOGIN_FAIL:
                    //登录失败
                    if(authType == 0){
                        // A failed sign-in is broadcast as a general LOGIN_FAIL, while a failed
                        // bind goes to the bind caller, if there is one.
                        UiMessageUtils.getInstance().send(FunCode.LOGIN_FAIL);
                    }else if(apiCallBack != null){
                        apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_FAIL,"");
                    }
                    break;
            }

        }
    };

    /**
     * 注册登录
     * @param act 来自哪个页面
     * @param url 苹果登录网址
     * */
    public void signIn(Activity act,String url){
        // Resetting to 0 makes sure a result arriving after an earlier signBind is treated as a
        // login.
        authType = 0;
        startWeb(act,url);
    }

    /**
     * 注册绑定
     * @param act 来自哪个页面
     * @param url 苹果绑定网址
     * @param apiCallBack 回调方法
     * */
    public void signBind(Activity act,String url, ApiCallBack apiCallBack){
        this.apiCallBack = apiCallBack;
        authType = 1;
        startWeb(act,url);
    }

    /**
     * 认证
     * */
    public void auth(AppleLoginBean apple) {
        // The dialog is shown on the SDK's current activity, because this runs from a message
        // callback rather than from a caller's activity.
        DialogHelper.showProgressDialog(FunSDK.getInstance().getActivity(), FunSDK.getInstance().getActivity().getString(R.string.fun_progress_wait));
        BaseInfo.getInstance().setRegType("7");
        // The Apple username is used both in the signature and as the account name passed to auth.
        String signature = LoginControl.getInstance().getLoginParam(apple.getThird_username(), apple.getThird_email(),apple.getOpenid(),null, "7");
        LoginControl.getInstance().auth(apple.getThird_username(), signature);
        //保存认证信息
        keepAuthInfo(apple);
    }

    /**
     * 绑定
     * */
    private void bind(AppleLoginBean apple) {
        DialogHelper.showProgressDialog(FunSDK.getInstance().getActivity(), FunSDK.getInstance().getActivity().getString(R.string.fun_progress_wait));
        // Binds with the openid as the id and sign-in method "7", passing an empty password.
        HttpService.bind(apple.getOpenid(), LoginControl.getInstance().getSignInMethod("7"), apple.getThird_username(), apple.getThird_email(),"", new HttpCallBack() {
            @Override
            public void onResponse(int code, Object result) {
                try {
                    DialogHelper.hideProgressDialog();
                    if (result != null) {
                        // A non-null reply is expected to be a JSON string; a parse error or a
                        // failed cast is caught below and reported as a bind failure.
                        JSONObject data = new JSONObject((String) result);
                        String ret = data.optString("ret");
                        String msg = data.optString("msg");
                        // ret is compared as a string, so only "1" counts as success.
                        if (ret.equals("1")) {
                            LogUtil.d("bind apple success");
                            //更新绑定数据
                            LoginControl.getInstance().addBindInfo(apple.getOpenid(), "7", apple.getThird_email());
                            if(apiCallBack != null){
                                apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_SUCCESS,"");
                            }
                        }else{
                            //把错误返回
                            if(apiCallBack != null){
                                apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_FAIL,msg);
                            }
                        }
                    } else {
                        if(apiCallBack != null){
                            apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_FAIL,"");
                        }
                    }
                }catch (Exception e){
                    // The exception message is passed to the caller as the failure text.
                    e.printStackTrace();
                    if(apiCallBack != null){
                        apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_FAIL,e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogHelper.hideProgressDialog();
                if(apiCallBack != null){
                    apiCallBack.onFinished(Constants.StatusCode.APPLE_BIND_FAIL,message);
                }
            }
        });
    }

    //保持认证信息
    private void keepAuthInfo(AppleLoginBean apple) {
        // These three keys are what getAuthInfo reads and signOut clears.
        SPUtil.share("apple_openid",apple.getOpenid());
        SPUtil.share("apple_third_email",apple.getThird_email());
        SPUtil.share("apple_third_username",apple.getThird_username());
    }

    //获取本地存储的苹果认证信息
    public AppleLoginBean getAuthInfo() {
        AppleLoginBean resultBean = new AppleLoginBean();
        String openid = SPUtil.getString("apple_openid");
        String email = SPUtil.getString("apple_third_email");
        String name = SPUtil.getString("apple_third_username");
        //判空，无认证信息则返回null
        if(TextUtils.isEmpty(openid)){
            return null;
        }
        resultBean.setOpenid(openid);
        resultBean.setThird_email(email);
        resultBean.setThird_username(name);
        return resultBean;
    }

    /**
     * 登出外部调用
     * */
    public void signOut(){
        // Saved Apple info is kept unless the active registration type is "7".
        if (BaseInfo.getInstance().getRegType().equals("7")) {
            SPUtil.share("apple_openid","");
            SPUtil.share("apple_third_email","");
            SPUtil.share("apple_third_username","");
            LoginControl.getInstance().signOut();
        }
    }

    //启动网页登录
    private void startWeb(Activity act,String url){
        Intent intent = new Intent(act, WebPayActivity.class);
        // Web type 2 is the value this class uses to open the page for Apple sign-in and binding.
        intent.putExtra("web_type", 2);
        intent.putExtra("web_url", url);
        act.startActivity(intent);
    }


}
