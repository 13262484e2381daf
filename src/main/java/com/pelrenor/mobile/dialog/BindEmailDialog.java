/*
 * Collects an email address and a password typed twice, checks them locally, then asks
 * EmailPasswordLogin to link that email to the current account while a progress view is shown.
 * onCreate sets the layout first, then initVariable looks up the views and initListener wires
 * them, so listeners are attached only once the views exist. onClick routes each tap by view id:
 * the two eye icons toggle password visibility, the back header returns to the personal center,
 * and the bind button runs toBind. After a successful link the anonymous session is signed out and
 * the personal center is reopened with the argument 2.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrenor.mobile.FunAPI;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.oversea.login.AnonymousLogin;
import com.pelrenor.mobile.oversea.login.EmailPasswordLogin;
import com.pelrenor.mobile.utils.StringUtils;
import com.pelrenor.mobile.utils.ToastUtils;
import com.pelrenor.mobile.widget.EmailEditText;
import com.pelrenor.mobile.widget.PasswordEditText;
import com.dorratia.ninefuncdk.R;

public class BindEmailDialog extends Dialog implements View.OnClickListener {
    private ImageView mHeadClose, confirmPasswordEye, mHeadBack, passwordEye;
    private Activity mContext;
    private EmailEditText emailEditText;
    private PasswordEditText confirmPasswordEt, passwordEditText;
    private LinearLayout mProgressBar;
    private Button mBindBtn;
    /**
     * Each flag says whether its field's text is shown. Both start false and flip on every tap of
     * their eye icon, and the same value picks the drawable and goes to transformStatus, so icon
     * and field stay in step.
     */
    private boolean confirmPasswordEyeClick;
    private boolean passwordEyeClick;

    public BindEmailDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close the dialog, so it closes only through the back header, the
        // back key or a successful bind.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_bind_email);
        initVariable();
        initListener();
    }

    private void initVariable() {
        mHeadClose = findViewById(R.id.head_close);
        confirmPasswordEye = findViewById(R.id.edit_confirm_password_eye);
        confirmPasswordEt = findViewById(R.id.edit_confirm_password);
        mProgressBar = findViewById(R.id.progress_bar);
        mHeadBack = findViewById(R.id.head_back);
        emailEditText = findViewById(R.id.edit_email);
        passwordEditText = findViewById(R.id.edit_password);
        passwordEye = findViewById(R.id.edit_password_eye);
        mBindBtn = findViewById(R.id.bind_btn);
        // The header's close icon is hidden, which leaves the back header, and with it a return to
        // the personal center, as the on-screen way out.
        mHeadClose.setVisibility(View.GONE);
        // Focus is requested on each field in turn and the last request wins, so the email field
        // ends up focused.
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
        mHeadBack.setOnClickListener(this);
        passwordEye.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        // Each eye icon mirrors the boolean its PasswordEditText reports through OnEyeVisible,
        // becoming VISIBLE on true and GONE on false.
        passwordEditText.setOnEyeVisibleListener(new PasswordEditText.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean isVisible) {
                passwordEye.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });

        confirmPasswordEt.setOnEyeVisibleListener(new PasswordEditText.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean isVisible) {
                confirmPasswordEye.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_password_eye) {
            passwordEyeClick = !passwordEyeClick;
            // From false, the first tap sets true, shows able_password and passes true to
            // transformStatus, and a second tap reverses all three.
            passwordEye.setBackground(passwordEyeClick ? mContext.getResources().getDrawable(R.drawable.able_password) : mContext.getResources().getDrawable(R.drawable.disable_password));
            passwordEditText.transformStatus(passwordEyeClick);
        } else if (id == R.id.bind_btn) {
            //邮箱绑定
            toBind();
        } else if (id == R.id.head_back) {
            FunAPI.getInstance().funShowPersonalCenter(mContext);
            dismiss();
        } else if (id == R.id.edit_confirm_password_eye) {
            confirmPasswordEyeClick = !confirmPasswordEyeClick;
            confirmPasswordEye.setBackground(confirmPasswordEyeClick ? mContext.getResources().getDrawable(R.drawable.able_password) : mContext.getResources().getDrawable(R.drawable.disable_password));
            confirmPasswordEt.transformStatus(confirmPasswordEyeClick);
        }
    }

    private void toBind() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeat_password = confirmPasswordEt.getText().toString();
        // The checks run in a fixed order and only the first failure is toasted. With "abc12"
        // typed twice, the pair fails the under-6 check before equality is tested, and a matching
        // 26-character pair is refused by the over-25 check.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastShow(mContext, R.string.fun_email_not_null);
        } else if (!StringUtils.isEmailLegal(email)) {
            ToastUtils.toastShow(mContext, R.string.fun_email_format_error);
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeat_password)) {
            ToastUtils.toastShow(mContext, R.string.fun_password_null);
        } else if (password.length() < 6 || repeat_password.length() < 6) {
            ToastUtils.toastShow(mContext, R.string.fun_new_pwd_not_smaller_six);
        } else if (password.length() > 25 || repeat_password.length() > 25) {
            ToastUtils.toastShow(mContext, R.string.fun_old_pwd_not_bigger_twenty_five);
        } else if (!password.equals(repeat_password)) {
            ToastUtils.toastShow(mContext, R.string.fun_forgetpwd_pwd_not_same);
        } else {
            // The progress view is shown before the call and hidden first thing in the callback
            // whatever the status, so after a failure the form can be submitted again.
            mProgressBar.setVisibility(View.VISIBLE);
            EmailPasswordLogin.getInstance().linkWithEmail(email, password, new ApiCallBack<String>() {
                @Override
                public void onFinished(int status, String msg) {
                    mProgressBar.setVisibility(View.GONE);
                    if (status == Constants.StatusCode.SUCCESS) {
                        //绑定成功
                        ToastUtils.toastShow(mContext, R.string.fun_bind_success);
                        AnonymousLogin.getInstance().signOut();//退出匿名登录状态
                        // The dialog closes before the personal center is reopened with 2, the
                        // same call the back header makes without that argument.
                        dismiss();
                        FunAPI.getInstance().funShowPersonalCenter(mContext, 2);
                    } else {
                        // The message from the callback is toasted as given, and the dialog stays
                        // open with the typed values.
                        ToastUtils.toastShow(mContext, msg);
                    }
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable, and the dismiss
        // after it closes it as well. Unlike the back header, the back key does not reopen the
        // personal center.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
