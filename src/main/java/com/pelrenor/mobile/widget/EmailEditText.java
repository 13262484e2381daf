/*
 * Adds a clear button to an email text field. The close_little icon appears as the right compound
 * drawable while the trimmed text is non-empty, and a finger lifted over that icon empties the
 * field. In init the view registers itself as its own touch listener and text watcher, so every
 * constructor gets the same behavior. Clearing the text runs afterTextChanged, which hides the
 * icon again.
 */
package com.pelrenor.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorratia.ninefuncdk.R;

public class EmailEditText extends AppCompatEditText implements View.OnTouchListener, TextWatcher {

    /**
     * Always this view; set in init.
     */
    private EmailEditText mEditText;

    // 删除图片
    private Drawable mClearDrawable;

    public EmailEditText(Context context) {
        super(context);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mEditText = this;
        mClearDrawable = getResources().getDrawable(R.drawable.close_little);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setOnTouchListener(this);
        this.addTextChangedListener(this);
    }

    /**
     * 显示或者隐藏删除Icon
     *
     * @param isShow 是否显示
     */
    public void setClearIconVisible(boolean isShow) {
        // Replaces only the right drawable and keeps the left, top and bottom ones.
        Drawable right = isShow ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Drawable drawable = getCompoundDrawables()[2];
        //如果没有图标
        if (drawable == null)
            return false;

        //只处理手指抬起
        if (event.getAction() != MotionEvent.ACTION_UP)
            return false;

        // A lift counts as a hit on the icon when x lies to the right of the width minus right
        // padding minus icon width. For example, with width 600, padding 20 and icon 40, any x
        // above 540 clears the text. Returning false lets the normal EditText touch handling still
        // run.
        if (event.getX() > getWidth() - getPaddingRight() - drawable.getIntrinsicWidth()) {
            mEditText.setText("");
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text hides the icon.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            setClearIconVisible(false);
        } else {
            setClearIconVisible(true);
        }
    }
}
