/*
 * Callback with no arguments, for closing a tip.
 */
package com.calterio.feedback.lib.tipsview;

public interface CloseActionListener {
    void onClose();
}
