/*
 * Runs a phone-number login screen with two panels: one for entering the phone number and one for
 * entering the verification code. As digits are typed, they are checked against the selected area
 * code to enable submit. Submit only passes a protocol source to the host's showProtocolListener.
 * doGetVerifyCode checks the number and asks CaptchaGet for a code; its start, success and error
 * callbacks drive the spinners and a CountDownPresenter, and a successful send swaps to the code
 * panel. A complete code goes to a lazily built LoginPresenter, whose callbacks either clear the
 * code or finish the activity.
 */
package com.velmetia.video.business.login.fragment

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.velmetia.video.R
import com.velmetia.video.base.VelmeTiaBaseFragment
import com.velmetia.video.business.city.CityChooseActivity
import com.velmetia.video.business.city.CityChooseConstant
import com.velmetia.video.business.login.CaptchaGet
import com.velmetia.video.business.login.interfaces.IShowProtocolListener
import com.velmetia.video.business.login.interfaces.LoginSourceType
import com.velmetia.video.business.login.interfaces.OnCaptchaGetCallback
import com.velmetia.video.business.login.model.LastLoginInfoModel
import com.velmetia.video.business.login.presenter.CountDownPresenter
import com.velmetia.video.business.login.presenter.LoginPresenter
import com.velmetia.video.business.login.view.CodeInputView
import com.velmetia.video.business.login.view.CountDownView
import com.velmetia.video.business.login.view.LoginView
import com.velmetia.video.jump.RouterExtraKey
import com.velmetia.video.utils.LoginObserverManager
import com.velmetia.video.utils.toast
import com.velmetia.video.utils.toast.MfwToast
import com.calterio.muskmelon.exception.ApiException
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel
import com.calterio.video.utils.StringUtils
import com.calterio.web.image.WebImageView

