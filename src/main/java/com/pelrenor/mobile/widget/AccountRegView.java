/*
 * Builds the email registration form. The constructor inflates the layout, binds the email,
 * password and confirmation fields, and wires two eye toggles plus the submit button. Submitting
 * validates the inputs in a fixed order and, when all pass, sends the untrimmed email and the
 * password to AccountLogin.register on the SDK's activity. On success the pair is parked in the
 * BaseInfo singleton's pending fields and the caller's ApiCallBack receives SUCCESS with an empty
 * message. On failure the message from RegisterModel is toasted. Each password field has its own
 * visibility flag and eye icon, toggled independently.
 */
package com.pelrenor.mobile.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.RegisterModel;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.oversea.login.AccountLogin;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.StringUtils;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

public class AccountRegView extends RelativeLayout implements View.OnClickListener {

    /**
     * Activity used as the context for validation toasts; the register call and its failure toast
     * use the SDK's activity instead.
     */
    private Activity mContext;

    private EmailEditText emailEditText;

    private PasswordEditText passwordEditText;

    private PasswordEditText confirmPasswordEt;

    private Button mLogin;

    private ImageView passwordEye; //密码点击

    private ImageView confirmPasswordEye; //确认密码点击

    /**
     * Clear-text state of the first password field; flipped on each tap of its eye icon.
     */
    private boolean passwordEyeClick;

    /**
     * Same flag for the confirmation field, kept separately so the two fields can differ.
     */
    private boolean confirmPasswordEyeClick;

    /**
     * Receives SUCCESS once registration succeeds; failures are not forwarded to it.
     */
    private ApiCallBack<String> apiCallBack;

    public AccountRegView(Activity context, ApiCallBack<String> apiCallBack) {
        super(context);
        mContext = context;
        this.apiCallBack = apiCallBack;
        // Must precede initVariable, whose lookups find children only after inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.fun_account_reg, this);
        initVariable();
        initListener();
    }

    private void initVariable() {
        confirmPasswordEt = findViewById(R.id.edit_confirm_password);
        emailEditText = findViewById(R.id.edit_email);
        passwordEditText = findViewById(R.id.edit_password);
        passwordEye = findViewById(R.id.edit_password_eye);
        confirmPasswordEye = findViewById(R.id.edit_confirm_password_eye);
        mLogin = findViewById(R.id.login);

        // The last requestFocus wins, so the email field ends up focused after the two password
        // fields.
        setFocus(passwordEditText);
        setFocus(confirmPasswordEt);
        setFocus(emailEditText);
    }

    private void setFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    private void initListener() {
        confirmPasswordEye.setOnClickListener(this);


        passwordEye.setOnClickListener(this);

        mLogin.setOnClickListener(this);

        // Each eye icon follows only its own field's visibility callback, so one icon can appear
        // without the other.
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

        confirmPasswordEt.setOnEyeVisibleListener(new PasswordEditText.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean isVisible) {
                if (isVisible) {
                    confirmPasswordEye.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordEye.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_password_eye) {
            // Each eye tap flips its own flag, swaps the icon between able_password and
            // disable_password, and passes the new state to that field's transformStatus.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ?
                    getResources().getDrawable(R.drawable.able_password) :
                    getResources().getDrawable(R.drawable.disable_password));
            passwordEditText.transformStatus(passwordEyeClick);
        } else if (id == R.id.login) {
            toLogin();
        } else if (id == R.id.edit_confirm_password_eye) {
            confirmPasswordEyeClick = !confirmPasswordEyeClick;
            confirmPasswordEye.setBackground(confirmPasswordEyeClick ?
                    getResources().getDrawable(R.drawable.able_password) :
                    getResources().getDrawable(R.drawable.disable_password));
            confirmPasswordEt.transformStatus(confirmPasswordEyeClick);
        }
    }

    /**
     * 点击注册
     */
    private void toLogin() {
        // Only the first failing check is toasted. Unlike the login form, the email is validated
        // as typed, without trimming. Both passwords must be non-empty and 6 to 25 characters long
        // before they are compared. So 'abcdef' against 'abcdefg' reaches the mismatch message,
        // while 'abc' against 'abcdef' stops at the length check.
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String rePassword = confirmPasswordEt.getText().toString();

        LogUtil.i("toLogin email : " + email);

        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastShow(mContext, R.string.fun_email_not_null);
        } else if (!StringUtils.isEmailLegal(email)) {
            ToastUtils.toastShow(mContext, R.string.fun_email_format_error);
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            ToastUtils.toastShow(mContext, R.string.fun_password_null);
        } else if (password.length() < 6 || rePassword.length() < 6) {
            ToastUtils.toastShow(mContext, R.string.fun_new_pwd_not_smaller_six);
        } else if (password.length() > 25 || rePassword.length() > 25) {
            ToastUtils.toastShow(mContext, R.string.fun_old_pwd_not_bigger_twenty_five);
        } else if (!password.equals(rePassword)) {
            ToastUtils.toastShow(mContext, R.string.fun_forgetpwd_pwd_not_same);
        } else {
            //请求注册
            LogUtil.i("reg email : " + email);

            // Registration runs on the SDK's activity rather than on mContext.
            AccountLogin.getInstance().register(FunSDK.getInstance().getActivity(), email, password, new ApiCallBack<RegisterModel>() {
                @Override
                public void onFinished(int errorCode, RegisterModel registerModel) {
                    if (errorCode == Constants.StatusCode.SUCCESS) {
                        // The email and password are stored in BaseInfo's pending fields before
                        // the caller hears of the success, so code that reacts to SUCCESS can read
                        // them.
                        BaseInfo.getInstance().mPendingEmail = email;
                        BaseInfo.getInstance().mPendingPassword = password;
                        apiCallBack.onFinished(Constants.StatusCode.SUCCESS, "");
                    } else {
                        ToastUtils.toastShow(FunSDK.getInstance().getActivity(), registerModel.getMsg());
                    }
                }
            });
        }
    }
}
