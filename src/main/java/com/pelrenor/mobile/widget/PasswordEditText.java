/*
 * A text field that masks its input as a password and tells a listener whether it holds any text,
 * so a screen can show or hide a reveal toggle. Every constructor calls init, which turns on
 * masking and registers the field as its own TextWatcher. From then on, afterTextChanged feeds the
 * listener. transformStatus switches between masked and plain text.
 */
package com.pelrenor.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 密码输入框：默认隐藏内容，有内容时通知显示"眼睛"按钮
 */
public class PasswordEditText extends AppCompatEditText implements TextWatcher {

    /**
     * Null until set, and afterTextChanged checks for that. setOnEyeVisibleListener calls the
     * listener at once, so it must not be given null.
     */
    private OnEyeVisibleListener onEyeVisibleListener;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Because the field registers itself, every edit reaches afterTextChanged, including a
        // setText call.
        addTextChangedListener(this);
    }

    /**
     * The listener is told at once whether the field holds text, then on every change.
     */
    public void setOnEyeVisibleListener(OnEyeVisibleListener onEyeVisibleListener) {
        this.onEyeVisibleListener = onEyeVisibleListener;
        onEyeVisibleListener.OnEyeVisible(!TextUtils.isEmpty(getText()));
    }

    /**
     * 显示或隐藏密码
     *
     * @param isShow true 显示明文
     */
    public void transformStatus(boolean isShow) {
        // HideReturnsTransformationMethod shows the text plainly and only hides carriage returns.
        setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // keep the cursor at the end after the text is redrawn
        setSelection(getText().length());
    }

    /**
     * Only the after-change callback is used; this method and onTextChanged are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (onEyeVisibleListener != null) {
            onEyeVisibleListener.OnEyeVisible(!TextUtils.isEmpty(s));
        }
    }

    public interface OnEyeVisibleListener {
        void OnEyeVisible(boolean isVisible);
    }
}
