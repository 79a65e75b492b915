/*
 * Runs a phone-and-code login: loginByPhone records the entered details, sends the request and
 * keeps its subscription, and one lazily built callback receives the result. A success is acted on
 * only if neither onDestroy nor cancelLastLogin has run since the request. It is then passed to
 * UniLogin, merged into the model, saved as the last login and reported to the view. Errors reach
 * the view without that check.
 */
package com.velmetia.video.business.login.presenter

import com.velmetia.video.business.login.model.LastLoginInfoModel
import com.velmetia.video.business.login.view.LoginView
import com.velmetia.video.utils.sp.LastLoginInfoPrefUtils
import com.calterio.muskmelon.Muskmelon
import com.calterio.muskmelon.callback.SimpleCallBack
import com.calterio.muskmelon.exception.ApiException
import com.calterio.muskmelon.fenyubiz.login.UniLogin
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel
import com.calterio.muskmelon.fenyubiz.login.request.LoginRequest

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

class LoginPresenter(view: LoginView) {

    private val mViewRef = WeakReference(view)
    /**
     * Reused across attempts; loginByPhone clears it before filling it.
     */
    private val mLastLoginInfoModel = LastLoginInfoModel()

    private var loginDisposable: Disposable? = null
    private var isDestroyed: Boolean = false
    /**
     * Cleared by each new loginByPhone, so an earlier cancel does not suppress a later success.
     */
    private var isCanceled: Boolean = false

    private val loginCallback by lazy {
        object : SimpleCallBack<LoginAccountModel>() {
            override fun onError(e: ApiException) {
                mViewRef.get()?.onLoginError(e.code, e.message.toString(), e)
            }

            override fun onSuccess(result: LoginAccountModel?) {
                if (!isDestroyed && !isCanceled && result is LoginAccountModel) {
                    UniLogin.doLoginSuccess(result)
                    mLastLoginInfoModel.uid = result.uid
                    mLastLoginInfoModel.name = result.name
                    // If the result has an empty or null country code, the area code typed by the
                    // user stays in place.
                    if(result.countryCode?.isNotEmpty() == true) {
                        mLastLoginInfoModel.preCode = result.countryCode
                    }
                    mLastLoginInfoModel.account = result.phone

                    LastLoginInfoPrefUtils().setLastLoginInfo(mLastLoginInfoModel)
                    mViewRef.get()?.onLoginSuccess(result)
                }

            }
        }
    }

    fun loginByPhone(areaCode: String, phone: String, code: String) {
        mViewRef.get()?.onLoginStart()

        mLastLoginInfoModel.clear()

        mLastLoginInfoModel.loginType = LastLoginInfoModel.LOGIN_BY_MOBILE_CODE
        // For example, "+86" becomes "86", and with phone 12345 the account sent below is
        // "86:12345".
        mLastLoginInfoModel.preCode = areaCode.replace("+","")
        mLastLoginInfoModel.account = phone

        isCanceled = false
        var account = mLastLoginInfoModel.preCode + ":" + mLastLoginInfoModel.account
        loginDisposable = LoginRequest(account, code).login(loginCallback)
    }

    fun cancelLastLogin() {
        // Set first, so a success that arrives after cancellation is still ignored by the
        // callback.
        isCanceled = true
        loginDisposable?.let { Muskmelon.cancelSubscription(it) }
    }

    fun onDestroy() {
        isDestroyed = true
        loginDisposable?.let { Muskmelon.cancelSubscription(it) }
    }


}
