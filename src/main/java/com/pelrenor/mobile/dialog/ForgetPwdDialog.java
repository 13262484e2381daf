/*
 * Runs a password reset by email code. The get-code button validates the address, starts a
 * 60-second countdown on itself, disables itself and asks LoginControl to send a code. The confirm
 * button validates the address, code and both passwords, then asks LoginControl to reset. Both
 * requests report to this dialog as HttpCallBack, and onResponse and onFailure route them by
 * request type to emailCodeResult or reSetPwdResult. The countdown is shared state that dismiss,
 * onDetachedFromWindow and a rejected code request all cancel.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenor.mobile.activity.LoginAndRegActivity;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.CommenHttpResult;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.LoginControl;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.StringUtils;
import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

import java.lang.ref.WeakReference;

public class ForgetPwdDialog extends Dialog implements View.OnClickListener, HttpCallBack {

	private Activity mContext;
	private ImageView mHeadClose, mHeadBack;
	private TextView mTitle;
	private EditText mEmailEdit , mCodeEdit, mPwdEdit, mPwdAgainEdit;
	private TextView mCodeBtn;
	private Button mConfirmBtn;

	/**
	 * Weak handle on the code button, which the countdown callbacks update.
	 */
	private WeakReference<TextView> mWeakText;

	public ForgetPwdDialog(Activity context) {
		super(context, R.style.fun_LoginDialog_red);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.fun_forgetpwd);
		initView();
		initListener();
	}

	private void initView() {
		mHeadClose = findViewById(R.id.head_close);
		mHeadBack = findViewById(R.id.head_back);
		mTitle = findViewById(R.id.title);
		mEmailEdit = findViewById(R.id.edit_email);
		mCodeEdit = findViewById(R.id.edit_email_code);
		mPwdEdit = findViewById(R.id.edit_email_pwd);
		mPwdAgainEdit = findViewById(R.id.edit_email_pwd_again);
		mCodeBtn = findViewById(R.id.fun_get_email_code);
		mConfirmBtn = findViewById(R.id.fun_ok);

		// Only the back arrow is visible, so the way out is head_back, which also reopens the
		// login activity.
		mHeadClose.setVisibility(View.GONE);

		mWeakText = new WeakReference<>(mCodeBtn);

		// Each call moves focus, so the last field, the repeated password, ends up focused.
		setFocus(mEmailEdit);
		setFocus(mCodeEdit);
		setFocus(mPwdEdit);
		setFocus(mPwdAgainEdit);
	}

	private void initListener() {
		mCodeBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mHeadBack.setOnClickListener(this);
	}

	private void setFocus(View editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.requestFocusFromTouch();
	}
		
	@Override
	public void onClick(View v) {
		// Checks only the email here; reSetPwd repeats that check and then validates the other
		// fields.
		if (v.getId() == R.id.fun_ok) {
			String email = mEmailEdit.getText().toString().trim();
			if(TextUtils.isEmpty(email)) {
				ToastUtils.toastShow(mContext, R.string.fun_email_not_null);
			} else if(!StringUtils.isEmailLegal(email)) {
				ToastUtils.toastShow(mContext, R.string.fun_email_format_error);
			} else {
				reSetPwd();
			}
		} else if (v.getId() == R.id.head_back) {
			dismiss();
			mContext.startActivity(new Intent(mContext, LoginAndRegActivity.class));
		} else if (v.getId() == R.id.head_close) {
			dismiss();
		} else if(v.getId() == R.id.fun_get_email_code) {
			String emailAddres = mEmailEdit.getText().toString().trim();
			if(checkEmail(emailAddres)) {
				// The countdown starts and the button turns dark and disabled before the request
				// is sent. emailCodeResult restores the button early when the server answers with
				// a ret other than 1.
				timer.start();
				mCodeBtn.setEnabled(false);
				mCodeBtn.setBackground(mContext.getDrawable(R.drawable.fun_btn_dark_black_selector));
				LoginControl.getInstance().getEmailCode(emailAddres,this);
			}
		}
	}

	/**
	 * Stops the countdown so it does not keep updating the button after the dialog closes.
	 */
	@Override
	public void dismiss() {
		if(timer != null) {
			timer.cancel();
		}
		super.dismiss();
	}

	/**
	 * Checks email, code, password, repeated password, then equality, in that order. It stops at
	 * the first failure with that check's own toast, so each tap shows at most one message.
	 */
	private void reSetPwd() {
		String emailAddres = mEmailEdit.getText().toString();
		String code = mCodeEdit.getText().toString();
		String password = mPwdEdit.getText().toString();
		String passwordAgain = mPwdAgainEdit.getText().toString();
		if(!checkEmail(emailAddres)) {
			return;
		}
		if(TextUtils.isEmpty(code)) {
			ToastUtils.toastShow(mContext, R.string.fun_email_code_input_hint);
			return;
		}
		if(!checkPwd(password, 0)) {
			return;
		}
		if(!checkPwd(passwordAgain, 1)) {
			return;
		}
		if(!password.equals(passwordAgain)) {
			ToastUtils.toastShow(mContext, R.string.fun_forgetpwd_pwd_not_same);
			return;
		}
		LoginControl.getInstance().reSetPwd(emailAddres, code, password, passwordAgain,this);
	}

	private boolean checkEmail(String emailAddres) {
		boolean checkEnable = false;
		if(TextUtils.isEmpty(emailAddres)) {
			ToastUtils.toastShow(mContext, R.string.fun_email_not_null);
		} else if(!StringUtils.isEmailLegal(emailAddres.trim())) {
			ToastUtils.toastShow(mContext, R.string.fun_email_format_error);
		} else {
			checkEnable = true;
		}
		return checkEnable;
	}

	/**
	 * Accepts 6 to 25 characters inclusive. Type 0 selects the messages for the new password and 1
	 * those for the confirmation; a 5-character confirmation gets the confirmation too-short
	 * toast, and 26 characters gets a too-long toast.
	 */
	private boolean checkPwd(String pwd, int type) {
		boolean checkEnable = false;
		if(TextUtils.isEmpty(pwd)) {
			ToastUtils.toastShow(mContext, type == 0 ? R.string.fun_password_null : R.string.fun_forgetpwd_confirm_pwd_not_null);
		} else if(pwd.length() < 6) {
			ToastUtils.toastShow(mContext, type == 0 ? R.string.fun_new_pwd_not_smaller_six : R.string.fun_forgetpwd_confirm_pwd_not_smaller_six);
		} else if(pwd.length() > 25) {
			ToastUtils.toastShow(mContext, type == 0 ? R.string.fun_old_pwd_not_bigger_twenty_five : R.string.fun_confirm_pwd_not_bigger_twenty_five);
		} else {
			checkEnable = true;
		}
		return checkEnable;
	}
	
	/**
	 * Also stops the countdown when the window is detached without a dismiss call.
	 */
	@Override
	public void onDetachedFromWindow() {
		if(timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Runs for 60 seconds, ticking each second, and the button shows whole seconds left, e.g.
	 * 42700 ms shows "42". onFinish re-enables the button with its original label and background.
	 */
	CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mWeakText.get().setText(millisUntilFinished / 1000 + "");
		}
		@Override
		public void onFinish() {
			mWeakText.get().setEnabled(true);
			mWeakText.get().setText(R.string.fun_get_email_code);
			mWeakText.get().setBackground(mContext.getDrawable(R.drawable.fun_btn_login_selector));
		}
	};

	/**
	 * Both request types deliver a CommenHttpResult, cast before routing.
	 */
	@Override
	public void onResponse(int type, Object o) {
		switch (type) {
			case Constants.EMAIL_CODE:
				emailCodeResult((CommenHttpResult) o);
				break;
			case Constants.FORGET_PASSWORD:
				reSetPwdResult((CommenHttpResult) o);
				break;
		}
	}

	/**
	 * Failures pass null. For a code request that does nothing, so the countdown keeps running;
	 * for a reset it shows the generic HTTP error toast.
	 */
	@Override
	public void onFailure(int type, String msg) {
		switch (type) {
			case Constants.EMAIL_CODE:
				emailCodeResult(null);
				break;
			case Constants.FORGET_PASSWORD:
				reSetPwdResult(null);
				break;
		}
	}

	/**
	 * Shows the server message whatever ret is. Any ret other than 1 stops the countdown and
	 * restores the button at once, so the user can ask again.
	 */
	private void emailCodeResult(CommenHttpResult result) {
		if(result != null) {
			LogUtil.i("codeResult : " + result.toString());
			try {
				ToastUtils.toastShow(mContext,result.getMsg());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result.getRet() != 1) {
				if(timer != null) {
					timer.cancel();
				}
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText(R.string.fun_get_email_code);
				mCodeBtn.setBackground(mContext.getDrawable(R.drawable.fun_btn_login_selector));
			}
		}
	}

	/**
	 * A ret of 1 closes the dialog; the toast goes through the activity FunSDK holds rather than
	 * through mContext.
	 */
	private void reSetPwdResult(CommenHttpResult result) {
		if(result != null) {
			LogUtil.i("reSetPwdResult : " + result.toString());
			try {
				ToastUtils.toastShow(FunSDK.getInstance().getActivity(),result.getMsg());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result.getRet() == 1) {
				dismiss();
			}
		} else {
			ToastUtils.toastShow(FunSDK.getInstance().getActivity(), R.string.fun_http_error);
		}
	}
}
