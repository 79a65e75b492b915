/*
 * Single-method callback; MfwFloatTipView implements it to close itself.
 */
package com.calterio.feedback.lib.tipsview;

public interface OnFinishCallback {
    void onFinish();
}
