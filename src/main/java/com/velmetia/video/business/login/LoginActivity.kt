/*
 * Hosts the phone login flow: it fills a phone-login fragment with an area code and number, taken
 * from the launching intent or else from the last saved login, and shows that fragment in the
 * container. The fragment reports back through two callbacks: one updates the subtitle and hides
 * the protocol row once a code is sent, and the other asks to proceed. Proceeding goes through the
 * protocol gate, a checkbox or a consent dialog, before the fragment is told to request a
 * verification code. Login results arrive through the LoginView methods, which notify
 * LoginObserverManager and close the screen. Back handling checks with the fragment first and
 * reports a cancel before finishing.
 */
package com.velmetia.video.business.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.velmetia.video.FloatingService
import com.velmetia.video.MainActivity
import com.velmetia.video.R
import com.velmetia.video.base.VelmeTiaBaseActivity
import com.velmetia.video.business.login.fragment.LoginPhoneFragment
import com.velmetia.video.business.login.interfaces.LoginSourceType
import com.velmetia.video.business.login.model.LastLoginInfoModel
import com.velmetia.video.business.login.view.LoginView
import com.velmetia.video.business.privacy.PrivacyConstant
import com.velmetia.video.business.web.WebViewActivity
import com.velmetia.video.event.VelmeTiaClickAgent
import com.velmetia.video.jump.RouterExtraKey
import com.velmetia.video.utils.DebugUtil
import com.velmetia.video.utils.LoginObserverManager
import com.velmetia.video.utils.StatusBarUtils
import com.velmetia.video.utils.sp.LastLoginInfoPrefUtils
import com.velmetia.video.utils.toast
import com.velmetia.video.utils.toast.MfwToast
import com.velmetia.video.view.CustomDialog
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel

class LoginActivity: VelmeTiaBaseActivity(), View.OnClickListener, LoginView {

    companion object {
        private const val FRAGMENT_PHONE_TAG = "FRAGMENT_PHONE_TAG"
        /**
         * Milliseconds; two span taps closer than this count as one, so a link does not open
         * twice.
         */
        private const val MIN_CLICK_DELAY_TIME = 500
    }

    /**
     * Filled once from the root view's height on the first layout pass that finds it still zero.
     */
    private var mScreenHeight = 0
    /**
     * The fragment currently shown in the container; changeFragment compares against it by
     * identity.
     */
    private var tempFragment: Fragment? = null
    /**
     * Holds the saved last login only while the fragment is being built; getLastLoginInfo clears
     * it afterwards.
     */
    private var mLastLoginInfoModel: LastLoginInfoModel? = null
    private var mPhoneFragment: LoginPhoneFragment? = null
    /**
     * Default area code, also used when the intent supplies an empty one.
     */
    private var mAreaCode = "86"
    private var mInputPhoneStr = ""
    private val mUserPre: LastLoginInfoPrefUtils by lazy { LastLoginInfoPrefUtils() }
    private var clickTimes = 0
    private var lastTouchDownTime: Long = 0
    private var lastClickTime: Long = 0

