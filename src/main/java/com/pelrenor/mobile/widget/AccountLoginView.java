/*
 * Builds the email login form that an Activity embeds: the constructor inflates the layout, binds
 * its children, prefills them from stored values and wires the clicks. A login tap validates the
 * inputs in a fixed order and, when all pass, hands the trimmed email and the password to the
 * shared AccountLogin instance. On success the remember checkbox decides whether the credentials
 * are saved to or cleared from SPUtil, and the caller's ApiCallBack is told LOGIN_DIALOG_DISMISS.
 * On failure the progress dialog is hidden and the returned message is toasted. The same callback
 * also receives LOGIN_DIALOG_DISMISS when the forget-password dialog is opened.
 */
package com.pelrenor.mobile.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.dialog.ForgetPwdDialog;
import com.pelrenor.mobile.oversea.login.AccountLogin;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.StringUtils;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

public class AccountLoginView extends RelativeLayout implements View.OnClickListener {

    /**
     * Activity the view was built with; used as the context for toasts and for the login call.
     */
    private Activity mContext;

    private EmailEditText emailEditText;

    private PasswordEditText passwordEditText;

    private TextView mForgetPassword;

    private Button mLogin;

    private ImageView passwordEye; //密码点击

    /**
     * Whether the password is currently shown in clear text; starts false and flips on each eye
     * tap.
     */
    private boolean passwordEyeClick;

    /**
     * Caller's callback, told LOGIN_DIALOG_DISMISS after a successful login or when the
     * forget-password dialog opens.
     */
    private ApiCallBack<String> apiCallBack;

    private CheckBox checkBox;

    /**
     * Mirrors the checkbox; read only when a login succeeds, to decide whether the credentials are
     * kept.
     */
    private boolean isRememberPwd;

    public AccountLoginView(Activity context, ApiCallBack<String> apiCallBack) {
        super(context);
        mContext = context;
        this.apiCallBack = apiCallBack;
        // Inflation must come first, because both init methods look up children of this layout and
        // would find nothing before it.
        LayoutInflater.from(getContext()).inflate(R.layout.fun_account_login, this);
        initVariable();
        initListener();
    }

    private void initVariable() {
        checkBox = findViewById(R.id.chk1);
        mForgetPassword = findViewById(R.id.forget_password);
        emailEditText = findViewById(R.id.edit_email);
        passwordEditText = findViewById(R.id.edit_password);
        passwordEye = findViewById(R.id.edit_password_eye);
        mLogin = findViewById(R.id.login);

        // Runs before the checkbox listener is attached, so checking the box here does not fire
        // that listener; this is why setEmailAndPassword sets isRememberPwd itself.
        setEmailAndPassword();

        // Each call takes focus from the previous one, so the email field, requested last, ends up
        // focused.
        setFocus(passwordEditText);
        setFocus(emailEditText);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRememberPwd = isChecked;
                LogUtil.i("isRememberPwd : " + isRememberPwd);
            }
        });
    }

    /**
     * Prefills the form from SPUtil. A non-empty stored email also checks the box and turns
     * remembering on. Empty values change nothing, so this method never unchecks the box and never
     * clears typed text.
     */
    private void setEmailAndPassword() {
        String user_email = SPUtil.getString("user_email");
        String userPassword = SPUtil.getString("user_password");

        if (!TextUtils.isEmpty(user_email)){
            emailEditText.setText(user_email);
            checkBox.setChecked(true);
            isRememberPwd = true;
        }
        if (!TextUtils.isEmpty(userPassword)){
            passwordEditText.setText(userPassword);
        }

    }

    private void setFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    private void initListener() {
        mForgetPassword.setOnClickListener(this);

        passwordEye.setOnClickListener(this);

        mLogin.setOnClickListener(this);

        // The eye icon is shown or hidden whenever PasswordEditText reports a change through this
        // listener.
        passwordEditText.setOnEyeVisibleListener(new PasswordEditText.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean isVisible) {
                if (isVisible) {
                    passwordEye.setVisibility(View.VISIBLE);
                } else {
                    passwordEye.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_password_eye) {
            // A true flag shows the able_password icon and passes true to transformStatus; the
            // next tap restores the other state.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.able_password) : getResources().getDrawable(R.drawable.disable_password));
            passwordEditText.transformStatus(passwordEyeClick);
        } else if (id == R.id.forget_password) {
            // The dialog is built on the SDK's activity, and the caller is then told to dismiss
            // the login dialog, with an empty message.
            ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(FunSDK.getInstance().getActivity());
            forgetPwdDialog.show();
            apiCallBack.onFinished(Constants.StatusCode.LOGIN_DIALOG_DISMISS, "");
        } else if (id == R.id.login) {
            toLogin();
        }
    }

    /**
     * 点击登录
     */
    private void toLogin() {
        // The checks run in order and only the first failure is toasted. A whitespace-only email
        // passes the empty test but is trimmed to an empty string before the format check. The
        // password is not trimmed and must be 6 to 25 characters inclusive: 5 fails, 6 and 25
        // pass, 26 fails.
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String finalEmail;
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastShow(mContext, R.string.fun_email_not_null);
        } else if (!StringUtils.isEmailLegal(finalEmail = email.trim())) {
            ToastUtils.toastShow(mContext, R.string.fun_email_format_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(mContext, R.string.fun_password_null);
        } else if (password.length() < 6) {
            ToastUtils.toastShow(mContext, R.string.fun_new_pwd_not_smaller_six);
        } else if (password.length() > 25) {
            ToastUtils.toastShow(mContext, R.string.fun_old_pwd_not_bigger_twenty_five);
        } else {
            //请求登录
            AccountLogin.getInstance().loginAccount(mContext, finalEmail, password, new ApiCallBack<String>() {
                @Override
                public void onFinished(int errorCode, String msg) {
                    if (errorCode == Constants.StatusCode.SUCCESS){
                        // Remembering writes the trimmed email and the password; otherwise both
                        // keys are overwritten with empty strings.
                        if (isRememberPwd){
                            SPUtil.share("user_email", finalEmail);
                            SPUtil.share("user_password", password);
                        }else {
                            SPUtil.share("user_email", "");
                            SPUtil.share("user_password", "");
                        }
                        // Re-reads storage into the fields. After the keys are cleared, the empty
                        // values leave the form as the user typed it.
                        setEmailAndPassword();
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_DIALOG_DISMISS, "");
                    }else {
                        // The progress dialog is hidden here only on the failure path.
                        DialogHelper.hideProgressDialog();
                        ToastUtils.toastShow(mContext, msg);
                    }
                }
            });
        }
    }
}
