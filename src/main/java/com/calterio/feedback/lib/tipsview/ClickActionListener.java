/*
 * Callback with no arguments, run when a tip card is tapped.
 */
package com.calterio.feedback.lib.tipsview;

public interface ClickActionListener {
    void onAction();
}
