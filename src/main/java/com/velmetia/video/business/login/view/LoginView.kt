/*
 * Callbacks a login screen implements for login start, success, and separate failure outcomes:
 * unbound account, general error, forbidden and unsafe.
 */
package com.velmetia.video.business.login.view

import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel

interface LoginView {
    fun onLoginStart()
    fun onLoginSuccess(accountModel: LoginAccountModel)
    fun onLoginErrorForUnbind(key: Int, accountModel: LoginAccountModel?)
    fun onLoginError(key: Int, message: String, error: Throwable?)
    fun onLoginForbidden(key: Int)
    fun onLoginErrorForUnsafe(key: Int)
}
