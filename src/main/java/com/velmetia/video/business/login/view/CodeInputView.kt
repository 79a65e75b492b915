/*
 * Six equal-width numeric fields in a horizontal row act together as one verification-code input.
 * Each field's TextWatcher moves focus forward after a digit is entered and trims extra typed
 * digits to one. It also spreads a pasted code of six or more characters across all the fields.
 * Once every field holds exactly one character, the characters are joined and passed to the
 * callback set with setOnCodeCallBack. Each field's key listener makes delete at the start of a
 * field clear that field or step back to the previous one.
 */
package com.velmetia.video.business.login.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.velmetia.video.R
import com.velmetia.video.utils.dp2Px

class CodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val editArray = arrayOfNulls<EditText>(6)
    private var onCodeCallBack: ((String?) -> Unit)? = null

    init {
        orientation = HORIZONTAL

        for (i in editArray.indices) {
            val editText = EditText(context)
            editArray[i] = editText
            // Zero width with weight 1 gives every field the same share of the row.
            val layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)

            editText.setBackgroundResource((R.drawable.bg_login_code_input))
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            editText.setTextColor(ContextCompat.getColor(context, R.color.c_333333))
            editText.setPadding(0, 0, 0, 0)
            editText.gravity = Gravity.CENTER
            // Seven characters let a field briefly hold a pasted six-digit code plus the digit
            // already in it, so afterTextChanged can spread the code out.
            editText.filters = arrayOf<InputFilter>(LengthFilter(7))
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            if (i < editArray.size - 1) {
                layoutParams.rightMargin = dp2Px(5f)
            }
            layoutParams.weight = 1f
            addView(editText, layoutParams)
        }

        val size = editArray.size

        editArray.forEachIndexed { index, editText ->
            editText!!.addTextChangedListener(object : TextWatcher {
                // Holds what onTextChanged saw inserted, for afterTextChanged to act on; each
                // field's watcher has its own.
                var code: String = ""

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Picks the inserted text: with six or more characters the whole insert (a
                    // paste), with two to five only its first character (a digit typed into a
                    // filled field), otherwise nothing. Example: typing 5 after 3 gives s = "35",
                    // start 1, count 1, so code = "5".
                    code =
                            if (s.length >= 6) {
                                s.toString().substring(start, start + count)
                            } else if (s.length >= 2) {
                                s.toString().substring(start, start + Math.min(1, count))
                            } else {
                                ""
                            }
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        // Focus moves on after any non-empty change; the last field has no next
                        // field, so its cursor goes to the end instead.
                        if (index < size - 1) {
                            editArray.get(index + 1)?.requestFocus()
                        } else {
                            editArray.get(index)?.setSelection(editArray.get(index)?.text?.toString()?.length ?: 0)
                        }
                        // The code is complete when every field holds exactly one digit; focus and
                        // cursor go to the end of the last field before the callback gets the
                        // joined characters.
                        if (checkAllCodeIsFillIn()) {
                            editArray.get(size - 1)?.requestFocus()
                            editArray.get(size - 1)?.setSelection(editArray.get(size - 1)?.text?.toString()?.length ?: 0)
                            onCodeCallBack?.invoke(getCode())
                        } else {
                            // Local copy: clearing the fields below re-enters onTextChanged and resets this.code
                            val code = this.code
                            if (code.length >= 6) {
                                // A whole code was pasted: spread it over all fields
                                for (mEdit in editArray) {
                                    mEdit?.setText("")
                                }
                                var length = 0
                                for (mEdit in editArray) {
                                    // Each setText re-enters the watchers, and the sixth one
                                    // completes the code and fires the callback; characters beyond
                                    // the sixth are dropped.
                                    mEdit?.setText(code[length++].toString())
                                }
                            } else if (code.isNotEmpty()) {
                                // Replaces a two-character field with just the new digit; the
                                // nested setText runs this watcher again with one character, which
                                // moves focus on and may complete the code.
                                editText.setText(code.substring(0, 1))
                            }
                        }
                    }
                }
            })
            editText?.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Acts only on key down with the cursor at the start, so a delete inside a
                        // field's text keeps the default behaviour.
                        if (event?.action == KeyEvent.ACTION_DOWN && editText?.selectionStart == 0) {
                            if (editText?.text?.isNotEmpty() == true) {
                                editText?.setText("")
                                return true
                            }
                            // An empty field steps back: the previous field is cleared and
                            // focused, so one press removes the last entered digit. On the first
                            // field the key is left unhandled.
                            if (index > 0) {
                                editArray[index - 1]?.also {
                                    if (it.text?.isNotEmpty() == true) {
                                        it.setText("")
                                    }
                                    it.requestFocus()
                                    it.setSelection(it?.text?.toString()?.length ?: 0)
                                }
                                return true
                            }
                        }
                    }
                    return false
                }
            }
            )
        }
    }

    fun enable(enable: Boolean) {
        editArray.forEach {
            it?.isEnabled = enable
        }
        requestFocus()
    }

    /**
     * Fails on any empty field, or on any field holding more than one character, as happens
     * mid-paste.
     */
    private fun checkAllCodeIsFillIn(): Boolean {
        for (editText in editArray) {
            val s = editText?.text?.toString()
            if (TextUtils.isEmpty(s)) {
                return false
            }
            if (s?.length ?: 0 > 1) {
                return false
            }
        }
        return true
    }

    private fun getCode(): String {
        val builder = StringBuilder()
        editArray.forEach {
            builder.append(it?.text?.toString())
        }
        return builder.toString()
    }

    fun getOnCodeCallBack(): ((String?) -> Unit)? {
        return onCodeCallBack
    }

    fun setOnCodeCallBack(callback: ((String?) -> Unit)?) {
        this.onCodeCallBack = callback
    }

    /**
     * Each setText("") reaches afterTextChanged with empty text, which does nothing, so clearing
     * fires no callback and moves no focus; focus is then put on the first field.
     */
    fun clear() {
        for (editText in editArray) {
            editText?.setText("")
        }
        editArray[0]?.requestFocus()
    }
}