class LoginPhoneFragment : VelmeTiaBaseFragment(), CountDownView, LoginView, View.OnClickListener, OnCaptchaGetCallback,
    IShowProtocolListener {

    var mLastLoginInfoModel: LastLoginInfoModel? = null

    /**
     * Digits of the selected area code, stored without the plus sign; "86" switches on exact
     * 11-digit checking and "00" marks the other-countries choice.
     */
    var mAreaCode = "86"
    var mInputPhoneStr = ""

    /**
     * Host hook told whenever showCodeLayout switches panels, with true when the code panel
     * becomes visible.
     */
    var codeInPutLayoutShow: ((Boolean) -> Unit)? = null

    var showProtocolListener: ((String) -> Unit)? = null
    /**
     * Set in onViewCreated; initPhone and showCodeLayout only touch views once it is true.
     */
    private var isViewCreated = false

    private var mCountDownPresenter: CountDownPresenter? = null
    private var mLoginPresenter: LoginPresenter? = null

    /**
     * Phone and area code of the last code request. getVerifyCode compares against them to avoid
     * sending a second code while the countdown is still running.
     */
    private var lastCodeGetPhone = ""
    private var lastAreaCode = "86"
    private var lastCaptchaCode = ""

    /**
     * False while a code request started from the phone panel is in flight; onClick then ignores
     * area-code picking, clearing and submit.
     */
    private var phoneInputEnable: Boolean = true

    // The views of fragment_user_login_phone, looked up by id in this fragment's view.
    private val rootLayout get() = requireView().findViewById<View>(R.id.rootLayout)!!
    private val inputPhoneLayout get() = requireView().findViewById<View>(R.id.inputPhoneLayout)!!
    private val llAreaCode get() = requireView().findViewById<View>(R.id.llAreaCode)!!
    private val tvAreaCode get() = requireView().findViewById<TextView>(R.id.tvAreaCode)!!
    private val etAccount get() = requireView().findViewById<EditText>(R.id.etAccount)!!
    private val btnClean get() = requireView().findViewById<View>(R.id.btnClean)!!
    private val submitLayout get() = requireView().findViewById<View>(R.id.submitLayout)!!
    private val submitText get() = requireView().findViewById<TextView>(R.id.submitText)!!
    private val submitLoadingView get() = requireView().findViewById<WebImageView>(R.id.submitLoadingView)!!
    private val inputCodeLayout get() = getView()?.findViewById<View>(R.id.inputCodeLayout)
    private val tvCodePhone get() = requireView().findViewById<TextView>(R.id.tvCodePhone)!!
    private val inputCodeView get() = requireView().findViewById<CodeInputView>(R.id.inputCodeView)!!
    private val tvResend get() = requireView().findViewById<TextView>(R.id.tvResend)!!
    private val ivLoginLoadingView get() = requireView().findViewById<WebImageView>(R.id.ivLoginLoadingView)!!

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_login_phone
    }

    override fun init() {

    }
    // Order matters: loading is stopped while the phone panel is still visible, so the submit
    // spinner is hidden and phone input unlocked before showCodeLayout swaps panels; a false reply
    // stops it too, and leaves the phone panel usable.
    override fun onCaptchaGetSuccess(isSuccess: Boolean) {
        stopCodeGetLoading()
        if (!isSuccess) return
        mCountDownPresenter?.startCutDown()
        stopLoginLoading()
        showCodeLayout(true)
        MfwToast.show("验证码已发送，请注意查收！")
        lastCodeGetPhone = etAccount.text.toString()
        tvCodePhone.text = lastCodeGetPhone
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        initView()
    }

    private fun initView() {
        // Submit starts disabled; enableSubmitLayout turns it on once the typed length fits the
        // area code.
        submitLayout.isEnabled = false
        submitText.isEnabled = false
        submitLoadingView.setImageResource(R.drawable.loading_login_black, null)
        ivLoginLoadingView.setImageResource(R.drawable.loading_login_white, null)
        rootLayout.setOnClickListener(this)
        submitLayout.setOnClickListener(this)
        llAreaCode.setOnClickListener(this)
        btnClean.setOnClickListener(this)
        tvResend.setOnClickListener(this)
        // A null code from the code view is ignored; any other value starts a login immediately.
        inputCodeView.setOnCodeCallBack {
            if (it == null) return@setOnCodeCallBack
            login(it)
            lastCaptchaCode = it
        }
        etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                mInputPhoneStr = s.toString()
                enableSubmitLayout(mInputPhoneStr)
                showUserHeaderOrDeleteBtn()
            }

        })
        etAccount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                showUserHeaderOrDeleteBtn()
            }

        }
        // Applies the current area code and phone to the views; setText here also fires
        // afterTextChanged above.
        initPhone(mAreaCode, mInputPhoneStr)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            etAccount.requestFocus()
            etAccount.setSelection(etAccount.text.length)
        }
    }

    private fun enableSubmitLayout(phone: String) {
        // Example: with area "86", "1381234567" (10 digits) keeps submit off and adding one digit
        // turns it on; with area "44", any 4 or more characters are enough.
        val isCorrect = if (isChinesePhone()) phone.length == 11 else phone.length >= 4
        submitLayout.isEnabled = isCorrect
        submitText.isEnabled = isCorrect
    }

    private fun initPhone(areaCode: String, inputPhone: String) {
        mAreaCode = areaCode
        mInputPhoneStr = inputPhone
        // Before the view exists only the fields are stored; initView calls this again later to
        // apply them.
        if (isViewCreated) {
            tvAreaCode.text = "+" + mAreaCode
            etAccount.setText(mInputPhoneStr)
            enableSubmitLayout(inputPhone)
            setAccountHint()
            setEditInput()
        }
    }

    fun getLoginBtn(): View = submitLayout

    private fun setEditInput() {
        // An 11-character cap only for the Chinese area code; other codes get no practical limit.
        val filter = arrayOf<InputFilter>(InputFilter.LengthFilter(if (isChinesePhone()) 11 else Int.MAX_VALUE))
        etAccount.filters = filter
    }

    private fun setAccountHint() {
        etAccount.hint = if (mAreaCode == "00") {
            "国家代码+手机号"
        } else {
            "请输入手机号"
        }
    }

    /**
     * Public entry point: a Chinese number that fails StringUtils.isPhone shows a toast and sends
     * no request.
     */
    fun doGetVerifyCode() {
        if (!getVerifyPhone()) return
        getVerifyCode()
    }

    /**
     * Built on first use so repeated logins share one presenter, which onDestroyView and canBack
     * can reach.
     */
    private fun login(code: String) {
        if (mLoginPresenter == null) {
            mLoginPresenter = LoginPresenter(this)
        }
        // The area code is read from tvAreaCode, so it carries the leading "+" (for example
        // "+86").
        mLoginPresenter!!.loginByPhone(
            tvAreaCode.text.toString(),
            etAccount.text.toString(),
            code
        )
    }

    private fun phoneNumberCorrect(phone: String): Boolean {
        // Only numbers under area code "86" are validated here; any other area code is accepted as
        // typed.
        if (isChinesePhone() && !StringUtils.isPhone(phone)) {
            MfwToast.show("请输入有效手机号!")
            return false
        }
        return true
    }

    private fun isChinesePhone() = mAreaCode == "86"

    /**
     * The net result: the clear button shows only when the field has focus and is not empty.
     */
    private fun showUserHeaderOrDeleteBtn() {
        if (TextUtils.isEmpty(etAccount.text)) {
            btnClean.visibility = View.GONE
        } else {
            if (etAccount.isFocused) {
                btnClean.visibility = View.VISIBLE
            } else {
                btnClean.visibility = View.GONE
            }
        }
        if (etAccount.isFocused && etAccount.text.isNotEmpty()) {
            btnClean.visibility = View.VISIBLE
        } else {
            btnClean.visibility = View.GONE
        }
    }

    override fun enableCodeBtn(enable: Boolean) {
        tvResend.isEnabled = enable
    }

    override fun codeBtnText(status: Int, countDownText: String) {
        when (status) {
            CountDownView.STATUS_INIT -> {
                tvResend.text = "获取验证码"
            }

            CountDownView.STATUS_TRY_AGAIN -> {
                tvResend.text = "重新发送"
            }

            CountDownView.STATUS_SEND -> {
                tvResend.text = "重新发送($countDownText)"
            }
        }
    }

    override fun onLoginStart() {
        showLoginLoading()
    }

    /**
     * Used for code requests. If the code panel is already visible (a resend), the login spinner
     * is reused; otherwise phone input is locked and the submit spinner shown.
     */
    private fun showCodeGetLoading() {
        if (isCodeInputPannelShow()) {
            showLoginLoading()
        } else {
            phoneInputEnable = false
            submitLoadingView.visibility = View.VISIBLE
        }
    }

    private fun stopCodeGetLoading() {
        if (isCodeInputPannelShow()) {
            stopLoginLoading()
        } else {
            phoneInputEnable = true
            submitLoadingView.visibility = View.GONE
        }
    }

    /**
     * The spinner shown depends on the visible panel, and code entry is disabled in both cases so
     * that no second code can be submitted during a login.
     */
    private fun showLoginLoading() {
        if (isCodeInputPannelShow()) {
            ivLoginLoadingView.visibility = View.VISIBLE
        } else {
            submitLoadingView.visibility = View.VISIBLE

        }
        inputCodeView.isEnabled = false
    }

    private fun stopLoginLoading() {
        if (isCodeInputPannelShow()) {
            ivLoginLoadingView.visibility = View.GONE
        } else {
            submitLoadingView.visibility = View.GONE
        }
        inputCodeView.isEnabled = true
    }

    // The null check covers access to the view before creation or after it is destroyed.
    private fun isCodeInputPannelShow() = inputCodeLayout?.visibility == View.VISIBLE

    override fun onLoginSuccess(accountModel: LoginAccountModel) {
        stopLoginLoading()
        hideKeyboard()
        // A reply without a uid is handled as a failure with key -1, which clears the code and
        // shows the error toast.
        if (accountModel.uid == null) {
            onLoginError(-1, "登录失败", null)
            return
        }
        // Observers are notified before the host activity is closed.
        LoginObserverManager.getInstance().onLoginSuccess()
        if (activity != null) {
            activity!!.finish()
        }
    }

    /**
     * Returns the input method manager's result, or false when focus is not on an EditText or the
     * view has no window token.
     */
    private fun hideKeyboard(): Boolean {
        val view = activity.currentFocus
        if (view is EditText) {
            view.windowToken?.let {
                return (activity
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(
                        it,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
            }
        }
        return false
    }


    /**
     * Every login failure path stops the spinner and empties the code field so the user can type a
     * new code; only this one shows a toast.
     */
    override fun onLoginError(key: Int, message: String, error: Throwable?) {
        stopLoginLoading()
        inputCodeView.clear()
        toast(error, message)
    }

    override fun onLoginErrorForUnsafe(key: Int) {
        stopLoginLoading()
        inputCodeView.clear()
    }

    override fun onLoginErrorForUnbind(key: Int, accountModel: LoginAccountModel?) {
        inputCodeView.clear()
        stopLoginLoading()
    }

    override fun onLoginForbidden(key: Int) {
        stopLoginLoading()
        inputCodeView.clear()
    }

    override fun onClick(v: View?) {

        // The view getters run a fresh lookup by id, and the clicked view is compared against each
        // result.
        when (v) {
            rootLayout -> {
                hideKeyboard()
            }

            llAreaCode -> {
                if (phoneInputEnable) {
                    val intent = Intent()
                    intent.setClass(activity, CityChooseActivity::class.java)
                    intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_EXTRA_NAME_SEARCHTIP, "搜索国家/地区或拼音")
                    startActivityForResult(intent, CityChooseConstant.ACTIVITY_RESULT_COUNTRY_CODE)
                }
            }

            btnClean -> {
                if (phoneInputEnable) {
                    etAccount.setText("")
                }
            }

            tvResend -> {
                getVerifyCode()
            }

            submitLayout -> {
                // Submit does not request a code itself; it only asks the host, through
                // showProtocolListener, to handle the captcha login source.
                if (phoneInputEnable) {
                    onShowProtocol(LoginSourceType.TYPE_FROM_CAPTCHA)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CityChooseConstant.ACTIVITY_RESULT_COUNTRY_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            if (data.hasExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_NAME)) {
                // Choosing the other-countries entry stores "00", which changes the hint and
                // removes the length cap. Saving the old code in lastAreaCode makes the next
                // getVerifyCode see a change and send a new request.
                if (data.getStringExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_NAME) == "其他国家") {
                    lastAreaCode = mAreaCode
                    mAreaCode = "00"
                } else {
                    if (data.hasExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_CODE)) {
                        lastAreaCode = mAreaCode
                        mAreaCode = data.getStringExtra(RouterExtraKey.CityChooseKey.INTENT_COUNTRY_CODE)!!
                    }
                }
            }
            tvAreaCode.text = "+" + mAreaCode
            // Reapplies the text, length filter and hint for the new area code. Example: switching
            // 86 to 44 leaves "1234" accepted where it was rejected before.
            initPhone(mAreaCode, mInputPhoneStr)
            enableSubmitLayout(mInputPhoneStr)
            showUserHeaderOrDeleteBtn()
        }
    }


    //验证输入手机是否合法
    private fun getVerifyPhone(): Boolean {
        val phone = etAccount.text.toString()
        return phoneNumberCorrect(phone)
    }

    //获取验证码
    private fun getVerifyCode() {
        val curCodeGetPhone = etAccount.text.toString()
        // Same area, same number and a disabled resend view means a code was already sent. The
        // panel is reopened and no new request is made.
        if (mAreaCode == lastAreaCode && curCodeGetPhone == lastCodeGetPhone && !tvResend.isEnabled) {
            showCodeLayout(true)
            return
        }
        // Recorded before the request, so a later call with the same number is compared against
        // this attempt.
        lastAreaCode = mAreaCode
        lastCodeGetPhone = curCodeGetPhone
        // The CaptchaGet instance reports back to this fragment through onCaptchaGetStart,
        // onCaptchaGetSuccess and onCaptchaGetError.
        CaptchaGet(this, this).getVerifyCode(tvAreaCode.text.toString(), curCodeGetPhone)
    }

    private fun showCodeLayout(showCode: Boolean) {
        if (!isViewCreated) {
            return
        }
        inputPhoneLayout.visibility = if (showCode) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Showing the code panel hides the login spinner and clears any old code; going back
        // refocuses the phone field with the cursor at the end.
        inputCodeLayout!!.visibility = if (showCode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        codeInPutLayoutShow?.invoke(showCode)
        if (showCode) {
            ivLoginLoadingView.visibility = View.GONE
            inputCodeView.clear()
        } else {
            etAccount.requestFocus()
            etAccount.setSelection(etAccount.text.length)
        }
    }

    /**
     * Returns false when back was consumed by leaving the code panel and cancelling any pending
     * login; true lets the caller handle back as usual.
     */
    fun canBack(): Boolean {
        if (isCodeInputPannelShow()) {
            mLoginPresenter?.cancelLastLogin()
            etAccount.requestFocus()
            etAccount.setSelection(etAccount.text.length)
            showCodeLayout(false)
            return false
        }
        return true
    }

    override fun onShowProtocol(loginSource: String) {
        showProtocolListener?.invoke(loginSource)
    }

    /**
     * The countdown presenter is created here, before any success callback. Its status is reset at
     * the start of each request.
     */
    override fun onCaptchaGetStart() {
        showCodeGetLoading()
        if (mCountDownPresenter == null) {
            mCountDownPresenter = CountDownPresenter(this)
        }
        mCountDownPresenter?.resetInitStatus()
    }

    /**
     * Releases the spinner or phone-input lock taken in onCaptchaGetStart before showing the
     * failure toast.
     */
    override fun onCaptchaGetError(exception: ApiException?) {
        stopCodeGetLoading()
        toast(exception, "获取验证码失败")
    }

    override fun onDestroyView() {
        // Presenters are released before the view goes away; they are kept for reuse if the view
        // is created again.
        mCountDownPresenter?.onDestroy()
        mLoginPresenter?.onDestroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * Arguments are set to an empty Bundle; the area code and phone come from the field
         * defaults instead.
         */
        fun newInstance(): LoginPhoneFragment {
            val args = Bundle()
            val fragment = LoginPhoneFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
