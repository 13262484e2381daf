/*
 * Shows a web page full screen in a WebView and connects it to native code. onCreate reads a
 * PayParams bean, an integer type and a URL from the launching intent. For type 2 it adds query
 * parameters to the URL, then loads the page. Page script calls the JavascriptInterfaces methods
 * through the object named AndroidOc to close the screen, start GooglePayV3 with the same
 * PayParams, fetch a JSON payload of account, role and product data, or forward results through
 * UiMessageUtils. The type field set in onCreate decides both how the URL is built and which
 * fields params() fills.
 */
package com.pelrenor.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunCode;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.AppleLoginBean;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.bean.WebParams;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.http.json.JsonUtility;
import com.pelrenor.mobile.http.reflection.ReflectionUtils;
import com.pelrenor.mobile.oversea.pay.GooglePayV3;
import com.pelrenor.mobile.utils.AppUtils;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.HandlerUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.google.gson.Gson;
import com.dorratia.ninefuncdk.R;

public class WebPayActivity extends Activity {

    private WebView mWebView;
    private RelativeLayout mWebViewContainer;
    private ProgressBar progressBar;

    private PayParams params;
    /**
     * Page mode from the WEB_TYPE extra, 0 when the extra is absent. With 2, the URL gets query
     * parameters, params() skips the user, role and product fields, and back sends MSG_DATA. With
     * 0, money comes from getPrice(); with any other value, getMoney() is parsed.
     */
    private int type = 0;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fun_web_recharge);

        Intent intent = getIntent();
        // When the BEAN extra is missing this stays null; params() reads it for money inside a
        // try, so a null bean there only leaves money unset.
        params = (PayParams) intent.getSerializableExtra(Constants.Key.BEAN);
        type = intent.getIntExtra(Constants.Key.WEB_TYPE, 0);
        mPath = intent.getStringExtra(Constants.Key.WEB_URL);
        // The query is joined with '?', so a type 2 URL must not already carry one; a base such as
        // .../help becomes .../help?lang=...&game_id=...&game_version=...&long_id=...&in_app=1.
        if (type == 2) {
            mPath = mPath + "?lang=" + DevicesUtil.getLocalLanguage() + "&game_id=" + BaseInfo.getInstance().getAppId() + "&game_version=" + FunSDK.getInstance().getGameVersion() + "&long_id=" + DevicesUtil.getUniqueID() + "&in_app=1";
        }
        LogUtil.d(mPath);
        // Views are bound before initWebView uses mWebView, and loadUrl runs last so the bridge
        // and clients are in place for the first page.
        initView();
        initWebView();
        mWebView.loadUrl(mPath);
    }

    private void initView() {
        mWebViewContainer = findViewById(R.id.root);
        mWebView = findViewById(R.id.fun_web_recharge);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void initWebView() {
        // 启用 javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 默认缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        // Page script reaches this object as window.AndroidOc, and only its @JavascriptInterface
        // methods are callable from JS.
        mWebView.addJavascriptInterface(new JavascriptInterfaces(this), "AndroidOc");
        mWebView.setWebViewClient(new SampleWebViewClient());
        // The alert, confirm and prompt overrides only hand back to the default WebChromeClient
        // behaviour; progress reporting is the only change.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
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

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again with that percentage, so a
                // later navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Back closes the screen rather than going back in the page's history; type 2 pages first send
     * MSG_DATA.
     */
    @Override
    public void onBackPressed() {
        if (type == 2) {
            UiMessageUtils.getInstance().send(Constants.MSG_DATA);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes KEYCODE_BACK by returning true, doing the same MSG_DATA-then-finish steps as
        // onBackPressed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == 2) {
                UiMessageUtils.getInstance().send(Constants.MSG_DATA);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its container before destroy(), and destroy() comes last
        // because the WebView can't be used after it.
        mWebViewContainer.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust's resume and pause calls follow this screen's own lifecycle.
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("url : " + url);
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(WebPayActivity.this);
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            builder.setMessage(message);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Bridge methods are called on a WebView background thread, so close(), google() and apple()
     * post their finish and pay calls through HandlerUtil.getHandler() instead of running them
     * directly.
     */
    public class JavascriptInterfaces {
        private Context context;

        public JavascriptInterfaces(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void close() {
            HandlerUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void google() {
            HandlerUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    GooglePayV3.getInstance().pay(WebPayActivity.this, params);
                }
            });
        }

        @JavascriptInterface
        public String params() {
            String regType = BaseInfo.getInstance().getRegType();
            WebParams params = new WebParams();
            params.setAdjust_id(BaseInfo.getInstance().getAdjustId());
            params.setLong_id(DevicesUtil.getUniqueID());
            params.setOs("android");
            // getAppId() must hold a decimal integer here; parseInt throws otherwise, and this
            // call sits outside the try below.
            params.setGid(Integer.parseInt(BaseInfo.getInstance().getAppId()));
            params.setGame_name(AppUtils.getAppName());
            if (type != 2) {
                params.setUsername(BaseInfo.getInstance().getToken().getUsername());
                params.setLogin_method(LoginControl.getInstance().getSignInMethod(regType));
                params.setOpenid(BaseInfo.getInstance().getToken().getSdkUserID());
                params.setSid(WebPayActivity.this.params.getServerId());
                params.setServer_name(WebPayActivity.this.params.getServerName());
                params.setRole_name(WebPayActivity.this.params.getRoleName());
                params.setRole_id(WebPayActivity.this.params.getRoleId());
                params.setProduct_name(WebPayActivity.this.params.getProductName());
                params.setProduct_desc(WebPayActivity.this.params.getProductDesc());
                params.setExt(WebPayActivity.this.params.getExtension());
                params.setDw_id(WebPayActivity.this.params.getProductId());
                params.setProduct_id(WebPayActivity.this.params.getProductId());
                // The role level stored under ROLELEVEL is sent as text; for example, 12 becomes
                // "12".
                params.setRole_level(SPUtil.getInt(Constants.Key.ROLELEVEL) + "");
            }
            // Type 0 copies the price as is. Other types parse getMoney(), so "4.99" gives 4.99f,
            // while an unparsable or null string, or a null bean, leaves money unset and only
            // prints the stack trace.
            try {
                if (type == 0) {
                    params.setMoney(WebPayActivity.this.params.getPrice());
                } else {
                    params.setMoney(Float.parseFloat(WebPayActivity.this.params.getMoney()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.setUuid(DevicesUtil.getUniqueID());
            params.setGame_version(FunSDK.getInstance().getGameVersion());
            params.setLocal_lang(DevicesUtil.getLocalLanguage());
            String json = new Gson().toJson(params);
            LogUtil.i("params json : " + json);
            return json;
        }

        @JavascriptInterface
        public void checkMsg(int count) {
            UiMessageUtils.getInstance().send(FunCode.CHECKMSG, count);
            Log.e("FUN_100", "checkMsg count " + count);
        }

        @JavascriptInterface
        public void apple(String json) {
            try {
                Log.e("FUN_100", "apple json " + json);
                AppleLoginBean bean = (AppleLoginBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(AppleLoginBean.class), json);
                UiMessageUtils.getInstance().send(FunCode.APPLE_LOGIN, bean);
                HandlerUtil.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
