/*
 * Shows a row of single-character numeric boxes, four by default, that together take a code or
 * password. The constructor reads the count, masking and spacing from XML attributes, builds the
 * boxes, then attaches per-box listeners that know their index. Typing moves focus forward, and
 * delete clears a box or steps back. After each change, or a keyboard Go action, the callback gets
 * the joined code once every box is filled, or null otherwise. clear and setPassword set text and
 * so drive the same watchers.
 */
package com.velmetia.video.business.teenager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmetia.video.R;
import com.calterio.video.utils.DPIUtil;

import java.util.ArrayList;

/**
 * 密码输入框
 */
public class PasswordInputView extends LinearLayout {

    private int mCodeNum;//验证码数量
    private int mCodeSpacing;//验证码间距

    /**
     * When true the boxes use the numeric password variation, so the digits are masked.
     */
    private boolean mIsPassword;
    /**
     * Boxes in left-to-right order; each listener's index points into this list, and getCode joins
     * their text in this order.
     */
    private ArrayList<EditText> mEditArray;
    private CodeInputCallback mInputCallback;//回调监听

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Defaults when an attribute is missing: 4 boxes, masked input and 5dp between boxes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CodeInputView);
        mCodeNum = typedArray.getInt(R.styleable.CodeInputView_codeNum, 4);
        mIsPassword = typedArray.getBoolean(R.styleable.CodeInputView_isPassword, true);
        mCodeSpacing = typedArray.getDimensionPixelSize(R.styleable.CodeInputView_codeSpacing, DPIUtil.dip2px(5f));
        typedArray.recycle();
        // The boxes must exist before initListener walks mEditArray.
        initView(context);
        initListener();
    }

    public void setInputCallback(CodeInputCallback callback) {
        mInputCallback = callback;
    }

    private void initView(Context context) {
        mEditArray = new ArrayList<>(mCodeNum);
        for (int i = 0; i < mCodeNum; ++i) {
            EditText editText = new EditText(context);
            editText.setBackgroundResource(R.drawable.bg_password_edit);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            int inputType = InputType.TYPE_CLASS_NUMBER;
            if (mIsPassword) {
                inputType = inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            }
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);//设置键盘状态
            editText.setInputType(inputType);
            editText.setTextColor(Color.BLACK);
            editText.setGravity(Gravity.CENTER);
            // Each box holds at most one character, so a filled box has exactly one.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // setTextCursorDrawable exists only from API 29, so older devices keep the default
            // cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(ContextCompat.getDrawable(context, R.drawable.bg_password_cursor));
            }
            // Width 0 with weight 1 splits the row evenly; only boxes before the last get a right
            // margin, so spacing appears between boxes only.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            if (i < mCodeNum - 1) {
                layoutParams.rightMargin = mCodeSpacing;
            }
            layoutParams.weight = 1;
            mEditArray.add(editText);
            addView(editText, layoutParams);
        }
    }

    private void initListener() {
        for (int i = 0; i < mEditArray.size(); i++) {
            EditText editText = mEditArray.get(i);
            editText.addTextChangedListener(new ItemTextWatcher(i));
            editText.setOnKeyListener(new ItemOnKeyListener(i));
            editText.setOnEditorActionListener(new ItemEditorActionListener());
        }
    }

    /**
     * True only when no box is empty; with the one-character filter, every box then holds one
     * digit.
     */
    private boolean checkAllCodeIsFillIn() {
        for (EditText editText : mEditArray) {
            String code = editText.getText().toString();
            if (TextUtils.isEmpty(code) || code.length() > 1) {
                return false;
            }
        }
        return true;
    }

    private String getCode() {
        StringBuilder builder = new StringBuilder();
        for (EditText editText : mEditArray) {
            builder.append(editText.getText().toString());
        }
        return builder.toString();
    }

    /**
     * Each setText("") fires that box's watcher, so the callback receives null once per box before
     * focus returns to the first box.
     */
    public void clear() {
        for (EditText editText : mEditArray) {
            editText.setText("");
        }
        mEditArray.get(0).requestFocus();
    }

    /**
     * Input whose length differs from the box count is ignored, and that includes null or empty
     * input.
     */
    public void setPassword(String password) {
        int passwordLength = TextUtils.isEmpty(password) ? 0 : password.length();
        if (passwordLength != mCodeNum) {
            return;
        }
        // Each setText fires the watcher: for "1234" in four boxes, the first three calls report
        // null while moving focus forward. The fourth finds every box filled, clears focus and
        // reports "1234".
        for (int i = 0; i < mCodeNum; i++) {
            EditText editText = mEditArray.get(i);
            editText.setText(password.substring(i, i + 1));
        }
    }

    /**
     * Handles delete when the cursor sits at the start of the box; other keys fall through to the
     * EditText.
     */
    class ItemOnKeyListener implements OnKeyListener {

        private int mIndex;

        public ItemOnKeyListener(int index) {
            mIndex = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            EditText editText = mEditArray.get(mIndex);
            // Only the key-down of delete is handled, so one press acts once. With the cursor
            // after the digit, the EditText deletes it itself and the watcher reacts.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && editText.getSelectionStart() == 0) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    editText.setText("");
                    return true;
                }
                // An empty box steps back: the previous box is cleared and takes focus, so one
                // press removes the last digit typed. The first box has no previous box and
                // returns false.
                if (mIndex > 0) {
                    EditText preEditText = mEditArray.get(mIndex - 1);
                    if (!TextUtils.isEmpty(preEditText.getText())) {
                        preEditText.setText("");
                    }
                    preEditText.requestFocus();
                    return true;
                }
            }
            return false;
        }
    }

    class ItemTextWatcher implements TextWatcher {

        private int mIndex;

        public ItemTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int totalSize = mEditArray.size() - 1;
            // Clearing a box also fires this watcher: focus stays, and the now incomplete code is
            // reported (null), so the screen does not keep a code the boxes no longer show.
            if (TextUtils.isEmpty(s)) {
                if (mInputCallback != null) {
                    mInputCallback.onInputFinish(null, false);
                }
                return;
            }
            // A filled box hands focus to the next one; the last box has no next box.
            if (mIndex < totalSize) {
                EditText editText = mEditArray.get(mIndex + 1);
                editText.requestFocus();
            }
            String code = null;
            // Complete input drops focus from the last box and reports the joined code. Incomplete
            // input reports null. Both pass false, because typing and not Go triggered the call.
            if (checkAllCodeIsFillIn()) {
                EditText lastEditText = mEditArray.get(totalSize);
                if (lastEditText != null) {
                    lastEditText.clearFocus();
                }
                code = getCode();
            }
            if (mInputCallback != null) {
                mInputCallback.onInputFinish(code, false);
            }
        }
    }

    /**
     * Lets the keyboard's Go key submit. It reports the same code-or-null as the watcher, but with
     * true, and returns true so the action counts as handled.
     */
    class ItemEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                int totalSize = mEditArray.size() - 1;
                String code = null;
                if (checkAllCodeIsFillIn()) {
                    EditText lastEditText = mEditArray.get(totalSize);
                    if (lastEditText != null) {
                        lastEditText.clearFocus();
                    }
                    code = getCode();
                }
                if (mInputCallback != null) {
                    mInputCallback.onInputFinish(code, true);
                }
                return true;
            }
            return false;
        }
    }

    public interface CodeInputCallback {
        /**
         * @param content              输入结果，输入不完整时为 null
         * @param activityImeOptionsGo 是否由键盘 Go 动作触发
         */
        void onInputFinish(String content, boolean activityImeOptionsGo);
    }
}
