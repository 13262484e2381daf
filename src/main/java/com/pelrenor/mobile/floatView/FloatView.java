package com.pelrenor.mobile.floatView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelrenor.mobile.FunAPI;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.CheckMsg;
import com.pelrenor.mobile.bean.WebParams;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.http.common.util.DensityUtil;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ScreenUtils;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.pelrenor.mobile.widget.FixedPopupWindow;
import com.google.gson.Gson;
import com.dorratia.ninefuncdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FixedPopupWindow implements View.OnClickListener {

    private static FloatView mInstance;
    private Activity mContext;
    private boolean mIsPopMenuShow;
    private CheckMsg checkMsg;
    private final int POSITIONLEFT = 10013;
    private final int POSITIONRIGHT = 10022;
    private int mPosition = POSITIONLEFT;
    private int mCnt;

    private View mParentView;
    private boolean mIsFloatViewSmall;
    private int parentWidth;
    private int screenWidth;
    private int parentHeight;
    private WebView webview;
    private Timer mTimer;
    private ImageButton mFloatView;
    private View mMsgState;
    private View mFloatLayout;
    private String uid;
    private volatile String mPageUrl;
    private final int CHECKMSG = 8;
    public static FloatView getInstance() {
        if (mInstance == null) {
            mInstance = new FloatView();
        }
        return mInstance;
    }

    public void startFloatView(Activity context) {
        mContext = context;
        initView();
        startTimer();
    }


    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(R.layout.fun_service_floatwindow, null, false);
        mFloatView =mFloatLayout.findViewById(R.id.img_floatwindows);
        mMsgState = mFloatLayout.findViewById(R.id.fun_floatwindows_msg_state);
        mParentView = ((ViewGroup)  mContext.getWindow().getDecorView()).getChildAt(0);
        parentWidth = mParentView.getWidth();
        screenWidth = ScreenUtils.getScreenWidth(mContext);
        parentHeight = mParentView.getHeight();
        FloatViewOntouch.getInstance().setGrFloatViewOntouch(mContext,mHandler,this,parentWidth,parentHeight);
        mFloatView.setOnTouchListener(FloatViewOntouch.getInstance());
        mFloatView.setOnClickListener(this);

        checkMsg = new CheckMsg();
        if (webview != null) webview.destroy();
        webview = new WebView(mContext);
        uid = BaseInfo.getInstance().getToken().getUserID();
        addWebView(webview,uid);
        UiMessageUtils.getInstance().addListener(messageCallback);


        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);


        if (!isShowing()) {
            showAtLocation(mParentView, Gravity.TOP|Gravity.LEFT, 0, ScreenUtils.dip2px(mContext, 15));
            FloatViewOntouch.getInstance().setRecodePosition(true,0,ScreenUtils.dip2px(mContext, 15));
        }
    }

    private void startTimer() {
        FloatViewOntouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (!mIsFirLogin) {
            FloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mCnt++;
                if (mCnt == 28) {
                    mIsFloatViewSmall = true;
                    FloatViewOntouch.getInstance().setIsFloatSmall(true);
                }

                if (mCnt >= 30) {
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            checkMsgStatus(msg_count);
                            mFloatView.setBackgroundResource(R.drawable.fun_toolbar_normalbtn_left);
                            if (mPosition == POSITIONRIGHT) {
                                getContentView().measure(0, 0);
                                int xOffset = (getContentView().getWidth() * 80 / 162);
                                int lastX = screenWidth - xOffset;
                                if (screenWidth > parentWidth && parentWidth != 0) {
                                    int width = screenWidth - parentWidth;
                                    if (width < screenWidth / 4) {
                                        lastX = parentWidth - xOffset;
                                    }
                                }
                                update(lastX, FloatViewOntouch.getInstance().mScreenY, -1, -1);
                            }

                        }
                    });
                    cancelTimer();
                }
            }
        }, 0, 100);
    }

    private void addWebView(WebView webview, String uid) {
        webview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) mFloatLayout).addView(webview);
        webview.setVisibility(View.GONE);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webview.loadUrl(SPUtil.getString("aihelp_url")+ "?type=1");
        webview.addJavascriptInterface(this, "AndroidOc");
        //设置WebViewClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("FUN_100","webview arg1 "+url);
                Log.e("FUN_100","webview arg2 "+message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }
    private int msg_count = 0;
    @JavascriptInterface
    public void checkMsg(int count) {
        Message msg = new Message();
        msg.what = CHECKMSG;
        msg.obj = count;
        mHandler.sendMessage(msg);
        Log.e("FUN_100","checkMsg count " + count);

    }
    @JavascriptInterface
    public String params(){
        if (!isAihelpPage(mPageUrl)) {
            return "{}";
        }
        String loginType = BaseInfo.getInstance().getRegType();

        WebParams webParams = new WebParams();
        webParams.setAdjust_id(BaseInfo.getInstance().getAdjustId());
        webParams.setUsername(BaseInfo.getInstance().getToken().getUsername());
        webParams.setLong_id(DevicesUtil.getUniqueID());
        webParams.setLogin_method(LoginControl.getInstance().getSignInMethod(loginType));
        webParams.setOpenid(BaseInfo.getInstance().getToken().getSdkUserID());
        webParams.setOs("android");
        webParams.setGid(Integer.parseInt(BaseInfo.getInstance().getAppId()));
        webParams.setGame_name(AppUtils.getAppName());
        try {
            webParams.setMoney(Float.parseFloat(SPUtil.getString("fun_money")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        webParams.setSid(SPUtil.getString("fun_serverid"));
        webParams.setServer_name(SPUtil.getString("fun_servername"));
        webParams.setRole_name(SPUtil.getString("fun_role"));
        webParams.setRole_id(SPUtil.getString("fun_roleid"));
        webParams.setRole_level(SPUtil.getInt("fun_rolelevel")+"");
        webParams.setUuid(DevicesUtil.getUniqueID());
        webParams.setGame_version(FunSDK.getInstance().getGameVersion());
        webParams.setLocal_lang(DevicesUtil.getLocalLanguage());

        Gson gson = new Gson();
        String json = gson.toJson(webParams);
        LogUtil.i("params json : " + json);
        return json;
    }
    private boolean isAihelpPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(SPUtil.getString("aihelp_url"));
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCnt = 0;
    }
    private void checkMsgStatus(int size) {
        if (size > 0) {
            mMsgState.setVisibility(View.VISIBLE);

            //修改小圈圈大小

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMsgState.getLayoutParams();
            param.width = DensityUtil.dip2px(mIsFloatViewSmall ? 10 : 15);
            param.height = DensityUtil.dip2px(mIsFloatViewSmall ? 10 : 15);
            mMsgState.setLayoutParams(param);
        } else {
            mMsgState.setVisibility(View.GONE);
        }
    }
    private boolean mIsFirLogin = true;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HANDLER_FLOAT_MOVE:
                    cancelTimer();
                    break;
                case Constants.HANDLER_RUNONBACKGROUND:
                    mFloatLayout.setVisibility(View.GONE);
                    break;
                case Constants.HANDLER_RUNONFOREGROUND:
                    if (!mIsFloatViewSmall)
                    startTimer();
                    mFloatLayout.setVisibility(View.VISIBLE);
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case Constants.HANDLER_POP_SHOW:
                    mIsPopMenuShow = true;
                    FloatViewOntouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    break;
                case Constants.HANDLER_POP_HINT:
                    mIsPopMenuShow = false;
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    startTimer();
                    break;
                case Constants.HANDLER_POPDISMISS:
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;
                case POSITIONLEFT:
                    mPosition = msg.what;
                    startTimer();
                    break;
                case POSITIONRIGHT:
                    mPosition = msg.what;
                    startTimer();
                    break;
                case Constants.HANDLER_FLOAT_SMALL:
                    mFloatView.setBackgroundResource(R.drawable.fun_toolbar_normalbtn);
                    mIsFloatViewSmall = false;
                    FloatViewOntouch.getInstance().setIsFloatSmall(false);
                    checkMsgStatus(msg_count);
                    startTimer();
                    break;
                case CHECKMSG:
                    msg_count = (int) msg.obj;
                    Log.e("FUN_100","have msg data "+ msg_count);
                    checkMsgStatus(msg_count);
                    checkMsg.setCount(msg_count);

                    break;
            }
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }
    };

    public void onDestroyFloatView() {
        if (isShowing()) {
            dismiss();
        }
        mPosition = POSITIONLEFT;
        FloatViewOntouch.getInstance().setIsPopShow(false);
        FloatViewOntouch.getInstance().onDestory();
        cancelTimer();
        if (webview != null) webview.destroy();
        webview = null;
    }



    @Override
    public void onClick(View v) {
        FunAPI.getInstance().funShowPersonalCenter(mContext);
    }
    UiMessageUtils.UiMessageCallback messageCallback = new UiMessageUtils.UiMessageCallback() {

        @Override
        public void handleMessage(UiMessageUtils.UiMessage message) {

            if (message.getId() == FunCode.CHECKMSG) {
                msg_count = (int) message.getObject() ;
                checkMsgStatus(msg_count);
                checkMsg.setCount(msg_count);
                Log.e("FUN_100","checkMsg count "+ msg_count);
                Log.e("FUN_100","have msg data "+ msg_count);
            }


        }
    };
}
