/*
 * Shows the user agreement or the privacy policy as a full-screen web page. onCreate builds the
 * URL in initData, binds the views and sets the title in initView, configures the WebView, then
 * loads the page. The order matters because initView reads the title and loadUrl reads the URL,
 * and initData sets both. The URL joins the SDK domain, a page name from a string resource, the
 * game id, DevicesUtil's unique ID, the game version, an MD5 sign, the language and a type. When
 * the window detaches, the WebView is taken down.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.utils.DevicesUtil;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.MD5Util;
import com.dorratia.ninefuncdk.R;

public class RegisterAgreementDialog extends Dialog implements View.OnClickListener {
    /**
     * Constants.POLICY selects the privacy policy; any other value shows the user agreement.
     */
    private int type;
    private Activity activity;
    private LinearLayout mWebViewContainer;
    private WebView mWebView;
    private ProgressBar progressBar;
    private ImageView mHeadClose;
    private TextView mTitleTv;
    private String title;
    private String url;

    public RegisterAgreementDialog(Activity context, int type) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.type = type;
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fun_register_agreement);
        initData();
        initView();
        initWebView();
        LogUtil.i("url : " + url);
        mWebView.loadUrl(url);
    }

    private void initData() {
        String gameid = BaseInfo.getInstance().getAppId();
        String gameVersion = FunSDK.getInstance().getGameVersion();
        // The sign is the MD5 of the two values joined with no separator; for example, id 100 and
        // version 1.2 hash the string 1001.2.
        String sign = MD5Util.getMD5String(gameid + gameVersion);
        String textName = activity.getString(R.string.user_protocol);
        // This gives domain/name.php?gameid=...&uuid=...&gameversion=...&sign=...&lang=..., and
        // the branch below appends the type.
        url = FunSDK.getInstance().getDomain() + "/" + textName + ".php?gameid=" + gameid
                + "&uuid=" + DevicesUtil.getUniqueID() + "&gameversion=" + gameVersion + "&sign=" + sign + "&lang=" + DevicesUtil.getLocalLanguage();
        // type=2 is appended for the policy and type=1 for anything else.
        if (type == Constants.POLICY) {
            title = activity.getString(R.string.fun_register_policy);
            url = url + "&type=2";
        } else {
            title = activity.getString(R.string.fun_register_agreement_title);
            url = url + "&type=1";
        }
    }

    protected void initView() {
        mWebViewContainer = findViewById(R.id.root);
        progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.fun_web_view);
        mHeadClose = findViewById(R.id.head_close);
        mTitleTv = findViewById(R.id.title_tv);
        mHeadClose.setOnClickListener(this);
        mTitleTv.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_close) {
            dismiss();
        }
    }

    public void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.requestFocus();
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setCacheMode(0);
        WebSettings webSgettings = mWebView.getSettings();
        // 增加localStorage 开启就等于h5的sessionManager
        webSgettings.setDomStorageEnabled(true);
        // 设置字符编码
        webSgettings.setDefaultTextEncodingName("UTF-8");
        webSgettings.setAllowContentAccess(true);
        webSgettings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not use script to read other file URLs or any other
        // origin.
        webSgettings.setAllowFileAccessFromFileURLs(false);
        webSgettings.setAllowUniversalAccessFromFileURLs(false);
        webSgettings.setJavaScriptEnabled(true);
        webSgettings.setSupportZoom(true); //支持缩放
        // Every link the page follows is loaded inside this same WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //响应点击链接
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // The WebView is removed from its container and stopped before destroy, and the superclass
        // runs last.
        mWebViewContainer.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDetachedFromWindow();
    }


}