    /**
     * Always records the current time, even for a rejected tap, so every tap restarts the window.
     * The first call compares against 0 and so never counts as quick.
     */
    private fun isQuickClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        lastClickTime = time
        return timeD < MIN_CLICK_DELAY_TIME
    }

    /**
     * Height over width below 4:3 counts as almost square. For example, 1600/1280 = 1.25 hides the
     * hint, while 1920/1080 ≈ 1.78 shows it.
     */
    private fun isAlmostSquare(): Boolean {
        return resources.displayMetrics.heightPixels.toFloat() / resources.displayMetrics.widthPixels
                .toFloat() < 1.3333334f
    }

    /**
     * Re-run from onConfigurationChanged so the hint follows rotation or resizing without
     * recreating the activity.
     */
    private fun adapterScreen() {
        if (isAlmostSquare()) {
            findViewById<LinearLayout>(R.id.topHintLayout)!!.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.topHintLayout)!!.visibility = View.VISIBLE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_user_login)
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar))
        StatusBarUtils.setWindowStyle(this, true)
        adapterScreen()

        // An absent or empty extra falls back to "86" so the fragment always gets a code.
        mAreaCode = intent.getStringExtra(RouterExtraKey.LoginKey.INTENT_AREA_CODE) ?: ""
        if (TextUtils.isEmpty(mAreaCode)) {
            mAreaCode = "86"
        }
        mInputPhoneStr = intent.getStringExtra(RouterExtraKey.LoginKey.INTENT_AREA_PHONE) ?: ""

        // Taps on empty space reach onClick, which dismisses the soft keyboard.
        findViewById<RelativeLayout>(R.id.rootLayout)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rootLayout)!!.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mScreenHeight == 0) {
                    mScreenHeight = findViewById<RelativeLayout>(R.id.rootLayout)!!.rootView.height
                }
            }
        })
        findViewById<ImageButton>(R.id.loginBack)!!.setOnClickListener(this)

        // Removes any fragment already under the phone tag, such as one restored after recreation,
        // before a fresh one is added, so the container never holds two.
        clearAddFragment()
        showOtherFragment()

        initProtocol()
        // The agreement box starts unchecked on every creation, so consent must be given again
        // each time the screen is built.
        findViewById<CheckBox>(R.id.btnProtocolAgree)!!.visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.btnProtocolAgree)!!.isChecked = false

        initDService()
    }

    private fun initDService() {
        // Ten quick taps on the divider start the floating debug service
        findViewById<View>(R.id.divisionView)!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && !CommonGlobal.isDebug && !DebugUtil.isStartFloatService) {
                // The first counted tap only sets the count to 1. Each later tap within 500 ms
                // adds one. A longer gap resets the count to 0, and the tap after that starts a
                // new run.
                val currentTimeMillis = SystemClock.elapsedRealtime()
                if (clickTimes == 0) {
                    clickTimes++
                } else {
                    if (currentTimeMillis - lastTouchDownTime < 500L) {
                        clickTimes++
                        if (clickTimes >= 10) {
                            MfwToast.show("你来了...")
                            DebugUtil.isStartFloatService = true
                            DebugUtil.startFloatingService(this)
                            clickTimes = 0
                        }
                    } else {
                        clickTimes = 0
                    }
                }
                lastTouchDownTime = currentTimeMillis
            }
            // Returning false leaves the touch unconsumed, so the divider behaves normally
            // otherwise.
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 0 is treated as the return from the overlay-permission screen, and the
        // permission is re-checked rather than trusting resultCode.
        if (requestCode == 0) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(
                    this,
                    "悬浮窗授权失败",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    this,
                    "悬浮窗授权成功",
                    Toast.LENGTH_SHORT
                ).show()
                //在这里开启服务或者传递数据都可以
                if (!MainActivity.isStart) {
                    val intent = Intent(this, FloatingService::class.java)
                    startService(intent)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        VelmeTiaClickAgent.sendEvent("page", hashMapOf("pn" to "登录注册页"))
    }

    private fun showOtherFragment() {
        // A phone number from the intent wins; otherwise the saved last login decides the prefill.
        if (TextUtils.isEmpty(mInputPhoneStr)) {
            getLastLoginInfo()
        } else {
            changeFragment(getLoginPhoneFragment())
        }
    }

    private fun clearAddFragment() {
        tempFragment = null
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_PHONE_TAG)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapterScreen()
    }

    private fun hideKeyboard(): Boolean {
        val view = currentFocus
        if (view is EditText) {
            val token = view.windowToken
            if (token != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                return imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return false
    }

    private fun getLastLoginInfo(){
        mLastLoginInfoModel = mUserPre.getLastLoginInfo()
        // Only a last login by mobile code overrides the area code and number; every other case,
        // including no saved record, shows the same fragment with the current values.
        when (mLastLoginInfoModel?.loginType) {
            LastLoginInfoModel.LOGIN_BY_MOBILE_CODE -> {//手机验证码登录
                mAreaCode = mLastLoginInfoModel!!.preCode
                mInputPhoneStr = mLastLoginInfoModel!!.account
                changeFragment(getLoginPhoneFragment())
            }
            else -> {
                changeFragment(getLoginPhoneFragment())
            }
        }
        // Cleared only after changeFragment has built the fragment, which copied the model into
        // it.
        mLastLoginInfoModel = null
    }

    /**
     * Builds the fragment once and caches it. The area code, number and model are copied only at
     * creation, so later changes to these fields do not reach an existing instance.
     */
    private fun getLoginPhoneFragment(): LoginPhoneFragment {
        if (mPhoneFragment == null) {
            mPhoneFragment = LoginPhoneFragment.newInstance()
            mPhoneFragment!!.mAreaCode = mAreaCode
            mPhoneFragment!!.mInputPhoneStr = mInputPhoneStr
            mPhoneFragment!!.mLastLoginInfoModel = mLastLoginInfoModel
            // The fragment fires this when the code-input step appears; back() reverses both view
            // changes.
            mPhoneFragment!!.codeInPutLayoutShow = {
                findViewById<TextView>(R.id.loginSubTitle)!!.text = "验证码已发送请注意查收"
                findViewById<LinearLayout>(R.id.protocolLayout)!!.visibility = View.GONE
            }
            mPhoneFragment?.showProtocolListener = { fromType ->
                showProtocolAlertDialog(fromType)
            }
        }
        return mPhoneFragment as LoginPhoneFragment
    }

    /**
     * Adds under the tag that clearAddFragment searches for. A fragment other than mPhoneFragment
     * is not added, leaving the transaction without it.
     */
    private fun addFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (fragment === mPhoneFragment) {
            transaction.add(R.id.containerLayout, fragment, FRAGMENT_PHONE_TAG)
        }
    }

    /**
     * Hides the current fragment and then adds the target or shows it if already added. The same
     * fragment twice is a no-op. tempFragment is updated even when the commit is skipped because
     * the activity is destroyed.
     */
    private fun changeFragment(fragment: Fragment) {
        if (tempFragment === fragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()

        if (tempFragment != null) {
            if (fragment.isAdded) {
                transaction.hide(tempFragment!!).show(fragment)
            } else {
                transaction.hide(tempFragment!!)
                addFragment(transaction, fragment)
            }
        } else {
            if (!fragment.isAdded) {
                addFragment(transaction, fragment)
            } else {
                transaction.show(fragment)
            }
        }
        tempFragment = fragment
        if(!this.isDestroyed){
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        back(true)
    }

    private fun back(isSystem: Boolean) {
        // While the phone fragment is on screen, it decides whether back leaves. If it does not,
        // for instance by stepping back from code entry, the subtitle and protocol row are
        // restored to the first step.
        if (mPhoneFragment != null && tempFragment === mPhoneFragment) {
            if (mPhoneFragment!!.canBack()) {
                LoginObserverManager.getInstance().onLoginCancel()
                finishActivity(isSystem)
            }
            findViewById<LinearLayout>(R.id.protocolLayout)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.loginSubTitle)!!.text = "未注册手机验证后即可完成注册"
        }
        else {
            // Observers always hear a cancel before the screen closes by back.
            LoginObserverManager.getInstance().onLoginCancel()
            finishActivity(isSystem)
        }
    }

    /**
     * The system back path goes through the default onBackPressed handling, while the on-screen
     * button simply finishes.
     */
    private fun finishActivity(isSystem: Boolean) {
        if (isSystem) {
            super.onBackPressed()
        }
        else {
            finish()
        }

    }

    /**
     * Views are matched by identity against fresh lookups. The protocol checkbox also sends clicks
     * here but matches no branch, so only its own toggling takes effect.
     */
    override fun onClick(v: View?) {
        if (v === findViewById<RelativeLayout>(R.id.rootLayout)) {
            hideKeyboard()
        }
        else if (v === findViewById<ImageButton>(R.id.loginBack)) {
            back(false)
        }
    }

    override fun onLoginStart() {

    }

    override fun onLoginSuccess(item: LoginAccountModel) {
        // Observers are notified before finish so they act while this screen still exists.
        LoginObserverManager.getInstance().onLoginSuccess()
        finish()
    }

    override fun onLoginError(key: Int, message: String, error: Throwable?) {
        toast(error, message)
    }

    override fun onLoginErrorForUnbind(key: Int, item: LoginAccountModel?) {
    }

    override fun onLoginForbidden(key: Int) {
    }

    override fun onLoginErrorForUnsafe(key: Int) {
    }

    /**
     * Only the captcha source type leads to an action, asking the fragment for a verification
     * code; other types do nothing.
     */
    private fun doLogin(fromType: String?) {
        when(fromType) {
            LoginSourceType.TYPE_FROM_CAPTCHA -> {
                mPhoneFragment?.doGetVerifyCode()
            }
            else -> {
            }
        }
    }

    private fun showProtocolAlertDialog(fromType: String?) {
        // An already-checked box skips the dialog and proceeds at once.
        if (findViewById<CheckBox>(R.id.btnProtocolAgree)!!.isChecked) {
            doLogin(fromType)
        } else {
            // Agreeing checks the box as well, so the next request goes straight through without
            // the dialog.
            val dialogClickListener = DialogInterface.OnClickListener { dialog, _ ->
                findViewById<CheckBox>(R.id.btnProtocolAgree)!!.isChecked = true
                doLogin(fromType)
                dialog.dismiss()
            }
            val builder = SpannableStringBuilder("登录注册需您阅读并同意我们的《粉娱视频服务协议》和《隐私政策》")

            val clickableSpan_agreement = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.c_408fff
                    )
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    if (isQuickClick()) return
                    WebViewActivity.open(
                        this@LoginActivity,
                        "粉娱视频服务协议",
                        PrivacyConstant.ILoginServiceAgreement.VELMETIA_VIDEO_SERVICE_AGREEMENT
                    )
                }
            }
            // Characters 14 up to 24 cover the bracketed service-agreement title. The privacy span
            // then runs from 25, the opening bracket after the connecting character, to the end at
            // 31.
            builder.setSpan(clickableSpan_agreement, 14, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val clickableSpan_privacy = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@LoginActivity,R.color.c_408fff)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    if (isQuickClick()) return
                    WebViewActivity.open(
                        this@LoginActivity,
                        "隐私政策",
                        PrivacyConstant.URL_PRIVACY
                    )
                }
            }
            builder.setSpan(clickableSpan_privacy, 25, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


            // The dialog is not cancelable, so it closes only through one of its two buttons.
            // Refusing just dismisses it and leaves the box unchecked.
            CustomDialog.Builder(this)
                .setTitle("同意隐私条款")
                .setMessageLinked(true)
                .setMessage(builder)
                .setCancelable(false)
                .setPositiveButton("我同意", dialogClickListener)
                .setNegativeButton("不同意") { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
            // Hides the keyboard so it does not cover the dialog.
            hideKeyboard()
        }
    }

    private fun initProtocol() {
        // 0.9 alpha dims the checkbox slightly; its checked state is read by
        // showProtocolAlertDialog.
        findViewById<CheckBox>(R.id.btnProtocolAgree)!!.alpha = 0.9f
        val builder = SpannableStringBuilder("已阅读并同意《粉娱视频服务协议》和《隐私政策》")

        val clickableSpan_agreement = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                if (isQuickClick()) return
                WebViewActivity.open(
                    this@LoginActivity,
                    "粉娱视频服务协议",
                    PrivacyConstant.ILoginServiceAgreement.VELMETIA_VIDEO_SERVICE_AGREEMENT
                )
            }
        }
        // In this shorter text the service-agreement title runs from 6 up to 16, and the privacy
        // title from 17 to the end at 23.
        builder.setSpan(clickableSpan_agreement, 6, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val clickableSpan_privacy = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                if (isQuickClick()) return
                WebViewActivity.open(
                    this@LoginActivity,
                    "隐私政策",
                    PrivacyConstant.URL_PRIVACY
                )
            }
        }
        builder.setSpan(clickableSpan_privacy, 17, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tvProtocolTip)!!.text = builder
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, so
        // neither link would open.
        findViewById<TextView>(R.id.tvProtocolTip)!!.movementMethod = LinkMovementMethod.getInstance()
        findViewById<CheckBox>(R.id.btnProtocolAgree)!!.setOnClickListener(this)
    }

}
