/*
 * Wraps InputMethodManager calls to show, hide and query the soft keyboard, fetching the manager
 * from the given context each time. The show and hide methods act only when the manager is
 * non-null and reports active. Every method swallows exceptions, so a failure shows up as no
 * action or a false result.
 */
package com.calterio.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calterio.log.MfwLog;

public class InputMethodUtils {

    /**
     * Shows the keyboard for view only if view accepted focus; with debug logging on, the log line
     * itself calls requestFocus once more.
     */
    public static void showInputMethod(Context context, View view) {
        try {
            if (MfwLog.ALLOW_DEBUG) {
                MfwLog.d("InputMethodUtils", "showInputMethod view.requestFocus==" + view.requestFocus());
            }
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
	@Deprecated
    public static void hideInputMethod(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Also a toggle, so a keyboard that is already showing would be hidden.
     */
    public static void showInputMethod(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides only for an EditText attached to a window and returns what hideSoftInputFromWindow
     * reports. Returns false for any other view, a detached view, an inactive manager or an
     * exception.
     */
    public static boolean hideInputMethod(Context context, View anchorView) {
        boolean ret = false;
        try {
            if (anchorView instanceof EditText) {
                if (anchorView.getWindowToken() == null) {
                    return ret;
                }
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    if (imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0)) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * isActive() reports whether any view is active for the input method, which need not mean the
     * keyboard is visible; a null manager ends in the catch and gives false.
     */
    public static boolean isImeShow(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.isActive();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isImeShow(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.isActive(view);
        } catch (Exception e) {
        }
        return false;
    }
}
