/*
 * Rejects typed or pasted text that contains characters outside a fixed set of allowed ranges,
 * showing a toast and restoring the previous text. Every constructor installs one TextWatcher. Its
 * beforeTextChanged snapshots the text, its onTextChanged checks just the inserted slice, and the
 * resetText flag lets it skip the nested callbacks that its own setText triggers. The static
 * containsEmoji check can also be called on any string.
 */
package com.pelrenor.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelrenor.mobile.utils.ToastUtils;
import com.dorratia.ninefuncdk.R;

/**
 * 检查输入是否包含Emoji
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    /**
     * Context for the rejection toast.
     */
    private Context mContext;

    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initEditText();
    }

    /**
     * Set just before the watcher's own setText. The nested onTextChanged sees it, clears it and
     * skips the check, so the restored text is not rechecked.
     */
    private boolean resetText;

    /**
     * Text as it was before the latest change; used to undo a rejected insertion.
     */
    private String inputAfterText;

    private void initEditText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!resetText) {
                    // 这里用s.toString()而不直接用s
                    // 因为如果用s，
                    // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                    // inputAfterText也就改变了，那么表情过滤就失败了
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Single-char inserts are never checked. A character outside the basic plane
                    // takes two chars, so count is at least 2 for it.
                    if (count >= 2) {//表情符号的字符长度最小为2
                        // 获取新增的字符
                        if (s.length() < start + count) {
                            return;
                        }
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            resetText = true;
                            ToastUtils.toastShow(mContext, R.string.fun_emoji_tip);
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            setText(inputAfterText);
                            // Moves the cursor to the end of the restored text.
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检测是否包含emoji字符
     *
     * @param source 文本区字符内容
     * @return 如果包含emoji字符，返回true
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char that fails isEmojiCharacter, and false for an empty
        // string. For 'a' followed by a character outside the basic plane, 'a' (0x61) passes. The
        // next char is a surrogate in 0xD800–0xDFFF, which no range covers, so the result is true.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //发现emoji字符,直接返回
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是普通字符（非Emoji）
     *
     * @param codePoint 需要判断的字符
     * @return 是普通字符，返回true
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. Every other
        // char, including surrogates and control chars such as 0x01, makes this return false.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
