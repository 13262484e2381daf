/*
 * Shows the login chooser, whose sign-in buttons are filtered by LoginControl and gated by a
 * privacy checkbox. initView hides the buttons for login types that LoginControl disallows and
 * restores the saved checkbox state, and initListener routes every control to onClick. A sign-in
 * click goes ahead only when checkPrivacy finds consent ticked. The dialog then dismisses itself
 * and hands the Activity to the matching login singleton, or opens LoginAndRegActivity. The
 * agreement links open RegisterAgreementDialog, and each checkbox tap is saved back through
 * SPUtil.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenor.mobile.activity.LoginAndRegActivity;
import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.oversea.login.AnonymousLogin;
import com.pelrenor.mobile.oversea.login.AppleLogin;
import com.pelrenor.mobile.oversea.login.FaceBookLogin;
import com.pelrenor.mobile.oversea.login.GoogleLogin;
import com.pelrenor.mobile.utils.SPUtil;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

public class LoginDialog extends BaseDialog implements View.OnClickListener {
    private TextView mAnonymousBtn;
    private Button mFacebookBtn;
    private Button mGoogleBtn;
    private Button mLoginBtn;
    private Button mAppleBtn;
    private CheckBox checkBox;
    /**
     * Host Activity, also passed to the BaseDialog constructor; the login helpers,
     * LoginAndRegActivity, the toast and the agreement dialogs are all started from it.
     */
    private Activity activity;
    private TextView mPrivacyPolicyTv;
    private TextView mUerAgreementTv;
    private LinearLayout snakeLayout;

    public LoginDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches off the platform's own outside-touch cancel for this dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_login);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }

    private void initView() {
        snakeLayout = findViewById(R.id.ll_snake);
        checkBox = findViewById(R.id.checkbox);
        mPrivacyPolicyTv = findViewById(R.id.fun_privacy_policy);
        mUerAgreementTv = findViewById(R.id.fun_user_agreement);
        mGoogleBtn = findViewById(R.id.google_btn);
        mFacebookBtn = findViewById(R.id.facebook_btn);
        mAppleBtn = findViewById(R.id.apple_btn);
        mLoginBtn = findViewById(R.id.account_btn);
        mAnonymousBtn = findViewById(R.id.anonymous_btn);

        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // turned back on right after; the agreement link gets the same pair.
        mPrivacyPolicyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyPolicyTv.getPaint().setAntiAlias(true);
        mUerAgreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUerAgreementTv.getPaint().setAntiAlias(true);

        // Restores the consent choice saved under the same key that onClick writes when the
        // checkbox is tapped.
        checkBox.setChecked(SPUtil.getBoolean("check_box_privacy"));
        // hide each login button whose login type is not allowed
        if (!LoginControl.getInstance().isCanLogin("3")) {
            // Uses GONE rather than INVISIBLE, so a hidden button leaves no gap in the layout.
            mGoogleBtn.setVisibility(View.GONE);
        }
        if (!LoginControl.getInstance().isCanLogin("2")) {
            mFacebookBtn.setVisibility(View.GONE);
        }
        if (!LoginControl.getInstance().isCanLogin("6")) {
            mLoginBtn.setVisibility(View.GONE);
        }
        if (!LoginControl.getInstance().isCanLogin("7")) {
            mAppleBtn.setVisibility(View.GONE);
        }
        if (!LoginControl.getInstance().isCanLogin("5")) {
            mAnonymousBtn.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mPrivacyPolicyTv.setOnClickListener(this);
        mUerAgreementTv.setOnClickListener(this);
        mGoogleBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mAppleBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);
        mAnonymousBtn.setOnClickListener(this);
        // The checkbox click listener runs after CompoundButton has toggled, so onClick reads the
        // new state.
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every sign-in branch follows one pattern: without consent the dialog stays open with a
        // warning; with consent it is dismissed first and only then is the login started.
        if (v.getId() == R.id.facebook_btn) {
            if (checkPrivacy()) {
                dismiss();
                FaceBookLogin.getInstance().loginFacebook(activity);
            }
        } else if (v.getId() == R.id.google_btn) {
            if (checkPrivacy()) {
                dismiss();
                GoogleLogin.getInstance().loginGoogle(activity);
            }
        } else if (v.getId() == R.id.account_btn) {
            if (checkPrivacy()) {
                dismiss();
                activity.startActivity(new Intent(activity, LoginAndRegActivity.class));
            }
        } else if (v.getId() == R.id.anonymous_btn) {
            if (checkPrivacy()) {
                dismiss();
                // The guest token held in BaseInfo is passed on unchanged to the custom-token
                // sign-in.
                String jwt_token = BaseInfo.getInstance().getGuest_jwt_token();
                AnonymousLogin.getInstance().signInWithCustomToken(jwt_token);
            }
        } else if (v.getId() == R.id.apple_btn) {
            if (checkPrivacy()) {
                dismiss();
                // Whatever SPUtil returns for this key is handed to AppleLogin unchanged.
                String loginURL = SPUtil.getString("apple_login_url");
                AppleLogin.getInstance().signIn(activity, loginURL);
            }
        } else if (v.getId() == R.id.fun_user_agreement) {
            // The agreement links need no consent and open over this dialog without closing it.
            new RegisterAgreementDialog(activity, Constants.AGREEMENT).show();
        } else if (v.getId() == R.id.fun_privacy_policy) {
            new RegisterAgreementDialog(activity, Constants.POLICY).show();
        } else if (v.getId() == R.id.checkbox) {
            // Saves the just-toggled state, so the next LoginDialog opens with the same choice.
            SPUtil.share("check_box_privacy", checkBox.isChecked());
        }
    }

    /**
     * Returns true when consent is ticked; otherwise it plays checkbox_shake on snakeLayout, shows
     * the agree-to-agreement toast and returns false, so the caller neither dismisses nor logs in.
     */
    private boolean checkPrivacy() {
        if (!checkBox.isChecked()) {
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.checkbox_shake);
            snakeLayout.startAnimation(shake);
            ToastUtils.toastShow(activity, R.string.fun_agree_register_agreement);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }
}
