/*
 * Callback that UniLogin notifies after a successful login and after a local logout.
 */
package com.calterio.muskmelon.fenyubiz.login;

public interface OnLoginActionListener {
    void onLogin();

    void onLogout();
}
