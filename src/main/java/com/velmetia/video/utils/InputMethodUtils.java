/*
 * Shows, hides and queries the soft keyboard through InputMethodManager. Each method swallows any
 * exception, so a bad context or view never throws, and the boolean methods return false in that
 * case. The show and hide methods act only when the manager is non-null and reports itself active.
 */
package com.velmetia.video.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    /**
     * 显示软键盘
     */
    public static void showInputMethod(Context mContext, View mEdittext) {
        try {
            // The keyboard is requested only if the view actually takes focus, so a view that
            // cannot be focused gets no keyboard.
            if (mEdittext.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.showSoftInput(mEdittext, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏软键盘
     */
    @Deprecated
    public static void hideInputMethod(Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                // toggleSoftInput switches the keyboard's current state instead of only hiding it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示软键盘
     */
    public static void showInputMethod(Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏软键盘
     *
     * @return true：软键盘被成功隐藏； false：软键盘未被隐藏
     */
    public static boolean hideInputMethod(Context context, View view) {
        try {
            // Only an EditText that is attached to a window (non-null token) is handled. Any other
            // view returns false without a call.
            if ((view instanceof EditText) && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断输入法是否处于显示状态
     *
     * @return true：处于显示状态； false：输入法成处于隐藏状态
     */
    public static boolean isImeShow(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The result is InputMethodManager.isActive(), which tells whether any view is
            // currently active for the input method. A null manager throws here, and that is
            // caught as false.
            return imm.isActive();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断输入法是否处于显示状态
     *
     * @param rootView 作为参照的根View
     * @return true：处于显示状态； false：输入法成处于隐藏状态
     */
    public static boolean isImeShow(Context context, View rootView) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // This is the same check narrowed to rootView: it is true only when that view is
            // active for the input method.
            return imm.isActive(rootView);
        } catch (Exception e) {
        }
        return false;
    }

}
