/*
 * Callback contract for the outcome of a login: success or cancellation.
 */
package com.velmetia.video.business.login.interfaces;

public interface ILoginActionObserver {

    /**
     * 登录成功
     */
    void onSuccess();

    /**
     * 登录取消
     */
    void onCancel();
}
