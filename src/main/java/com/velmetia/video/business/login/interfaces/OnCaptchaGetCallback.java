/*
 * Listener that CaptchaGet calls when a verification-code request starts, succeeds with a Boolean,
 * or fails.
 */
package com.velmetia.video.business.login.interfaces;

import com.calterio.muskmelon.exception.ApiException;

/**
 * 验证码获取回调
 */
public interface OnCaptchaGetCallback {
    public void onCaptchaGetStart();
    public void onCaptchaGetSuccess(Boolean result);
    public void onCaptchaGetError(ApiException e);
}
