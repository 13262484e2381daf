/*
 * Hosts two account forms in one FrameLayout and swaps their visibility, so text typed in one
 * survives a switch to the other tab. Both views get this activity as their ApiCallBack, so their
 * results arrive in onFinished. After registration, a second ApiCallBack given to Reg2LoginAccount
 * decides whether the page closes or shows the failure. Back does not simply return to the
 * previous activity; it shows a new LoginDialog on FunSDK's activity.
 */
package com.pelrenor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.dialog.LoginDialog;
import com.pelrenor.mobile.oversea.login.AccountLogin;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.widget.AccountLoginView;
import com.pelrenor.mobile.widget.AccountRegView;
import com.dorratia.ninefuncdk.R;

/**
 * 邮箱账号登录 / 注册页面
 *
 * The two tabs switch between AccountLoginView and AccountRegView. 124 from either view closes the
 * page; 111 from the registration logs the new account in at once. Back returns to the login
 * chooser.
 */
public class LoginAndRegActivity extends Activity implements View.OnClickListener, ApiCallBack<String> {

    private TextView mLoginTab;
    private TextView mRegTab;
    private AccountLoginView mLoginView;
    private AccountRegView mRegView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fun_login_and_reg);

        FrameLayout container = findViewById(R.id.fun_account_container);
        mLoginTab = findViewById(R.id.fun_login_tab);
        mRegTab = findViewById(R.id.fun_reg_tab);
        // Passing this as callback routes the views' results to onFinished.
        mLoginView = new AccountLoginView(this, this);
        mRegView = new AccountRegView(this, this);
        container.addView(mLoginView);
        container.addView(mRegView);

        mLoginTab.setOnClickListener(this);
        mRegTab.setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        // The login form is shown first on each creation.
        showLogin(true);
    }

    private void showLogin(boolean login) {
        mLoginView.setVisibility(login ? View.VISIBLE : View.GONE);
        // GONE rather than INVISIBLE, so the hidden form takes no space in the container.
        mRegView.setVisibility(login ? View.GONE : View.VISIBLE);
        // the open tab is highlighted
        int open = getResources().getColor(R.color.fun_link);
        int closed = getResources().getColor(R.color.fun_text);
        mLoginTab.setTextColor(login ? open : closed);
        mRegTab.setTextColor(login ? closed : open);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fun_login_tab) {
            showLogin(true);
        } else if (id == R.id.fun_reg_tab) {
            showLogin(false);
        } else if (id == R.id.head_back) {
            // Routed through onBackPressed so the header button and the system back key behave the
            // same.
            onBackPressed();
        }
    }

    @Override
    public void onFinished(int code, String msg) {
        // Any other code is ignored, leaving the page open; on success the credentials are read
        // from BaseInfo, not from the form, so they must be stored there before that code arrives.
        if (code == Constants.StatusCode.LOGIN_DIALOG_DISMISS) {
            finish();
        } else if (code == Constants.StatusCode.SUCCESS) {
            // registered: log in with the account just made
            AccountLogin.getInstance().Reg2LoginAccount(this, BaseInfo.getInstance().mPendingEmail,
                    BaseInfo.getInstance().mPendingPassword, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int result, String message) {
                            if (result == Constants.StatusCode.LOGIN_DIALOG_DISMISS) {
                                finish();
                            } else {
                                // Any result other than dismiss counts as a failure: the progress
                                // dialog is hidden, the message is shown, and the page stays open
                                // for another try.
                                DialogHelper.hideProgressDialog();
                                ToastUtils.toastShow(LoginAndRegActivity.this, message);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish alone closes this page after the chooser is
        // shown.
        new LoginDialog(FunSDK.getInstance().getActivity()).show();
        finish();
    }
}
